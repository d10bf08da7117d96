/* Stand-in for the MidaLor social SDK (no registry serves it): a plain replacement that lets the scene pack run. */
package co.midalor.sdk.core;

/** Decides whether the current user merges with another user that owns the account being connected. */
public interface RaveMergePolicy {
    interface RaveMergeDecisionListener {
        void mergeDecision(boolean shouldMerge);
    }

    void makeUserMergeDecision(RaveMergeUser targetUser, RaveMergeDecisionListener listener);
}
