/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.midalor.sdk.RaveCompletionListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A service a user signs in with or connects to, keyed by its name. */
public interface RaveConnectPlugin {
    enum RaveTokenType { ACCESS, SECRET }

    class ConnectState {
        public boolean isConnected;
        public String userId;
    }

    void initialize(Context context);

    /** Gets a new token, from the user or the service, and completes with null on success. */
    void getNewToken(RaveCompletionListener listener);

    Map<String, ?> getRaveAuthDictionary();

    String getRaveAuthKey();

    /** Non-null for the plugin whose uid is the user's third-party id. */
    String getThirdPartySource();

    String getCurrentToken(RaveTokenType type);

    String getCurrentUid();

    String getDisplayName();

    String getKeyName();

    boolean getLastKnownReadiness();

    void logOut();

    ConnectState mapConnectResponse(JSONObject data) throws JSONException;

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onStop();

    void onSaveInstanceState(Bundle outState);
}
