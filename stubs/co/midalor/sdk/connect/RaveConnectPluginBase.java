/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Keeps a plugin's tokens in a preferences file of its own and whether its last connect worked.
 */
public abstract class RaveConnectPluginBase implements RaveConnectPlugin {
    private Context context;
    private boolean lastKnownReadiness;

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences tokens() {
        return context.getSharedPreferences("RaveConnectPlugin." + getKeyName(), Context.MODE_PRIVATE);
    }

    /** A null token removes the key. */
    protected void cacheToken(String key, String token) {
        tokens().edit().putString(key, token).commit();
    }

    protected String getCachedToken(String key) {
        return tokens().getString(key, null);
    }

    /** Moves a token that older versions kept in the default preferences into the plugin's own file. */
    protected void migrateV2TokenStorage(String key) {
        SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(context);
        String oldKey = getKeyName() + "." + key;
        if (old.contains(oldKey)) {
            cacheToken(key, old.getString(oldKey, null));
            old.edit().remove(oldKey).commit();
        }
    }

    public String getCurrentToken() {
        return getCurrentToken(RaveTokenType.ACCESS);
    }

    public boolean getLastKnownReadiness() {
        return lastKnownReadiness;
    }

    public void setLastKnownReadiness(boolean ready) {
        lastKnownReadiness = ready;
    }

    /** Forgets every token and the readiness. */
    public void logOut() {
        lastKnownReadiness = false;
        if (context != null) {
            tokens().edit().clear().commit();
        }
    }

    public String getThirdPartySource() {
        return null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
