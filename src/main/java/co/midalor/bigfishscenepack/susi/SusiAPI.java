/*
 * Runs account requests (forgot password, sign-in, sign-up and username) on an AsyncTask
 * background thread through the SusiServer singleton. It then posts the parsed response, or a
 * timeout, to the caller's listener on the handler's thread. Each public call returns at once, and
 * results arrive only through the listener. A failure other than a timeout reaches the listener as
 * a null response with a null exception, because SusiServer returns null in that case.
 */
package co.midalor.bigfishscenepack.susi;

import android.os.AsyncTask;
import android.os.Handler;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.susi.listener.ForgotPasswordListener;
import co.midalor.bigfishscenepack.susi.listener.ResponseListener;
import co.midalor.bigfishscenepack.susi.listener.SignInListener;
import co.midalor.bigfishscenepack.susi.listener.SignUpListener;
import co.midalor.bigfishscenepack.susi.listener.UsernameListener;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.susi.model.UsernameResponse;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.util.logger.RaveLog;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SusiAPI {

    private static final String TAG = "SusiAPI";
    private static SusiAPI instance;
    private String token;

    /**
     * Created on the thread that first calls getInstance and bound to that thread's looper, so
     * that thread must have one; every response is delivered there.
     */
    private Handler handler = new Handler();

    private SusiAPI() {
    }

    public static SusiAPI getInstance() {

        if (instance == null)
            instance = new SusiAPI();

        return instance;
    }

    public void setToken(String token) {

        this.token = token;
    }


    public void forgotPassword(final String email, final ForgotPasswordListener listener) {

        runTask(new Runnable() {
            @Override
            public void run() {

                ForgotPasswordResponse r = null;
                SocketTimeoutException exception = null;
                try {
                    // The email is URL-encoded before it joins the query, and get then appends
                    // responseformat=json.
                    r = SusiServer.getInstance().get("/sallig/forgotpass/post?action=forgot_pass&email_forgot="+enc(email), ForgotPasswordResponse.class);
                } catch (SocketTimeoutException e) {
                    exception = e;
                }
                sendResponse(r, exception, listener);
            }
        });
    }

    public void signIn(final String email, final String password, final SignInListener listener) {

        runTask(new Runnable() {
            @Override
            public void run() {

                SignInResponse r = null;
                SocketTimeoutException exception = null;
                JSONObject body = new JSONObject();
                try {
                    // The email and password go in the POST body, so they stay out of URLs and
                    // access logs.
                    body.put("email_login", email);
                    body.put("pass", password);
                    // post sends the URL unchanged, so the responseformat flag is written into it
                    // here rather than added the way get adds it.
                    r = SusiServer.getInstance().post("/sallig/signin/post?action=login&persistent=yes&responseformat=json", body, SignInResponse.class);
                } catch (SocketTimeoutException e) {
                    exception = e;
                } catch (JSONException e) {
                    // A JSON build failure is only logged; r stays null and the listener receives
                    // null for both arguments.
                    RaveLog.e(TAG, "Error creating request JSON", e);
                }
                sendResponse(r, exception, listener);
            }
        });
    }

    /**
     * Returns null if anything in building the body throws; post then sends the request with no
     * entity.
     */
    private JSONObject packSignUpData(String email, String pw) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            RaveLocale locale = MidaLor.getLocale();
            // Joins the language and the upper-cased region with an underscore: "en" and "us" give
            // "en_US".
            body.put("locale", locale.getLanguage() + "_" + locale.getRegion().toUpperCase());
            // The newsletter value is taken from the RaveSettings entry as it stands, not from any
            // argument.
            body.put("newsletter", RaveSettings.get(BigFishScenePack.CONSTANT_SETTINGS_NEWSLETTER_NAME));
            body.put("pass", pw);
        } catch (Throwable t) {
            body = null;
            RaveLog.e(TAG, "Error creating request JSON", t);
        }
        return body;
    }

    public void signUp(final String email, final String pw, final SignUpListener listener) {

       runTask(new Runnable() {

            @Override
            public void run() {

                SignUpResponse r = null;
                SocketTimeoutException exception = null;
                try {
                    // A null body from a failed pack still goes to post, which then sends no
                    // entity.
                    JSONObject body = packSignUpData(email, pw);
                    r = SusiServer.getInstance().post("/api/rave/signup", body, SignUpResponse.class);
                } catch (SocketTimeoutException e) {
                    exception = e;
                }
                sendResponse(r, exception, listener);
            }
        });
    }

    public void signUp(final String email, final String pw, final boolean optIn, final SignUpListener listener) {

        runTask(new Runnable() {
            @Override
            public void run() {

                SocketTimeoutException exception = null;
                // optIn is sent as the string "yes" or "no", not as a JSON boolean.
                String optInString = optIn ? "yes" : "no";
                // packSignUpData can return null; body.put then throws NullPointerException, and
                // the Throwable catch turns that into a null body.
                JSONObject body = packSignUpData(email, pw);
                try {
                    body.put("optIn", optInString);
                } catch (Throwable t) {
                    body = null;
                    RaveLog.e(TAG, "Error creating request JSON", t);
                }
                SignUpResponse r = null;
                try {
                    r = SusiServer.getInstance().post("/api/rave/signup", body, SignUpResponse.class);
                } catch (SocketTimeoutException e) {
                    exception = e;
                }
                sendResponse(r, exception, listener);

            }
        });
    }

    public void userName(final String username, final UsernameListener listener) {

        runTask(new Runnable() {
            @Override
            public void run() {

                UsernameResponse r = null;
                SocketTimeoutException exception = null;
                try {
                    // The username is URL-encoded the same way the forgot-password email is.
                    r = SusiServer.getInstance().get("/sallig/username/post?action=upgrade&step=2&username="+enc(username), UsernameResponse.class);
                } catch (SocketTimeoutException e) {
                    exception = e;
                }
                sendResponse(r, exception, listener);
            }
        });
    }

    /**
     * Encodes as form data: "a b@c" becomes "a+b%40c".
     */
    private String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RaveLog.e(TAG, "Unsupported Encoding", e);
            return s;
        }
    }

    /**
     * Each call starts a new AsyncTask. execute uses the default executor, which on current
     * Android runs tasks one after another.
     */
    public void runTask(final Runnable task) {

        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                task.run();
                return null;
            }
        }.execute();
    }

    /**
     * A null listener drops the result. Otherwise the callback is posted to handler, so listeners
     * run on the handler's thread and never on the background thread.
     */
    private <T> void sendResponse(final T response, final SocketTimeoutException exception, final ResponseListener<T> listener) {

        if(listener == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response, exception);
            }
        });
    }
}
