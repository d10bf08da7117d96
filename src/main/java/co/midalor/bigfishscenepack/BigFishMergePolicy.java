/*
 * Answers the SDK's merge question by showing BigFishMergeDecisionScene on the current activity,
 * with both users set. The scene holds the listener, so the decision reaches the SDK through it
 * rather than through a return value.
 */
package co.midalor.bigfishscenepack;

import co.midalor.bigfishscenepack.ui.scene.impl.BigFishMergeDecisionScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;

public class BigFishMergePolicy implements RaveMergePolicy {

    @Override
    public void makeUserMergeDecision(RaveMergeUser targetUser, RaveMergeDecisionListener listener) {
        BigFishMergeDecisionScene scene = new BigFishMergeDecisionScene(MidaLor.getManager().getCurrentActivity());
        scene.setOtherUser(targetUser);
        scene.setCurrentUser(MidaLor.getCurrentUser());
        scene.setMergeDecisionListener(listener);
        scene.show();
    }


}
