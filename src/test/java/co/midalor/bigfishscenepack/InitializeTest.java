/*
 * Checks pack initialization. A plain start calls its listener exactly once with null, marks the
 * pack initialized, and registers the Phonebook plugin, the pack's own plugin and builders for
 * four scene tags. A config that is not valid JSON reports an exception and leaves the pack
 * uninitialized.
 */
package co.midalor.bigfishscenepack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.midalor.bigfishscenepack.ui.scene.impl.dialog.BigFishProgressDialog;
import co.midalor.bigfishscenepack.widget.MessagesBadgeWidgetBuilder;
import co.midalor.bigfishscenepack.widget.ModalWindowWidgetBuilder;
import co.midalor.bigfishscenepack.widget.SwitchWidgetBuilder;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.RaveException;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InitializeTest extends PackTestSupport {

    @Test
    public void initializeRegistersTagsPluginsAndCallsBack() {
        List<RaveException> results = new ArrayList<RaveException>();
        BigFishScenePack.initializeScenePack(activity, results::add);

        assertEquals(1, results.size());
        assertNull(results.get(0));
        assertTrue(BigFishScenePack.isScenePackInitialized());
        assertNotNull(MidaLor.authenticationManager.getConnectPlugin("Phonebook"));
        BFIDConnectPlugin bigFish = (BFIDConnectPlugin) MidaLor.authenticationManager.getConnectPlugin("BigFish");
        // The plugin reports the cached token as its current uid.
        bigFish.cacheToken("t");
        assertEquals("t", bigFish.getCurrentUid());
        // A key with no registered plugin looks up as null.
        assertNull(MidaLor.authenticationManager.getConnectPlugin("Facebook"));
        assertEquals(ModalWindowWidgetBuilder.class, MidaLor.getCustomViewBuilder("modal-window-widget"));
        assertEquals(MessagesBadgeWidgetBuilder.class, MidaLor.getCustomViewBuilder("messages-badge-widget"));
        assertEquals(BigFishProgressDialog.Builder.class, MidaLor.getCustomViewBuilder("progress-widget"));
        assertEquals(SwitchWidgetBuilder.class, MidaLor.getCustomViewBuilder("switch"));
    }

    @Test
    public void anUnreadableConfigLeavesThePackUninitialized() {
        List<RaveException> results = new ArrayList<RaveException>();
        // "{" is unterminated JSON, so reading the config fails.
        BigFishScenePack.initializeScenePackWithConfig(activity, new ByteArrayInputStream("{".getBytes()), results::add);

        assertNotNull(results.get(0));
        assertFalse(BigFishScenePack.isScenePackInitialized());
    }
}
