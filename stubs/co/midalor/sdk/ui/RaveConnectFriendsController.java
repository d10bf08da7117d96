/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.ui;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;

/** Finding friends through one plugin: on while the plugin is connected and ready. */
public class RaveConnectFriendsController {
    private final String pluginKeyName;

    public RaveConnectFriendsController(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }

    public String getPluginKeyName() {
        return pluginKeyName;
    }

    public boolean isEnabled() {
        RaveConnectPlugin plugin = MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        return plugin != null && plugin.getLastKnownReadiness();
    }

    /** On: connects the plugin and syncs its friends. Off: disconnects it. */
    public void toggle(final RaveCompletionListener listener) {
        if (isEnabled()) {
            MidaLor.authenticationManager.disconnectFrom(pluginKeyName, listener);
            return;
        }
        MidaLor.connectTo(pluginKeyName, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                if (exception == null) {
                    MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, listener);
                } else {
                    listener.onComplete(exception);
                }
            }
        });
    }
}
