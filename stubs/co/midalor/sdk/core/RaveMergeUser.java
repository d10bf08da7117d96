/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

/** The other user in a merge decision. */
public class RaveMergeUser extends RaveUser {
    public RaveMergeUser(String displayName, String email) {
        super(displayName, email);
    }
}
