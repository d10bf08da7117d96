/*
 * Drives the pack's scenes on the shared scene stack: the merge decision, the find-friends
 * toggles, the progress dialog, and the alert dialogs a scene raises. Each test reads the newest
 * scene from MidaLor's scene view manager and acts on views by their XML id, so these tests fix
 * those ids in place.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import co.midalor.bigfishscenepack.ui.scene.impl.BigFishMergeDecisionScene;
import co.midalor.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.ui.SceneContextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScenesTest extends PackTestSupport {

    /**
     * Gives null when nothing is shown, otherwise the last entry of whatever kind. Unlike
     * getTopNonDialogView, it lets a progress dialog count as the top scene, which the casts to
     * BigFishProgressDialog below depend on.
     */
    private static RaveSceneContext topScene() {
        SceneContextView.SceneViewManager shown = MidaLor.getManager().getSceneViewManager();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1).getSceneContext();
    }

    /**
     * An id that is not found gives null from findViewByXMLId, so the call fails here with a
     * NullPointerException.
     */
    private static String label(RaveSceneContext scene, String id) {
        return ((TextView) scene.findViewByXMLId(id)).getText().toString();
    }

    @Test
    public void theMergeDecisionShowsBothUsersAndReportsTheChoice() {
        // This sign-in sets the current user's email, which the merge scene shows next to the
        // other user's display name and profile description.
        signInBigFish("cur@example.com");
        List<Boolean> decisions = new ArrayList<Boolean>();
        new BigFishMergePolicy().makeUserMergeDecision(new RaveMergeUser("Other", "other@example.com"), decisions::add);
        RaveSceneContext scene = topScene();
        assertTrue(scene instanceof BigFishMergeDecisionScene);
        assertEquals("cur@example.com", label(scene, "current-user-email"));
        assertEquals("Other", label(scene, "other-user-displayname"));
        assertEquals("Other", scene.findViewByXMLId("merge-user-profile").getContentDescription());
        // Merge reports true and closes the scene, so the second decision below opens a fresh
        // scene before cancel is tapped.
        tap(scene, "merge-button");

        new BigFishMergePolicy().makeUserMergeDecision(new RaveMergeUser("Other", "other@example.com"), decisions::add);
        tap(topScene(), "cancel-button");

        // There is one decision per scene, in tap order (merge, then cancel), and no scene is left
        // afterwards.
        assertEquals(List.of(true, false), decisions);
        assertNull(topScene());
    }

    @Test
    public void findFriendsTogglesTheWidgetAndNeedsTheNetwork() {
        FindFriendsScene scene = new FindFriendsScene(activity);
        scene.show();
        assertTrue(scene.findViewByXMLId("phone-book-toggle") instanceof Switch);
        // Tapping the phonebook switch connects the Phonebook plugin and adds it to contact
        // syncing. The widget's first child then reads "Phonebook: on".
        tap(scene, "phone-book-toggle");
        assertTrue(MidaLor.authenticationManager.getConnectPlugin("Phonebook").getLastKnownReadiness());
        assertTrue(MidaLor.contactsManager.getSyncedPlugins().contains("Phonebook"));
        assertEquals("Phonebook: on", ((TextView) ((ViewGroup) scene.findViewByXMLId("phone-book-connect-widget")).getChildAt(0)).getText().toString());

        // Once offline, tapping the facebook toggle shows the no-connection string in a dialog.
        goOffline();
        tap(scene, "facebook-toggle");
        assertEquals(activity.getString(R.string.RSNoInternetConnectionErrorStr), dialogText());
    }

    @Test
    public void theProgressDisplayOpensUpdatesAndCloses() {
        // This scene is built only for what its construction sets up; it is never shown.
        new FindFriendsScene(activity);
        MidaLor.getProgress().show("Working", null);
        BigFishProgressDialog progress = (BigFishProgressDialog) topScene();
        assertEquals("Working", label(progress, "status-label"));
        // With a null cancel handler, the cancel button stays invisible.
        assertEquals(View.INVISIBLE, progress.findViewByXMLId("cancel-button").getVisibility());
        // A second show while the dialog is open reuses the same dialog rather than stacking
        // another.
        MidaLor.getProgress().show("Still working", null);
        assertEquals(progress, topScene());
        MidaLor.getProgress().setMessage("Almost done");
        assertEquals("Almost done", label(progress, "status-label"));
        MidaLor.getProgress().dismiss();
        assertNull(topScene());

        List<String> cancels = new ArrayList<String>();
        MidaLor.getProgress().show("Cancel me", () -> cancels.add("canceled"));
        progress = (BigFishProgressDialog) topScene();
        assertEquals(View.VISIBLE, progress.findViewByXMLId("cancel-button").getVisibility());
        // Building another dialog while one is open leaves the shown one alone. The cancel tap
        // still reaches its handler, which runs once, and the dialog is removed.
        new BigFishProgressDialog(activity);
        tap(progress, "cancel-button");
        assertEquals(List.of("canceled"), cancels);
        assertNull(topScene());
    }

    @Test
    public void dialogsReportTheAnswerAndComeBackWithTheView() {
        FindFriendsScene scene = new FindFriendsScene(activity);
        scene.show();
        List<Boolean> answers = new ArrayList<Boolean>();
        // The key is resolved to its string resource for the text, and the positive button just
        // closes this dialog.
        scene.showErrorAlertDialog("RSNoEmailErrorStr");
        assertEquals(activity.getString(R.string.RSNoEmailErrorStr), dialogText());
        press(DialogInterface.BUTTON_POSITIVE);

        // The message parts after the buttons are joined, each followed by a newline, with markup
        // removed. Here that gives the key's text, then "Plain text".
        scene.showOkCancelDialog(answers::add, "OK", "Cancel", "RSNoEmailErrorStr", "Plain <b>text</b>");
        assertEquals(activity.getString(R.string.RSNoEmailErrorStr) + "\nPlain text\n", dialogText());
        // The listener gets true for the negative button and false for the positive one, so the
        // list holds canceled flags: true here, then false from the message alert.
        press(DialogInterface.BUTTON_NEGATIVE);
        scene.showMessageAlertDialog(answers::add, "Saved");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true, false), answers);

        scene.showOkCancelDialog(answers::add, "OK", "Cancel", "Still open");
        // After the dialog is dismissed and the root view is rebuilt, the same dialog comes back
        // with its text, and its answer still reaches the listener.
        dialog().dismiss();
        scene.createDefaultRootView();
        assertEquals("Still open", dialogText());
        assertTrue(dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true, false, false), answers);
    }
}
