/*
 * Exercises the per-row menu of home's list. Each action opens a bottom sheet, taps the row with a
 * given label, and confirms on ActionActivity. Once the fda-reason preference is set, archive and
 * delete also pass through FdaActivity for a typed reason. Results are read from the backend's
 * howtos records: the latest revision's name, or the first revision's publication status. The
 * single test relies on its order: duplicate, then the preference, then archive and delete.
 */
package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.actions.ActionActivity;
import com.elvovik.peoplbrain.offline.OfflineJobsTest;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;

/** Archive, delete and duplicate a how-to from its menu in the home list. */
@RunWith(RobolectricTestRunner.class)
public class HowtoActionsTest {

    /**
     * Must be declared before the rule, whose initializer reads it.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Opens the how-to's menu from its row in home's list and taps the row with the label. */
    static void menuAction(AndroidHost host, HomeActivity home, String name, int label) {
        // the list may be reloading after the action before
        assertTrue(host.runUntil(() -> EditorPublishTest.homeRow(host, home, name) != null, 20000));
        // The row is looked up again rather than kept from the wait, because the list may have
        // rebound it in the meantime.
        OnScreen.click(EditorPublishTest.homeRow(host, home, name).findViewById(R.id.item_list_popupmenu));
        host.runUntilQuiet(200, 5000);
        // The sheet is found by its fragment tag; the expand and row lookups below work through
        // its dialog.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment");
        // the user drags the sheet up to see its lower rows
        ((BottomSheetDialog) sheet.getDialog()).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        host.runUntilQuiet(300, 3000);
        RecyclerView rows = sheet.getDialog().findViewById(R.id.recycler_view_bottom_sheet);
        // Scrolls one position further on each pass until some bound row shows the label's text,
        // since lower rows are not bound until scrolled in.
        for (int position = 0; OfflineJobsTest.findText(rows, home.getString(label)) == null; position++) {
            rows.scrollToPosition(position);
            host.runUntilQuiet(100, 2000);
        }
        CommentTest.tapText(rows, home.getString(label));
        host.runUntilQuiet(500, 10000);
    }

    /** Opens the how-to's menu, taps the action and confirms it on the action's dialog. */
    private void confirmedAction(HomeActivity home, String name, int label) {
        menuAction(host, home, name, label);
        // Every action asks for confirmation on ActionActivity; the positive button carries it
        // out.
        OnScreen.click(host.waitFor(ActionActivity.class, 10000).findViewById(R.id.button_positive));
        host.runUntilQuiet(500, 10000);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (ObjectNode h : server.records("howtos")) {
            // Builds one name per record from its latest revision, in record order, so a duplicate
            // shows up as an extra entry.
            names.add(h.path("revisions").get(h.path("revisions").size() - 1).path("content").path("name").path("en").asText());
        }
        return names;
    }

    private String status(long id) {
        for (ObjectNode h : server.records("howtos")) {
            if (h.path("id").asLong() == id) {
                // Reads the status from revisions[0]. When no record has the id it returns null,
                // which the polling caller treats as not yet archived.
                return h.path("revisions").get(0).path("publication_status").asText();
            }
        }
        return null;
    }

    @Test
    public void archiveDeleteAndDuplicateFromTheListMenu() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        confirmedAction(home, "Machine safety check", R.string.peoplbrain_bottom_sheet_duplicate);
        assertTrue(host.runUntil(() -> names().contains("Machine safety check (copy)"), 10000));

        // Written only after the duplicate, so only archive and delete ask for a reason; commit
        // writes the value before the next action runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("fda-reason", "true").commit();
        confirmedAction(home, "Machine safety check", R.string.peoplbrain_bottom_sheet_archive);
        FdaActivity fda = host.waitFor(FdaActivity.class, 10000);
        OnScreen.type(fda.findViewById(R.id.reason), "Replaced");
        OnScreen.click(fda.findViewById(R.id.button_validate));
        // status(2) ties the archived record to id 2, and it is polled because the archive request
        // completes after the validate click.
        assertTrue(host.runUntil(() -> "archived".equals(status(2)), 10000));

        // Home has to be back on top before the names are counted, so that the next menu lookup
        // runs on it.
        host.waitFor(HomeActivity.class, 10000);
        int before = names().size();
        confirmedAction(home, "Lathe basics", R.string.peoplbrain_bottom_sheet_delete);
        fda = host.waitFor(FdaActivity.class, 10000);
        OnScreen.type(fda.findViewById(R.id.reason), "Obsolete");
        OnScreen.click(fda.findViewById(R.id.button_validate));
        assertTrue(host.runUntil(() -> !names().contains("Lathe basics"), 10000));
        // The count drops by exactly one, so the delete removed only its own record.
        assertEquals(before - 1, names().size());
    }
}
