/*
 * Starts the scene pack with a one-entry JSON config whose host setting is the sign-in server
 * address taken from the launching intent. Only after the pack's completion listener reports
 * success does it build and show the login scene. A failed start is logged and no scene is opened.
 * The scene's own listener only logs the result, the sign-up data and any exception it receives.
 */
package co.midalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import co.midalor.bigfishscenepack.BigFishScenePack;
import co.midalor.bigfishscenepack.BigFishSignUpData;
import co.midalor.bigfishscenepack.BigFishSignUpListener;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** A game's part: starts the pack against the sign-in server it is given and opens the BigFish sign-in scene. */
public class ExampleGameActivity extends Activity {
    /**
     * Intent extra key for the sign-in server address; ExampleRun fills it from its local server's
     * URL.
     */
    public static final String EXTRA_SIGN_IN_SERVER = "signInServer";
    private static final String TAG = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config is a JSON object with a single member, the pack's host setting set to the
        // given server, passed on below as UTF-8 bytes.
        String config = "{\"" + BigFishScenePack.CONSTANT_SETTINGS_SUSI_HOST + "\":\""
                + getIntent().getStringExtra(EXTRA_SIGN_IN_SERVER) + "\"}";
        BigFishScenePack.initializeScenePackWithConfig(this,
                new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), new RaveCompletionListener() {
                    @Override
                    public void onComplete(RaveException exception) {
                        if (exception != null) {
                            Log.e(TAG, "The scene pack did not start", exception);
                            return;
                        }
                        // Built inside the callback, so the scene exists only once the pack has
                        // started.
                        RaveLoginScene loginScene = new RaveLoginScene(ExampleGameActivity.this);
                        loginScene.setListener(new BigFishSignUpListener() {
                            @Override
                            public void onSceneComplete(RaveCallbackResult result, BigFishSignUpData signUpData, RaveException e) {
                                Log.i(TAG, "Sign-in scene: " + result + " " + signUpData + " " + e);
                            }
                        });
                        loginScene.show();
                    }
                });
    }
}
