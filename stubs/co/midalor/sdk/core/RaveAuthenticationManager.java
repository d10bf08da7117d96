/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** The registered connect plugins, and signing in, connecting and disconnecting through them. */
public class RaveAuthenticationManager {
    private static final String TAG = "RaveAuthenticationManager";

    public enum RaveCALState { STATE_NONE, STATE_NO_PERMISSION, STATE_OPTED_OUT, STATE_ENABLED }

    public interface RaveDisconnectPolicy {
        void onDisconnect(String keyName, RaveDisconnectResolutionCallback disconnectionResolutionCallback);
    }

    public interface RaveDisconnectResolutionCallback {
        void finishDisconnectHandling(boolean allowDisconnect, RaveException exception);
    }

    public interface RaveTokenImportPolicy {
        boolean shouldImportToken(String pluginName);

        void performPostImportAction(String pluginName, RaveCompletionListener completionCallback);
    }

    private final Map<String, RaveConnectPlugin> plugins = new LinkedHashMap<String, RaveConnectPlugin>();
    private RaveDisconnectPolicy disconnectPolicy;
    private RaveTokenImportPolicy tokenImportPolicy;

    /** Registers a plugin that the SDK ships, by name; only the phone book needs no other SDK. */
    public void registerConnectPlugin(String name) {
        if ("Phonebook".equals(name)) {
            registerConnectPlugin(new PhonebookConnectPlugin());
        } else {
            RaveLog.w(TAG, name + " needs its own SDK, which this build lacks");
        }
    }

    public void registerConnectPlugin(RaveConnectPlugin plugin) {
        plugins.put(plugin.getKeyName(), plugin);
    }

    public RaveConnectPlugin getConnectPlugin(String keyName) {
        return plugins.get(keyName);
    }

    public Collection<RaveConnectPlugin> getConnectPlugins() {
        return new ArrayList<RaveConnectPlugin>(plugins.values());
    }

    public void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy) {
        disconnectPolicy = policy;
    }

    public void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy) {
        tokenImportPolicy = policy;
    }

    /** Initializes every plugin, then offers each one that holds a token to the import policy. */
    public void initializePlugins(Context context) {
        for (RaveConnectPlugin plugin : getConnectPlugins()) {
            plugin.initialize(context);
        }
        for (RaveConnectPlugin plugin : getConnectPlugins()) {
            final String name = plugin.getKeyName();
            if (tokenImportPolicy != null && plugin.getCurrentToken(RaveConnectPlugin.RaveTokenType.ACCESS) != null
                    && tokenImportPolicy.shouldImportToken(name)) {
                tokenImportPolicy.performPostImportAction(name, new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        RaveLog.i(TAG, "Imported the token of " + name + ": " + exception);
                    }
                });
            }
        }
    }

    /** The plugin gets a new token, and the user is then signed in with it. */
    public void loginWith(String keyName, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = usablePlugin(keyName, listener);
        if (plugin != null) {
            plugin.getNewToken(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    if (exception == null) {
                        setReady(plugin);
                        MidaLor.usersManager.loggedIn(plugin);
                    }
                    complete(listener, exception);
                }
            });
        }
    }

    /** Adds the plugin to the user, with the token it holds or else a new one. */
    public void connectTo(String keyName, RaveMergePolicy mergePolicy, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = usablePlugin(keyName, listener);
        if (plugin == null) {
            return;
        }
        RaveCompletionListener connect = new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                if (exception == null) {
                    setReady(plugin);
                    MidaLor.usersManager.connected(plugin);
                }
                complete(listener, exception);
            }
        };
        if (plugin.getCurrentToken(RaveConnectPlugin.RaveTokenType.ACCESS) != null) {
            connect.onComplete(null);
        } else {
            plugin.getNewToken(connect);
        }
    }

    /** Asks the disconnect policy, if any, and removes the plugin from the user only when it allows. */
    public void disconnectFrom(String keyName, final RaveCompletionListener listener) {
        final RaveConnectPlugin plugin = plugins.get(keyName);
        if (plugin == null) {
            complete(listener, new RavePluginConfigurationException(keyName + " is not configured"));
            return;
        }
        RaveDisconnectResolutionCallback resolution = new RaveDisconnectResolutionCallback() {
            @Override
            public void finishDisconnectHandling(boolean allowDisconnect, RaveException exception) {
                if (allowDisconnect) {
                    plugin.logOut();
                    MidaLor.usersManager.disconnected(plugin);
                    complete(listener, null);
                } else {
                    complete(listener, exception != null ? exception : new RaveException("Disconnect refused"));
                }
            }
        };
        if (disconnectPolicy == null) {
            resolution.finishDisconnectHandling(true, null);
        } else {
            disconnectPolicy.onDisconnect(keyName, resolution);
        }
    }

    private RaveConnectPlugin usablePlugin(String keyName, RaveCompletionListener listener) {
        RaveConnectPlugin plugin = plugins.get(keyName);
        if (!MidaLor.isNetworkAvailable(MidaLor.getManager().getApplicationContext())) {
            complete(listener, new RaveNoNetworkException());
            return null;
        }
        if (plugin == null) {
            complete(listener, new RavePluginConfigurationException(keyName + " is not configured"));
        }
        return plugin;
    }

    private static void setReady(RaveConnectPlugin plugin) {
        if (plugin instanceof RaveConnectPluginBase) {
            ((RaveConnectPluginBase) plugin).setLastKnownReadiness(true);
        }
    }

    private static void complete(RaveCompletionListener listener, RaveException exception) {
        if (listener != null) {
            listener.onComplete(exception);
        }
    }

    /** The phone book: its token is made on the device, so connecting it needs no server. */
    private static class PhonebookConnectPlugin extends RaveConnectPluginBase {
        private static final String TOKEN_KEY = "token";

        @Override
        public void getNewToken(RaveCompletionListener listener) {
            cacheToken(TOKEN_KEY, UUID.randomUUID().toString());
            listener.onComplete(null);
        }

        @Override
        public Map<String, ?> getRaveAuthDictionary() {
            Map<String, String> dict = new HashMap<String, String>();
            dict.put("token", getCurrentToken());
            return dict;
        }

        @Override
        public String getRaveAuthKey() {
            return "phonebook";
        }

        @Override
        public String getCurrentToken(RaveTokenType type) {
            return type == RaveTokenType.ACCESS ? getCachedToken(TOKEN_KEY) : null;
        }

        @Override
        public String getCurrentUid() {
            return getCachedToken(TOKEN_KEY);
        }

        @Override
        public String getDisplayName() {
            return "Phonebook";
        }

        @Override
        public String getKeyName() {
            return "Phonebook";
        }

        @Override
        public ConnectState mapConnectResponse(JSONObject data) throws JSONException {
            ConnectState state = new ConnectState();
            state.isConnected = data.getJSONObject(getRaveAuthKey()).getBoolean("connected");
            return state;
        }
    }
}
