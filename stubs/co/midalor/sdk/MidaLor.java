/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveLocale;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.ui.RaveProgressDisplay;
import co.midalor.sdk.ui.SceneContextView;
import co.midalor.sdk.ui.widget.facebook.FacebookLoginWidgetBuilder;
import co.midalor.sdk.ui.widget.gplus.GplusLoginWidgetBuilder;
import co.midalor.sdk.ui.xmlscene.builder.widget.RaveConnectFriendsWidget;
import co.midalor.sdk.ui.xmlscene.builder.widget.UserProfilePictureWidget;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/** The SDK's entry point: its managers, the current user, the progress display and the XML scene tags. */
public class MidaLor {
    private static final String TAG = "MidaLor";

    public static final RaveAuthenticationManager authenticationManager = new RaveAuthenticationManager();
    public static final RaveUsersManager usersManager = new RaveUsersManager();
    public static final RaveContactsManager contactsManager = new RaveContactsManager();

    private static final Manager manager = new Manager();
    private static final Map<String, Class<? extends IXMLSceneConcreteViewBuilder>> viewBuilders =
            new HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>>();
    private static RaveProgressDisplay progress = new RaveProgressDisplay() {
        @Override
        public void show(CharSequence message, CancelHandler cancelHandler) {
            RaveLog.i(TAG, "Progress: " + message);
        }

        @Override
        public void setMessage(CharSequence message) {
            RaveLog.i(TAG, "Progress: " + message);
        }

        @Override
        public void dismiss() {
            RaveLog.i(TAG, "Progress done");
        }
    };

    static {
        addCustomViewBuilder("facebook-login-widget", FacebookLoginWidgetBuilder.class);
        addCustomViewBuilder("gplus-login-widget", GplusLoginWidgetBuilder.class);
        addCustomViewBuilder("connect-friends-widget", RaveConnectFriendsWidget.class);
        addCustomViewBuilder("user-profile-picture-widget", UserProfilePictureWidget.class);
    }

    /** The Activity in front, the app's context, and the scenes on screen. */
    public static class Manager {
        private Context context;
        private Activity currentActivity;

        public Activity getCurrentActivity() {
            return currentActivity;
        }

        public void setCurrentActivity(Activity activity) {
            currentActivity = activity;
        }

        public Context getApplicationContext() {
            return context == null ? null : context.getApplicationContext();
        }

        public Manager getMediator() {
            return this;
        }

        public Context getContext() {
            return context;
        }

        public SceneContextView.SceneViewManager getSceneViewManager() {
            return SceneContextView.sceneViewManager;
        }
    }

    public static Manager getManager() {
        return manager;
    }

    /**
     * Starts a session: no observer and no scene yet, the config's settings, and the registered
     * plugins initialized with the context. A config that does not parse fails it.
     */
    public static void initializeRaveWithConfig(Context context, InputStream config, RaveCompletionListener listener) {
        manager.context = context;
        if (context instanceof Activity) {
            manager.currentActivity = (Activity) context;
        }
        usersManager.startSession();
        SceneContextView.sceneViewManager.clear();
        RaveException failure = null;
        if (config != null) {
            try (InputStream in = config) {
                RaveSettings.load(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                failure = new RaveException("Unreadable config: " + e.getMessage());
            }
        }
        if (failure == null) {
            authenticationManager.initializePlugins(context);
        }
        listener.onComplete(failure);
    }

    public static void addCustomViewBuilder(String tagName, Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
        viewBuilders.put(tagName, builderClass);
    }

    public static Class<? extends IXMLSceneConcreteViewBuilder> getCustomViewBuilder(String tagName) {
        return viewBuilders.get(tagName);
    }

    public static RaveUser getCurrentUser() {
        return usersManager.getCurrentUser();
    }

    public static boolean isAuthenticated() {
        return getCurrentUser().getAccountState() == RaveUser.RaveUserState.AUTHENTICATED;
    }

    public static void loginWith(String pluginKeyName, RaveCompletionListener listener) {
        authenticationManager.loginWith(pluginKeyName, listener);
    }

    public static void connectTo(String pluginKeyName, RaveCompletionListener listener) {
        authenticationManager.connectTo(pluginKeyName, null, listener);
    }

    /** Every plugin logs out, and the user becomes a new anonymous one. */
    public static void logOut() {
        for (RaveConnectPlugin plugin : authenticationManager.getConnectPlugins()) {
            plugin.logOut();
        }
        usersManager.logOut();
    }

    public static RaveProgressDisplay getProgress() {
        return progress;
    }

    public static void setProgressDisplay(RaveProgressDisplay display) {
        progress = display;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static RaveLocale getLocale() {
        return new RaveLocale(Locale.getDefault());
    }
}
