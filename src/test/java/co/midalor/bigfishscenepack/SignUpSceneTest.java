/*
 * Walks the email sign-up scene through its outcomes against the test server: a new account, field
 * errors and going offline, an existing email, the US age gate, the Canadian newsletter choice,
 * and the merge-connect and sign-in paths. Every scene is opened through open, which records each
 * listener call into results and data at matching indexes. The region qualifier on the class or on
 * a test decides which regional rules the scene applies.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveSignUpEmailScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveSceneContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Tests without their own qualifier run as Great Britain, where a plain sign-up sends no optIn
 * field.
 */
@Config(qualifiers = "en-rGB")
public class SignUpSceneTest extends PackTestSupport {
    private final List<RaveCallbackResult> results = new ArrayList<RaveCallbackResult>();
    private final List<BigFishSignUpData> data = new ArrayList<BigFishSignUpData>();

    /**
     * The scene is built with null as its second argument. Each listener call adds one entry to
     * both lists, so results and data keep the same length.
     */
    private RaveSignUpEmailScene open(String email, String password) {
        RaveSignUpEmailScene scene = new RaveSignUpEmailScene(activity, null);
        scene.setListener((result, signUpData, e) -> {
            results.add(result);
            data.add(signUpData);
        });
        scene.show();
        type(scene, "signup-email-field", email);
        type(scene, "signup-password-field", password);
        return scene;
    }

    private static RaveSceneContext top() {
        return MidaLor.getManager().getSceneViewManager().getTopNonDialogView().getSceneContext();
    }

    @Test
    public void aNewAccountSignsUpAndIn() {
        RaveSignUpEmailScene scene = open("neo@example.com", "secret1");
        tap(scene, "signup-button");

        // The result arrives asynchronously, so the test waits for the listener rather than
        // asserting at once.
        waitFor(() -> !results.isEmpty());
        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        // A successful sign-up passes null sign-up data, leaves the user authenticated and
        // finishes the scene.
        assertNull(data.get(0));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("neo@example.com", BFIDConnectPlugin.getLastUsedEmailAddress());
        assertFalse(server.getAccount("neo@example.com").containsKey("optIn"));
        assertTrue(scene.isFinished());
    }

    @Test
    public void badFieldsAreListedAndOfflineShowsTheServerMessage() {
        RaveSignUpEmailScene scene = open("neo@", "");
        // Both field errors go into one dialog, each on its own line, and the password warning is
        // made visible.
        tap(scene, "signup-button");
        assertEquals(activity.getString(R.string.RSEmailAddressErrorStr) + "\n"
                + activity.getString(R.string.RSNoPasswordErrorStr) + "\n", dialogText());
        assertEquals(View.VISIBLE, scene.findViewByXMLId("signup-password-warning").getVisibility());

        // Offline, the same button reports the server-unavailable string.
        goOffline();
        tap(scene, "signup-button");
        assertEquals(activity.getString(R.string.BFServerUnavailableStr), dialogText());
    }

    @Test
    public void anExistingAccountLeadsToTheLoginScene() {
        List<Object> done = new ArrayList<Object>();
        // The account is created first, directly through SusiAPI, so the scene's sign-up runs into
        // an existing email.
        SusiAPI.getInstance().signUp("old@example.com", "secret1", (r, e) -> done.add(r));
        waitFor(() -> !done.isEmpty());

        tap(open("old@example.com", "secret1"), "signup-button");
        // The server's message is shown as is. Confirming it moves to the login scene with the
        // email filled in and nobody signed in.
        waitFor(() -> dialogText().equals("An account already uses this email address."));
        press(DialogInterface.BUTTON_POSITIVE);

        assertTrue(top() instanceof RaveLoginScene);
        assertEquals("old@example.com", ((EditText) top().findViewByXMLId("login-email-field")).getText().toString());
        assertFalse(MidaLor.isAuthenticated());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void theUnderAgeAreTurnedAwayInTheUs() {
        RaveSignUpEmailScene scene = open("kid@example.com", "secret1");
        View label = scene.findViewByXMLId("signup-birthday-label");
        // The year spinner is the second child of the birthday label's parent. The listener is
        // also called directly, so the scene receives position 5, a choice the US check rejects.
        Spinner years = (Spinner) ((ViewGroup) label.getParent()).getChildAt(1);
        years.setSelection(5);
        years.getOnItemSelectedListener().onItemSelected(years, null, 5, 5);
        tap(scene, "signup-button");
        assertEquals(activity.getString(R.string.BFCoppaEligibility), dialogText());
        press(DialogInterface.BUTTON_POSITIVE);

        // Turning the user away ends the scene as canceled. Its data has passedCoppaCheck false,
        // and no account is created.
        assertEquals(RaveCallbackResult.RESULT_CANCELED, results.get(0));
        assertFalse(data.get(0).passedCoppaCheck);
        assertNull(server.getAccount("kid@example.com"));
    }

    @Test
    @Config(qualifiers = "en-rCA")
    public void canadaSendsTheNewsletterChoice() {
        RaveSignUpEmailScene scene = open("moose@example.com", "secret1");
        assertEquals(View.VISIBLE, scene.findViewByXMLId("newsletter-appearance").getVisibility());
        // Tapping the off box shows the on box, and the checked choice reaches the server as optIn
        // "yes".
        tap(scene, "newsletter-checkbox-off");
        assertEquals(View.VISIBLE, scene.findViewByXMLId("newsletter-checkbox-on").getVisibility());
        tap(scene, "signup-button");

        waitFor(() -> !results.isEmpty());
        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertTrue(data.get(0).acceptedNewsletter);
        assertEquals("yes", server.getAccount("moose@example.com").get("optIn"));
    }

    @Test
    public void signInAndMergeConnectTakeOtherWays() {
        RaveSignUpEmailScene scene = open("merge@example.com", "secret1");
        // In merge-connect mode the sign-up succeeds and gives the current user a third-party id,
        // but does not authenticate.
        scene.useMergeConnectMethod(true);
        tap(scene, "signup-button");
        waitFor(() -> !results.isEmpty());
        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertFalse(MidaLor.isAuthenticated());
        assertNotNull(MidaLor.getCurrentUser().getThirdPartyId());

        // Empty fields do not block this: the sign-in button goes to the login scene.
        tap(open("", ""), "signin-button");
        assertTrue(top() instanceof RaveLoginScene);
    }
}
