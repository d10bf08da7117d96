/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.internal.util;

import android.util.Log;

public class GGTextUtils {
    /** Logs a long text under a label. */
    public static void print(String tag, String label, String text) {
        Log.d(tag, label + ": " + text);
    }
}
