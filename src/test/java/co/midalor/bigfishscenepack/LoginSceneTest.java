/*
 * Drives the login scene through the shared UI helpers against the local sign-in server. The tests
 * cover a successful sign-in, field validation and server errors, the sign-up handoff for an
 * unknown email, password reset, an unreachable server, the order in which the email is prefilled,
 * and the social sign-in widgets. Server replies arrive asynchronously, so any check that depends
 * on one polls with waitFor instead of asserting right after a tap.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveLoginScene;
import co.midalor.bigfishscenepack.ui.scene.impl.RaveSignUpEmailScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveCallbackResult;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.connect.RaveConnectPlugin.RaveTokenType;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.SusiStandInServer;

public class LoginSceneTest extends PackTestSupport {
    /**
     * Scene results in arrival order, filled by the listener that open installs; empty until that
     * listener is called.
     */
    private final List<RaveCallbackResult> results = new ArrayList<RaveCallbackResult>();

    /**
     * Shows a fresh login scene and fills both fields but does not submit.
     */
    private RaveLoginScene open(String email, String password) {
        RaveLoginScene scene = new RaveLoginScene(activity);
        scene.setListener((result, data, e) -> results.add(result));
        scene.show();
        type(scene, "login-email-field", email);
        type(scene, "login-password-field", password);
        return scene;
    }

    private String text(int id) {
        return activity.getString(id);
    }

    /**
     * Context of the topmost non-dialog scene; if no such scene is open, getTopNonDialogView
     * returns null and this throws NullPointerException.
     */
    private static RaveSceneContext top() {
        return MidaLor.getManager().getSceneViewManager().getTopNonDialogView().getSceneContext();
    }

    /** An account that signed up on the server and signed in to the SDK once, then logged out. */
    private void knownAccount(String email, String password) {
        // The server signs the account up first; waitFor idles the looper until the reply arrives,
        // whatever it says. The account then signs in to the SDK once and logs out, so both sides
        // know it but the scene starts unauthenticated.
        List<Object> done = new ArrayList<Object>();
        SusiAPI.getInstance().signUp(email, password, (r, e) -> done.add(r));
        waitFor(() -> !done.isEmpty());
        signInBigFish(email);
        MidaLor.logOut();
    }

    @Test
    public void signInWithTheRightPasswordSucceeds() {
        knownAccount("lou@example.com", "secret1");
        open("lou@example.com", "secret1");
        tap(top(), "signup-button");

        waitFor(() -> !results.isEmpty());
        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));
        assertTrue(MidaLor.isAuthenticated());
        assertEquals("lou@example.com", MidaLor.getCurrentUser().getEmail());
        assertNotNull(bigFish().getCurrentToken(RaveTokenType.ACCESS));
        assertEquals(null, MidaLor.getManager().getSceneViewManager().getTopNonDialogView());
    }

    @Test
    public void badFieldsAndAWrongPasswordShowTheirMessages() {
        knownAccount("max@example.com", "secret1");
        RaveLoginScene scene = open("", "");
        tap(scene, "signup-button");
        assertEquals(text(R.string.RSNoEmailErrorStr) + "\n" + text(R.string.RSNoPasswordErrorStr) + "\n", dialogText());
        assertEquals(View.VISIBLE, scene.findViewByXMLId("login-email-warning").getVisibility());
        assertEquals(View.VISIBLE, scene.findViewByXMLId("login-password-warning").getVisibility());

        type(scene, "login-email-field", "lou@");
        type(scene, "login-password-field", "1234567890123");
        tap(scene, "signup-button");
        assertEquals(text(R.string.RSEmailAddressErrorStr) + "\n" + text(R.string.RSPasswordErrorStr) + "\n", dialogText());

        type(scene, "login-email-field", "max@example.com");
        type(scene, "login-password-field", "secret2");
        tap(scene, "signup-button");
        waitFor(() -> dialogText().equals("The password is wrong."));
        assertEquals(View.INVISIBLE, scene.findViewByXMLId("login-email-warning").getVisibility());
        assertTrue(results.isEmpty());
    }

    @Test
    public void anUnknownAccountIsAskedToSignUp() {
        open("new@example.com", "secret1");
        tap(top(), "signup-button");
        assertEquals(text(R.string.RSPleaseCreatePrompt), dialogText());

        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(top() instanceof RaveSignUpEmailScene);
        assertEquals("new@example.com", ((EditText) top().findViewByXMLId("signup-email-field")).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetMail() {
        knownAccount("fay@example.com", "secret1");
        RaveLoginScene scene = open("fay@example.com", "secret1");
        tap(scene, "forgot-button");
        assertEquals(text(R.string.RSConfirmResetPassword), dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().equals(text(R.string.RSForgotPasswordHelp2)));
        assertEquals(View.INVISIBLE, scene.findViewByXMLId("forgot-password-label").getVisibility());
        assertEquals("", ((EditText) scene.findViewByXMLId("login-password-field")).getText().toString());

        type(scene, "login-email-field", "gone@example.com");
        tap(scene, "forgot-button");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().equals("Error: No account uses this email address."));

        type(scene, "login-email-field", "");
        tap(scene, "forgot-button");
        assertEquals(text(R.string.RSNoEmailErrorStr), dialogText());
    }

    @Test
    public void aSignInWithNoReplyFailsTheLogin() throws IOException {
        signInBigFish("ned@example.com");
        MidaLor.logOut();
        RaveLoginScene scene = new RaveLoginScene(activity, "ned@example.com");
        scene.show();
        type(scene, "login-password-field", "secret1");
        List<RaveException> done = new ArrayList<RaveException>();
        // The port is read before stopping, so the replacement can take the same address.
        int port = URI.create(server.getUrl()).getPort();
        server.stop();
        try {
            MidaLor.loginWith("BigFish", done::add);
            waitFor(() -> !done.isEmpty());
        } finally {
            // Runs even if the wait fails, so later tests that share the static server still find
            // one on that port.
            server = new SusiStandInServer(port);
        }
        assertNotNull(done.get(0));
        assertFalse(MidaLor.isAuthenticated());
        assertEquals(text(R.string.RSNoInternetConnectionErrorStr), dialogText());
    }

    @Test
    public void theEmailIsPrefilledFromTheSceneTheLastUseOrTheDevice() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("dev@example.com", "com.example"));
        String[] prefills = new String[3];
        RaveLoginScene scene = new RaveLoginScene(activity, null);
        scene.show();
        prefills[0] = ((EditText) scene.findViewByXMLId("login-email-field")).getText().toString();
        type(scene, "login-password-field", "typed1");
        scene.finish();
        BFIDConnectPlugin.setLastUsedEmailAddress("last@example.com");
        scene = new RaveLoginScene(activity, null);
        scene.show();
        prefills[1] = ((EditText) scene.findViewByXMLId("login-email-field")).getText().toString();
        assertEquals("", ((EditText) scene.findViewByXMLId("login-password-field")).getText().toString());
        scene.finish();
        scene = new RaveLoginScene(activity, "given@example.com");
        scene.show();
        prefills[2] = ((EditText) scene.findViewByXMLId("login-email-field")).getText().toString();

        assertEquals("dev@example.com", prefills[0]);
        assertEquals("last@example.com", prefills[1]);
        assertEquals("given@example.com", prefills[2]);
    }

    @Test
    public void socialLoginWidgetsReportTheirResults() {
        FakePlugin gplus = new FakePlugin("Google+");
        MidaLor.authenticationManager.registerConnectPlugin(gplus);
        RaveLoginScene scene = open("", "");
        View facebook = ((ViewGroup) scene.findViewByXMLId("sign-in-with-facebook-widget")).getChildAt(0);
        View google = ((ViewGroup) scene.findViewByXMLId("sign-in-with-gplus-widget")).getChildAt(0);

        facebook.performClick();
        assertEquals("Facebook is not configured", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);

        gplus.answer = new RaveCanceledException();
        google.performClick();
        assertFalse(dialog().isShowing());

        gplus.answer = new RaveException("taken", 442);
        google.performClick();
        assertEquals(text(R.string.BFAccountAlreadyConnectedToAnotherRaveAccount), dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !results.isEmpty());
        assertEquals(RaveCallbackResult.RESULT_SUCCESSFUL, results.get(0));

        scene = open("", "");
        goOffline();
        ((ViewGroup) scene.findViewByXMLId("sign-in-with-facebook-widget")).getChildAt(0).performClick();
        assertEquals("Network connection not found", dialogText());
    }
}
