/*
 * Opens a new draft, taps the editor's preview action, and checks that the player starts with the
 * draft's how-to id in its intent and is still the current activity once things settle.
 */
package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.elvovik.peoplbrain.editor.libraries.player.PlayerActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** The editor previews the how-to in the player. */
@RunWith(RobolectricTestRunner.class)
public class EditorPreviewTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    @Test
    public void previewOpensThePlayerOnTheEditedHowto() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        OnScreen.tapMenu(editor, R.id.peoplbrain_editor_action_preview);
        PlayerActivity player = host.waitFor(PlayerActivity.class, 10000);
        // A new draft's id is negative, so a missing extra, which reads as the default 0, cannot
        // pass.
        assertEquals(editor.getHowto().getId().longValue(), player.getIntent().getLongExtra(PlayerActivity.EXTRA_HOWTO_ID, 0));
        // Letting work settle first means anything that would close the player has happened before
        // the check below.
        host.runUntilQuiet(500, 5000);
        assertEquals(player, host.current());
    }
}
