/*
 * Connects sign-in to the midalor SDK as a connect plugin. getNewToken gets a token either from a
 * host-supplied Authenticator or by showing RaveLoginScene. The token is cached under one key and
 * read back both as the access token and as the current uid. getRaveAuthDictionary pairs that
 * token with the last used email address, which is kept in default shared preferences.
 * mapConnectResponse turns the server's connect reply into a ConnectState. initialize must run
 * before getPrefs, which reads the context it stores.
 */
package co.midalor.bigfishscenepack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BFIDConnectPlugin extends RaveConnectPluginBase {

    /**
     * When an Authenticator is set, getNewToken hands sign-in to it. Otherwise getNewToken shows
     * RaveLoginScene instead.
     */
    public interface Authenticator {
        /**
         * In getNewToken, onFailed dismisses the SDK progress and fails the listener with a
         * RaveException carrying the reason, while onAuthenticated caches uid as the token and
         * stores emailAddress.
         */
        interface ResultHandler {
            void onFailed(String reason);
            void onAuthenticated(String uid, String emailAddress, String bigfishUserId);
        }

        /**
         * Receives the handler built by getNewToken; calling either of its methods completes that
         * call's listener.
         */
        void authenticate(ResultHandler resultHandler);
    }

    public static final String TYPE = "BigFish";
    protected static final String TAG = "BFIDConnectPlugin";

    private static final String DISPLAY_NAME = "BigFish";
    private static final String THIRD_PARTY_SOURCE = "telvator";
    /**
     * getCachedToken, cacheToken and the migration in initialize all use this one key, so the
     * access token and the current uid come from the same entry.
     */
    private static final String TOKEN_KEY = "susi";

    private boolean registered;
    private Context context;
    private Authenticator authenticator;

    public BFIDConnectPlugin() {
        super();
    }

    public void initialize(Context context) {
        super.initialize(context);
        this.context = context;

        // Runs after the context is stored, using the same key the token accessors read.
        migrateV2TokenStorage(TOKEN_KEY);
    }

    @Override
    public void getNewToken(final RaveCompletionListener listener) {
        // An authenticator set through setAuthenticator takes precedence over the built-in login
        // scene.
        if (authenticator != null) {
            authenticator.authenticate(new Authenticator.ResultHandler() {
                @Override
                public void onFailed(String reason) {
                    // Progress is dismissed here only on failure; the success path leaves it as it
                    // is.
                    MidaLor.getProgress().dismiss();
                    listener.onComplete(new RaveException(reason));
                }

                @Override
                public void onAuthenticated(String uid, String emailAddress, String bigfishUserId) {
                    // The uid becomes the cached token, so getCurrentToken(ACCESS) and
                    // getCurrentUid both return it afterwards.
                    cacheToken(uid);
                    setLastUsedEmailAddress(emailAddress);
                    // A null argument tells the listener that sign-in succeeded.
                    listener.onComplete(null);
                }
            });
        } else {
            // The scene's result completes the listener; a cancel, or an error without an
            // exception, comes as RaveCanceledException.
            RaveLoginScene loginScene = new RaveLoginScene(MidaLor.getManager().getCurrentActivity());
            loginScene.setListener(new BigFishSignUpListener() {
                @Override
                public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData bigFishSignUpData, RaveException e) {
                    listener.onComplete(result == RaveCallbackResult.RESULT_SUCCESSFUL ? null
                            : e != null ? e : new RaveCanceledException());
                }
            });
            loginScene.show();
        }
    }

    @Override
    public Map<String,?> getRaveAuthDictionary() {
        Map<String,String> dict = new HashMap<>();
        // The email is null when no address has been stored yet.
        dict.put("email", getLastUsedEmailAddress());
        dict.put("usertoken", getCurrentToken());
        return dict;
    }

    @Override
    public String getRaveAuthKey() {
        // Same value as THIRD_PARTY_SOURCE and as the key mapConnectResponse reads from the
        // connect reply.
        return "telvator";
    }

    @Override
    public String getThirdPartySource() {
        return THIRD_PARTY_SOURCE;
    }

    @Override
    public String getCurrentToken(RaveConnectPlugin.RaveTokenType type) {
        // Only the ACCESS type is served from the cache; any other type yields null.
        if(type == RaveTokenType.ACCESS)
            return getCachedToken();
        else
            return null;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public String getKeyName() {
        return TYPE;
    }

    @Override
    public void logOut() {
        // The flag and the cached token are cleared before the base class logs out.
        registered = false;
        cacheToken(null);
        super.logOut();
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The plugin handles no activity results, so it always reports them as not consumed.
        return false;
    }

    @Override
    public void onStart(Activity activity) {}


    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    public static String getLastUsedEmailAddress() {
        // Uses the SDK mediator's context rather than the field set in initialize, so these static
        // helpers need no plugin instance.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MidaLor.getManager().getMediator().getContext());
        return prefs.getString("LastUsedEmail", null);
    }

    public static void setLastUsedEmailAddress(String addr) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MidaLor.getManager().getMediator().getContext());
        // commit writes synchronously, so in getNewToken the address is stored before the listener
        // hears of success.
        prefs.edit().putString("LastUsedEmail", addr).commit();
    }

    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    private String getCachedToken() {
        return getCachedToken(TOKEN_KEY);
    }

    public void cacheToken(String token) {
        cacheToken(TOKEN_KEY, token);
    }

    private SharedPreferences getPrefs() {
        // This private file is separate from the default preferences that hold the email, and it
        // needs initialize to have set context.
        return context.getSharedPreferences("BigFishLoginProvider", Context.MODE_PRIVATE);
    }

    private boolean getBFIDMatches() {
        return getPrefs().getBoolean("BFIDMatches", false);
    }

    private void setBFIDMatches(boolean matched) {
        getPrefs().edit().putBoolean("BFIDMatches", matched).commit();
    }

    @Override
    public RaveConnectPlugin.ConnectState mapConnectResponse(JSONObject data) throws JSONException {
        RaveConnectPlugin.ConnectState cs = new RaveConnectPlugin.ConnectState();
        // getJSONObject and getBoolean throw JSONException if "telvator", "connected" or
        // "user" is missing. A missing third_party_id becomes an empty string.
        JSONObject pluginData = data.getJSONObject("telvator");
        cs.isConnected = pluginData.getBoolean("connected");

        JSONObject user = data.getJSONObject("user");
        cs.userId = user.optString("third_party_id");

        return cs;
    }

    @Override
    public String getCurrentUid() {
        // the cached token serves as the current uid
        return getCachedToken();
    }

}
