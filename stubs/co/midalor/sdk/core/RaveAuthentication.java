/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;

/**
 * Connecting, and the cross-app-login (CAL) state: opted out, else enabled while the app holds the
 * accounts permission, else none until the first check and no permission after it.
 */
public class RaveAuthentication {
    private static final String OPTED_OUT = "CALOptedOut";
    private static final String CHECKED = "CALChecked";

    public static void connectTo(String pluginKeyName, RaveMergePolicy mergePolicy, RaveCompletionListener listener) {
        MidaLor.authenticationManager.connectTo(pluginKeyName, mergePolicy, listener);
    }

    public static RaveCALState getCALState() {
        Context context = MidaLor.getManager().getApplicationContext();
        if (prefs().getBoolean(OPTED_OUT, false)) {
            return RaveCALState.STATE_OPTED_OUT;
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            return RaveCALState.STATE_ENABLED;
        }
        return prefs().getBoolean(CHECKED, false) ? RaveCALState.STATE_NO_PERMISSION : RaveCALState.STATE_NONE;
    }

    /** Checks the permission that the user has given, which needs the network. */
    public static void checkCrossAppLogin(RaveCompletionListener listener) {
        if (!MidaLor.isNetworkAvailable(MidaLor.getManager().getApplicationContext())) {
            listener.onComplete(new RaveNoNetworkException());
            return;
        }
        prefs().edit().putBoolean(CHECKED, true).commit();
        listener.onComplete(null);
    }

    public static void setCALOptOut(boolean optOut) {
        prefs().edit().putBoolean(OPTED_OUT, optOut).commit();
    }

    private static SharedPreferences prefs() {
        return MidaLor.getManager().getApplicationContext().getSharedPreferences("RaveCAL", Context.MODE_PRIVATE);
    }
}
