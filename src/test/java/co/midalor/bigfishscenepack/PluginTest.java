/*
 * Exercises the Big Fish connect plugin through its public calls: fetching a token with an
 * injected authenticator and with the login scene, mapping connect responses, and checking emails.
 * The first test runs two fetches on one plugin and one result list, so the second outcome is read
 * at index 1.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.connect.RaveConnectPlugin.ConnectState;
import co.midalor.sdk.connect.RaveConnectPlugin.RaveTokenType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class PluginTest extends PackTestSupport {

    @Test
    public void newTokenComesFromTheAuthenticator() {
        BFIDConnectPlugin plugin = bigFish();
        List<RaveException> results = new ArrayList<RaveException>();
        // The authenticator answers at once, so the callback has run by the time getNewToken
        // returns; reading results.get(0) straight after relies on that.
        plugin.setAuthenticator(handler -> handler.onAuthenticated("uid-7", "kim@example.com", "kim"));
        plugin.getNewToken(results::add);

        // A null entry means success. The uid becomes the access token, and the secret token stays
        // null.
        assertNull(results.get(0));
        assertEquals("uid-7", plugin.getCurrentToken(RaveTokenType.ACCESS));
        assertNull(plugin.getCurrentToken(RaveTokenType.SECRET));
        assertEquals("uid-7", plugin.getCurrentUid());
        assertEquals("kim@example.com", BFIDConnectPlugin.getLastUsedEmailAddress());
        assertEquals("kim@example.com", plugin.getRaveAuthDictionary().get("email"));
        assertEquals("uid-7", plugin.getRaveAuthDictionary().get("usertoken"));

        // After logOut the uid is cleared, so the second fetch starts from a logged-out plugin.
        plugin.logOut();
        assertNull(plugin.getCurrentUid());

        // The authenticator's failure text comes back unchanged as the message of the exception
        // passed to the callback.
        plugin.setAuthenticator(handler -> handler.onFailed("wrong password"));
        plugin.getNewToken(results::add);
        assertEquals("wrong password", results.get(1).getMessage());
    }

    @Test
    public void withoutAnAuthenticatorTheLoginSceneOpensAndAnswers() {
        List<RaveException> results = new ArrayList<RaveException>();
        // With no authenticator set, the fetch does not finish by itself. The result list stays
        // empty until the scene it opens is closed.
        bigFish().getNewToken(results::add);

        RaveSceneContext scene = MidaLor.getManager().getSceneViewManager().getTopNonDialogView().getSceneContext();
        assertTrue(scene instanceof RaveLoginScene);
        assertTrue(results.isEmpty());
        // Pressing back finishes the scene as canceled, and the callback receives that as a
        // RaveCanceledException.
        scene.onBackPressed();
        assertTrue(results.get(0) instanceof RaveCanceledException);
    }

    @Test
    public void connectResponsesAndEmailsAreChecked() throws JSONException {
        ConnectState state = bigFish().mapConnectResponse(
                new JSONObject("{\"telvator\":{\"connected\":true},\"user\":{\"third_party_id\":\"42\"}}"));
        assertTrue(state.isConnected);
        assertEquals("42", state.userId);
        // A disconnected response with an empty user object still maps, giving an empty user id
        // rather than null.
        assertEquals("", bigFish().mapConnectResponse(new JSONObject("{\"telvator\":{\"connected\":false},\"user\":{}}")).userId);
        try {
            // Without the user object, mapping throws JSONException. The empty catch is the path
            // on which the test passes.
            bigFish().mapConnectResponse(new JSONObject("{\"telvator\":{\"connected\":true}}"));
            fail("a missing user is an error");
        } catch (JSONException expected) {
        }

        assertFalse(BFIDConnectPlugin.isValidEmail(""));
        assertFalse(BFIDConnectPlugin.isValidEmail("not an email"));
        assertTrue(BFIDConnectPlugin.isValidEmail("kim@example.com"));
    }
}
