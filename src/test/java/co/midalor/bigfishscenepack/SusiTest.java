/*
 * Calls the account client SusiAPI and the lower-level SusiServer against the test server,
 * checking what each request stores and what the parsed responses carry. Replies arrive through
 * callbacks, so each call fills an AtomicReference that await polls until it is set.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.bigfishscenepack.susi.SusiAPI;
import co.midalor.bigfishscenepack.susi.SusiServer;
import co.midalor.bigfishscenepack.susi.model.ForgotPasswordResponse;
import co.midalor.bigfishscenepack.susi.model.SignInResponse;
import co.midalor.bigfishscenepack.susi.model.SignUpResponse;
import co.midalor.bigfishscenepack.susi.model.UsernameResponse;
import co.midalor.bigfishscenepack.susi.model.ValidationResponse;
import co.midalor.sdk.RaveSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class SusiTest extends PackTestSupport {
    private final SusiAPI api = SusiAPI.getInstance();

    /**
     * A null reply counts as not yet arrived, so the wait continues until the callback stores a
     * value.
     */
    private static <T> T await(AtomicReference<T> reply) {
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void signUpSignInAndForgotPasswordReachTheServer() throws IOException {
        AtomicReference<SignUpResponse> up = new AtomicReference<>();
        // Without the newsletter flag, signUp stores the en_US locale and the free-to-play
        // newsletter name with the account.
        api.signUp("sue@example.com", "secret1", (r, e) -> up.set(r));
        assertTrue(await(up).success);
        assertEquals("en_US", server.getAccount("sue@example.com").get("locale"));
        assertEquals("FREE TO PLAY NEWSLETTER", server.getAccount("sue@example.com").get("newsletter"));

        AtomicReference<SignUpResponse> again = new AtomicReference<>();
        // The same email fails a second time, with error code "3", even with a new password and
        // the opt-in flag.
        api.signUp("sue@example.com", "secret2", true, (r, e) -> again.set(r));
        assertFalse(await(again).success);
        assertEquals("3", again.get().errors.code);

        AtomicReference<SignUpResponse> optIn = new AtomicReference<>();
        // The "+" and "&" in the email and password must survive form encoding; otherwise the
        // account would be stored under another key or password.
        api.signUp("opt+in@example.com", "secret&1", true, (r, e) -> optIn.set(r));
        assertTrue(await(optIn).success);
        assertEquals("yes", server.getAccount("opt+in@example.com").get("optIn"));

        AtomicReference<SignUpResponse> wide = new AtomicReference<>();
        // Non-ASCII password characters must reach the server unchanged.
        api.signUp("wide@example.com", "s\u00e9cret\u5bc6", (r, e) -> wide.set(r));
        assertTrue(await(wide).success);
        assertEquals("s\u00e9cret\u5bc6", server.getAccount("wide@example.com").get("pass"));

        AtomicReference<SignInResponse> in = new AtomicReference<>();
        api.signIn("opt+in@example.com", "secret&1", (r, e) -> in.set(r));
        assertTrue(await(in).success);
        assertEquals("opt+in@example.com", in.get().useremail);
        // Here the username comes back as "opt+in", the part of the email before the "@".
        assertEquals("opt+in", in.get().username);

        AtomicReference<SignInResponse> wrong = new AtomicReference<>();
        api.signIn("sue@example.com", "nope", (r, e) -> wrong.set(r));
        assertFalse(await(wrong).success);
        // A failed sign-in exposes the server's message through getValidationText.
        assertEquals("The password is wrong.", wrong.get().getValidationText());
        ValidationResponse field = new ValidationResponse();
        // ValidationResponse parses a JSON tree directly: selector and type are copied from the
        // fields of the same names.
        field.parse(new ObjectMapper().readTree("{\"validation\":\"error\",\"selector\":\"#pass\",\"type\":\"length\",\"msg\":\"Too short\"}"));
        assertEquals("#pass", field.selector);
        assertEquals("length", field.type);

        AtomicReference<ForgotPasswordResponse> forgot = new AtomicReference<>();
        api.forgotPassword("nobody@example.com", (r, e) -> forgot.set(r));
        assertFalse(await(forgot).success);
        // An unknown email fails, and the message is found under forgotPassword.msg.
        assertEquals("No account uses this email address.", forgot.get().forgotPassword.msg);
    }

    @Test
    public void userNameIsTakenOnce() {
        AtomicReference<UsernameResponse> first = new AtomicReference<>();
        AtomicReference<UsernameResponse> second = new AtomicReference<>();
        // Both requests are sent before either is awaited, so the test relies on them being
        // handled in order. Once "Fisher" is taken, "fisher" fails, so names are compared without
        // case.
        api.userName("Fisher", (r, e) -> first.set(r));
        api.userName("fisher", (r, e) -> second.set(r));
        assertTrue(await(first).success);
        assertFalse(await(second).success);
    }

    @Test
    public void putAndDeleteAddTheResponseFormatAndAnUnreachableServerGivesNull() throws Exception {
        SusiServer susi = new SusiServer();
        // A put with the upgrade parameters succeeds, while a delete of the bare path fails.
        assertTrue(susi.put("/sallig/username/post?action=upgrade&step=2&username=Putter", UsernameResponse.class).success);
        assertFalse(susi.delete("/sallig/username/post", UsernameResponse.class).success);

        int closedPort;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves a
        // port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Pointing the susi host setting at that port makes the get of a SusiServer built
        // afterwards fail to connect, which it reports as null rather than throwing.
        RaveSettings.set(BigFishScenePack.CONSTANT_SETTINGS_SUSI_HOST, "http://127.0.0.1:" + closedPort);
        assertNull(new SusiServer().get("/sallig/signin/post", SignInResponse.class));
    }
}
