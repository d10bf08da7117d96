/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.Map;

/** A user with the ids of the services it is connected to, by plugin key name. */
public class RaveUser {
    public enum RaveUserState { ANONYMOUS, AUTHENTICATED }

    static final String THIRD_PARTY = "thirdParty";

    RaveUserState accountState = RaveUserState.ANONYMOUS;
    String displayName;
    String email;
    final Map<String, String> ids = new HashMap<String, String>();

    public RaveUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
    }

    public RaveUserState getAccountState() {
        return accountState;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return ids.get("Facebook");
    }

    public String getGooglePlusId() {
        return ids.get("Google+");
    }

    public String getTwitterId() {
        return ids.get("Twitter");
    }

    public String getThirdPartyId() {
        return ids.get(THIRD_PARTY);
    }
}
