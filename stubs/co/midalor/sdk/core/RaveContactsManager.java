/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.connect.RaveConnectPlugin;

import java.util.LinkedHashSet;
import java.util.Set;

/** Syncs friends from a plugin; this stand-in fetches none and remembers which plugins synced. */
public class RaveContactsManager {
    private final Set<String> syncedPlugins = new LinkedHashSet<String>();

    public void startFriendSyncFor(String pluginKeyName, RaveCompletionListener listener) {
        RaveConnectPlugin plugin = MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        if (plugin == null || plugin.getCurrentToken(RaveConnectPlugin.RaveTokenType.ACCESS) == null) {
            listener.onComplete(new RavePluginConfigurationException(pluginKeyName + " has no token to sync friends with"));
            return;
        }
        syncedPlugins.add(pluginKeyName);
        listener.onComplete(null);
    }

    public Set<String> getSyncedPlugins() {
        return syncedPlugins;
    }
}
