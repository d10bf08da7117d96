package co.midalor.bigfishscenepack;

import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveException;

/**
 * Told once when a BigFish sign-in or sign-up scene completes, is canceled or fails.
 */
public interface BigFishSignUpListener {
    void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException exception);
}
