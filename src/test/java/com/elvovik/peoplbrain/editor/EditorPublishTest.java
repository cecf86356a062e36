/*
 * Opens an existing how-to from alice's home list into the editor, then checks what the server
 * recorded. On opening, the revision loaded and the lock are checked. After review, verification
 * and validation, each signed with a reason, the publication log is checked. homeRow scrolls
 * home's list until the named row is laid out, openView waits for the opened page's modify button,
 * and openInEditor taps it. howto reads a server record by id for the assertions.
 */
package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.offline.OfflineJobsTest;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;

/** A how-to opened for editing on its last revision and lock, then reviewed, verified and validated. */
@RunWith(RobolectricTestRunner.class)
public class EditorPublishTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Scrolls home's list to the how-to's row and returns it. */
    static View homeRow(AndroidHost host, MainActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.listView);
        // The row is looked up once before any scrolling, so a row already on screen needs no
        // scroll.
        View row = OfflineJobsTest.row(list, name);
        // The loop stops as soon as a row is found, and returns null if no position ever lays it
        // out.
        for (int position = 0; row == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            host.runUntilQuiet(100, 2000);
            row = OfflineJobsTest.row(list, name);
        }
        return row;
    }

    /** Opens the how-to from alice's home list and returns the view of it. */
    static View openView(AndroidHost host, String name) {
        MainActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        OnScreen.click(homeRow(host, home, name));
        // The opened page is built after the click, so the wait is for the active page's view to
        // contain the modify button.
        assertTrue(host.runUntil(() -> home.getNavigationManager().getActivePage().getView() != null
                && home.getNavigationManager().getActivePage().getView().findViewById(R.id.howto_modify) != null, 20000));
        host.runUntilQuiet(500, 10000);
        return home.getNavigationManager().getActivePage().getView();
    }

    /** Opens the how-to from alice's home list, then the editor from its modify button. */
    static PeoplbrainEditorActivity openInEditor(AndroidHost host, String name) {
        OnScreen.click(openView(host, name).findViewById(R.id.howto_modify));
        PeoplbrainEditorActivity editor = host.waitFor(PeoplbrainEditorActivity.class, 20000);
        host.runUntilQuiet(500, 5000);
        return editor;
    }

    /**
     * Linear search over the server's stored how-tos; returns null when no record has the id.
     */
    private static JsonNode howto(BackendStandIn server, long id) {
        for (ObjectNode h : server.records("howtos")) {
            if (h.path("id").asLong() == id) {
                return h;
            }
        }
        return null;
    }

    @Test
    public void editingLoadsTheLastEditableRevisionAndLocksIt() {
        PeoplbrainEditorActivity editor = openInEditor(host, "Change a drill bit");
        // The test expects revision 102 of how-to 1 to be loaded, with draft status.
        assertEquals(102L, editor.getHowto().getRevisionId().longValue());
        assertEquals("draft", editor.getHowto().getPublicationStatus());
        // The lock is written at the server after the editor opens, hence the polling; user_id 2
        // is the one the group loop below treats as alice.
        assertTrue(host.runUntil(() -> howto(server, 1).path("lock").path("user_id").asLong() == 2, 10000));
    }

    /** Presses the positive button of the publish step with the given id, signing with a reason. */
    private void publishStep(PeoplbrainEditorActivity editor, int step, String reason) {
        View view = editor.findViewById(step);
        OnScreen.click(view.findViewById(R.id.button_positive));
        // Each positive button leads to the signature screen, where the typed reason is recorded
        // with the step.
        FdaActivity fda = host.waitFor(FdaActivity.class, 10000);
        OnScreen.type(fda.findViewById(R.id.reason), reason);
        OnScreen.click(fda.findViewById(R.id.button_validate));
        host.waitFor(PeoplbrainEditorActivity.class, 20000);
        // Runs until quiet for longer than elsewhere, so the step's server round trip has finished
        // before the next step or check.
        host.runUntilQuiet(1000, 20000);
    }

    @Test
    public void aHowtoIsReviewedVerifiedAndValidatedWithTheESignature() {
        // alice verifies and approves the how-tos of her group.
        for (ObjectNode group : server.records("groups")) {
            // Group membership is changed on the server's records before the editor opens, so the
            // verifier and approver roles are already in place for this session.
            for (JsonNode member : group.path("members")) {
                if (member.path("user_id").asLong() == 2) {
                    ((ObjectNode) member).put("verifier", true).put("approver", true);
                }
            }
        }
        PeoplbrainEditorActivity editor = openInEditor(host, "Change a drill bit");
        // commit writes the preference synchronously, so the value is stored before the first
        // publish step.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("fda-reason", "true").commit();
        ((ViewPager) editor.findViewById(R.id.peoplbrain_editor_viewpager)).setCurrentItem(2, false);
        // Lets the publish page slide in before its buttons are looked up.
        host.runUntilQuiet(300, 3000);
        // The version note for en is set directly on the publish log before review.
        editor.getPublishLogNewVersion().put("en", "Wobble check");
        publishStep(editor, R.id.review_editable_draft, "Ready");
        // Only the review status is checked in the app; the later steps are checked through the
        // server's log.
        assertEquals("reviewed", editor.getHowto().getPublicationStatus());
        publishStep(editor, R.id.verification_verifiable, "Checked");
        publishStep(editor, R.id.validation_publishable, "Approved");
        // The log of how-to 1 is read from the server after all three steps.
        JsonNode logs = howto(server, 1).path("logs");
        // Training is on at the server: the validated revision becomes the training one.
        assertEquals("training", logs.get(logs.size() - 1).path("publication_status").asText());
        // The last log entry carries the reason typed for the last step signed.
        assertEquals("Approved", logs.get(logs.size() - 1).path("reason").asText());
    }
}
