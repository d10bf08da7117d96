/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.connect.RaveConnectPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Holds the current user, tells its observers what changed, and knows the third-party accounts. */
public class RaveUsersManager {
    public interface RaveCurrentUserObserver {
        void userChanged(Collection<String> whatChanged);
    }

    public interface RaveAccountExistsListener {
        void onComplete(boolean accountExists, boolean hasPassword, RaveException exception);
    }

    private final List<RaveCurrentUserObserver> observers = new ArrayList<RaveCurrentUserObserver>();
    /** Emails of the accounts that signed in through the third-party plugin. */
    private final Set<String> thirdPartyAccounts = new HashSet<String>();
    private RaveUser currentUser = new RaveUser(null, null);

    public RaveUser getCurrentUser() {
        return currentUser;
    }

    public void addCurrentUserObserver(RaveCurrentUserObserver observer) {
        observers.add(observer);
    }

    public void checkThirdPartyAccountExists(String email, RaveAccountExistsListener listener) {
        if (!MidaLor.isNetworkAvailable(MidaLor.getManager().getApplicationContext())) {
            listener.onComplete(false, false, new RaveNoNetworkException());
            return;
        }
        boolean exists = email != null && thirdPartyAccounts.contains(email.toLowerCase(Locale.ROOT));
        listener.onComplete(exists, exists, null);
    }

    /** The plugin signed the user in: authenticated, with the plugin's id and email. */
    public void loggedIn(RaveConnectPlugin plugin) {
        currentUser.accountState = RaveUser.RaveUserState.AUTHENTICATED;
        Map<String, ?> auth = plugin.getRaveAuthDictionary();
        Object email = auth == null ? null : auth.get("email");
        if (email != null) {
            currentUser.email = email.toString();
            if (plugin.getThirdPartySource() != null) {
                thirdPartyAccounts.add(currentUser.email.toLowerCase(Locale.ROOT));
            }
        }
        connected(plugin);
        notifyObservers("accountState");
    }

    public void connected(RaveConnectPlugin plugin) {
        currentUser.ids.put(idKey(plugin), plugin.getCurrentUid());
        notifyObservers("connections");
    }

    public void disconnected(RaveConnectPlugin plugin) {
        currentUser.ids.remove(idKey(plugin));
        notifyObservers("connections");
    }

    /** The current user becomes a new anonymous one. */
    public void logOut() {
        currentUser = new RaveUser(null, null);
        notifyObservers("accountState");
    }

    /** A new session of the SDK, whose observers the app adds again. */
    public void startSession() {
        observers.clear();
    }

    private static String idKey(RaveConnectPlugin plugin) {
        return plugin.getThirdPartySource() != null ? RaveUser.THIRD_PARTY : plugin.getKeyName();
    }

    private void notifyObservers(String... whatChanged) {
        for (RaveCurrentUserObserver observer : new ArrayList<RaveCurrentUserObserver>(observers)) {
            observer.userChanged(Arrays.asList(whatChanged));
        }
    }
}
