/*
 * Base class for the pack's Robolectric tests. Before each test it makes sure one shared sign-in
 * server is running, builds a fresh activity, initializes the pack with a config that points at
 * that server and logs out, so every test starts unauthenticated. The helpers drive the UI
 * synchronously by idling the main looper after each click, read the latest dialog's text, cut the
 * network, and sign in through the pack's plugin with an authenticator that succeeds at once.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.connect.RaveConnectPluginBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SusiStandInServer;

/** Starts an Activity and the pack as a game does, against the sign-in server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PackTestSupport {
    /**
     * Static, so one server serves every test in the JVM; it is created on first use, and a test
     * that stops it must replace it.
     */
    protected static SusiStandInServer server;
    protected Activity activity;

    @Before
    public void startPack() throws IOException {
        if (server == null) {
            server = new SusiStandInServer(0);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null listener, the initialization result is not checked here.
        BigFishScenePack.initializeScenePackWithConfig(activity, config(""), null);
        // Logs out so an SDK session left by an earlier test does not carry over.
        MidaLor.logOut();
    }

    /** A config that points SusiServer at the stand-in, with more JSON members after it. */
    protected ByteArrayInputStream config(String moreMembers) {
        // Example: an empty moreMembers gives a one-member object; a non-empty value must begin
        // with a comma to stay valid JSON.
        String json = "{\"BigFishSettings.General.SusiHost\":\"" + server.getUrl() + "\"" + moreMembers + "}";
        return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Idles the main looper until the condition holds, for up to ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 10000 ms. The condition is checked after each idle, so one that already
        // holds returns after a single idle without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test as soon as a check finds the deadline passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep lets work on other threads move on before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static AlertDialog dialog() {
        // Idles first so a dialog posted to the main looper is showing before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The message of the latest dialog: its text view, its plain message, or its list rows. */
    protected static String dialogText() {
        AlertDialog dialog = dialog();
        if (dialog == null) {
            // Returns an empty string when no dialog has been shown, so text comparisons fail
            // instead of throwing.
            return "";
        }
        View view = shadowOf(dialog).getView();
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (!TextUtils.isEmpty(shadowOf(dialog).getMessage())) {
            return shadowOf(dialog).getMessage().toString();
        }
        // List dialogs put each row on its own line, so two rows "A" and "B" give "A\nB\n", the
        // form LoginSceneTest expects for validation errors.
        StringBuilder text = new StringBuilder();
        for (CharSequence item : shadowOf(dialog).getItems()) {
            text.append(item).append('\n');
        }
        return text.toString();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        // Idles so work posted by the click has run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(RaveSceneContext scene, String id) {
        scene.findViewByXMLId(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(RaveSceneContext scene, String id, String text) {
        ((EditText) scene.findViewByXMLId(id)).setText(text);
    }

    protected void goOffline() {
        // A null active network makes connectivity lookups report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static BFIDConnectPlugin bigFish() {
        return (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
    }

    /** Signs in through the BigFish plugin with an authenticator that accepts at once. */
    protected static void signInBigFish(String email) {
        // The authenticator answers synchronously; a null email gives uid "uid-null". It is reset
        // afterward so later logins use the plugin's normal path, and the login result is ignored.
        bigFish().setAuthenticator(handler -> handler.onAuthenticated("uid-" + email, email, "name"));
        MidaLor.loginWith("BigFish", e -> { });
        bigFish().setAuthenticator(null);
    }

    /** Another service's plugin, as its own SDK would register it; its token requests complete with answer. */
    protected static class FakePlugin extends RaveConnectPluginBase {
        /**
         * One key serves as this plugin's auth key, display name and key name.
         */
        private final String key;
        String token;
        RaveException answer;

        FakePlugin(String key) {
            this.key = key;
        }

        @Override
        public void getNewToken(RaveCompletionListener listener) {
            // With no answer set, the token becomes the key plus "-token"; with an answer set, the
            // token is cleared. Either way the listener is called synchronously with that answer.
            token = answer == null ? key + "-token" : null;
            listener.onComplete(answer);
        }

        @Override
        public Map<String, ?> getRaveAuthDictionary() {
            return null;
        }

        @Override
        public String getRaveAuthKey() {
            return key;
        }

        @Override
        public String getCurrentToken(RaveTokenType type) {
            return token;
        }

        @Override
        public String getCurrentUid() {
            // The uid is the token itself, so a plugin without a token has no uid.
            return token;
        }

        @Override
        public String getDisplayName() {
            return key;
        }

        @Override
        public String getKeyName() {
            return key;
        }

        @Override
        public void logOut() {
            // The token is cleared before the base logout runs.
            token = null;
            super.logOut();
        }

        @Override
        public ConnectState mapConnectResponse(JSONObject data) throws JSONException {
            // Every call fails with a JSONException.
            throw new JSONException("not used");
        }
    }
}
