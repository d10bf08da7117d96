/*
 * Exercises the pack's static handlers and helpers on a pack that PackTestSupport has freshly
 * initialized and logged out. The tests cover the cross-app login prompt sequence and the events
 * it fires, the rules for disconnecting a service, connecting and syncing plugins that already
 * hold tokens, and small formatting and reporting helpers. Completion results are collected in
 * call order, so assertions index them by call number.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class HandlersTest extends PackTestSupport {
    /**
     * Events in the order the recording listener received them.
     */
    private final List<String> events = new ArrayList<String>();
    private final BigFishScenePack.BFCALEventListener record = events::add;
    private final BigFishScenePack.BFCALEventListener broken = e -> {
        throw new IllegalStateException(e);
    };
    /**
     * Results of checkCrossAppLogin, connect and disconnect calls, in call order; null means
     * success.
     */
    private final List<RaveException> done = new ArrayList<RaveException>();

    @After
    public void forgetListeners() {
        // Registration is static, so both listeners must be removed after every test or they would
        // keep receiving events in later tests.
        BigFishScenePack.unregisterCALEventListener(broken);
        BigFishScenePack.unregisterCALEventListener(record);
    }

    /**
     * The throwing listener is registered first, so record only gets events if dispatch continues
     * after a listener throws.
     */
    private void listen() {
        BigFishScenePack.registerCALEventListener(broken);
        BigFishScenePack.registerCALEventListener(record);
    }

    @Test
    public void aGrantedPermissionEndsTheCrossAppLoginPrompts() {
        listen();
        BigFishScenePack.checkCrossAppLogin(done::add);
        assertEquals(activity.getString(R.string.BFPermissionPrompt1), dialogText());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("Prompt1_Okay", "Request1_Grant"), events);
        assertEquals(1, done.size());
        assertNull(done.get(0));
        // Once unregistered, record no longer sees a directly fired event, so the count stays at 2
        // even though the throwing listener still gets it.
        BigFishScenePack.unregisterCALEventListener(record);
        BigFishScenePack.fireCALEvent("Prompt1_Cancel");
        assertEquals(2, events.size());
    }

    @Test
    public void denialsOptOutAndTheReminderComesAfterTheConfiguredDays() {
        listen();
        BigFishScenePack.checkCrossAppLogin(done::add);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.BFPermissionPrompt2), dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RaveCALState.STATE_OPTED_OUT, RaveAuthentication.getCALState());

        RaveAuthentication.setCALOptOut(false);
        BigFishScenePack.checkCrossAppLogin(done::add);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("Prompt1_Okay", "Request1_Deny", "Prompt2_Okay", "Request2_Deny",
                "Prompt1_Okay", "Request1_Deny", "Prompt2_DontShowAgain"), events);
        assertEquals(RaveCALState.STATE_OPTED_OUT, RaveAuthentication.getCALState());

        // While opted out, a check shows the denied explanation instead. Its negative button opens
        // this app's details page in Settings, and by now all three checks have called back.
        BigFishScenePack.checkCrossAppLogin(done::add);
        assertEquals(activity.getString(R.string.BFPermissionDeniedExplanation), dialogText());
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(3, done.size());

        // The explanation's repeat is gated by its stored last-shown time. Set 29 days back,
        // nothing is shown; set 31 days back, the dialog shows again, so the configured interval
        // lies between the two.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(BigFishScenePack.BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(29)).commit();
        BigFishScenePack.checkCrossAppLogin(done::add);
        assertFalse(dialog().isShowing());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(BigFishScenePack.BF_SHARED_PREF_PROMPT_3_LAST_SHOWN_DATE,
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31)).commit();
        BigFishScenePack.checkCrossAppLogin(done::add);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void withoutNetworkTheCheckGoesStraightToTheListener() {
        goOffline();
        BigFishScenePack.checkCrossAppLogin(done::add);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(done.get(0) instanceof RaveNoNetworkException);
    }

    @Test
    public void disconnectingTheLastServiceNeedsAnEmail() {
        signInBigFish(null);
        MidaLor.authenticationManager.disconnectFrom("BigFish", done::add);
        assertEquals(activity.getString(R.string.RSDisconnectNoEmail), dialogText());
        new FindFriendsScene(activity).show();
        MidaLor.authenticationManager.disconnectFrom("BigFish", done::add);
        assertTrue(shadowOf(dialog()).getView() instanceof TextView);
        assertEquals(activity.getString(R.string.RSDisconnectNoEmail), dialogText());
        assertTrue(MidaLor.isAuthenticated());

        MidaLor.connectTo("Phonebook", done::add);
        MidaLor.authenticationManager.disconnectFrom("Phonebook", done::add);
        assertNull(done.get(3));

        signInBigFish("dee@example.com");
        MidaLor.authenticationManager.disconnectFrom("BigFish", done::add);
        assertFalse(MidaLor.isAuthenticated());
        assertTrue(done.get(0) != null && done.get(1) != null && done.get(4) != null);
    }

    @Test
    public void signingInConnectsOtherPluginsThatHoldAToken() {
        FakePlugin twitter = new FakePlugin("Twitter");
        MidaLor.authenticationManager.registerConnectPlugin(twitter);
        twitter.token = "tw-1";
        signInBigFish("tia@example.com");

        assertTrue(twitter.getLastKnownReadiness());
        assertEquals("tw-1", MidaLor.getCurrentUser().getTwitterId());
    }

    @Test
    public void importedTokensConnectOrSync() {
        FakePlugin listed = new FakePlugin("Listed");
        FakePlugin other = new FakePlugin("Other");
        MidaLor.authenticationManager.registerConnectPlugin(listed);
        MidaLor.authenticationManager.registerConnectPlugin(other);
        listed.token = "l-1";
        other.token = "o-1";
        BigFishScenePack.initializeScenePackWithConfig(activity, config(",\"RaveSettings.General.AutoSyncFriends\":[\"Listed\"]"), null);
        assertTrue(MidaLor.contactsManager.getSyncedPlugins().contains("Listed"));
        assertFalse(MidaLor.contactsManager.getSyncedPlugins().contains("Other"));

        signInBigFish("ivy@example.com");
        other.setLastKnownReadiness(false);
        BigFishScenePack.initializeScenePack(activity);
        assertTrue(other.getLastKnownReadiness());
    }

    @Test
    public void helpersNameReportAndDescribe() {
        // A display name is the part before @, cut to 16 characters ("averyveryverylongname" gives
        // "averyveryverylon"). An address with nothing after the @, as in "a@", gives null.
        assertEquals("a", BigFishScenePack.getDisplayNameFromEmail("a@b"));
        assertEquals("averyveryverylon", BigFishScenePack.getDisplayNameFromEmail("averyveryverylongname@b"));
        assertNull(BigFishScenePack.getDisplayNameFromEmail("a@"));

        // Opens a chooser wrapping a SENDTO mail intent to the support address, with a fixed
        // subject and the reported user id in the body text.
        BigFishScenePack.reportUserPicture(activity, "42");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@publisher.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Inappropriate profile picture", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello, I'd like to report the user 42 for having an inappropriate profile picture.",
                mail.getStringExtra(Intent.EXTRA_TEXT));

        // With only the newsletter flag set, toString shows that flag. Once a birth year is set,
        // it shows the birth year and the check result instead, and the newsletter flag no longer
        // appears.
        BigFishSignUpData data = new BigFishSignUpData();
        data.acceptedNewsletter = true;
        assertEquals("BigFishSignUpData {acceptedNewsletter = true}", data.toString());
        data.birthYear = "2001";
        assertEquals("BigFishSignUpData {birthYear = 2001 passedCoppaCheck = false}", data.toString());
    }
}
