/*
 * Drives the how-to editor under Robolectric against a backend rule bound to the same AndroidHost,
 * and checks both the editor's in-memory how-to and the records the backend keeps. Helper methods
 * open the editor through home's list and the view's edit button, drag and act on steps in the
 * step strip, and add a device photo through the media picker. Each test chains these helpers,
 * then polls the host until the expected state appears. Several steps reuse EditorCreateTest
 * helpers. The host and server fields are rebuilt for each test.
 */
package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.picker.DetailActivity;
import com.elvovik.picker.PickerActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;
import stub.host.DeviceMediaStore;

/** A seeded how-to edited step by step; photos picked from the device; saved offline, then online. */
@RunWith(RobolectricTestRunner.class)
public class EditorStepsTest {

    /**
     * Declared before the rule so that it is already set when the rule's initializer passes it in;
     * swapping the two fields would hand the rule a null host.
     */
    private final AndroidHost host = new AndroidHost();

    /**
     * A JUnit rule wraps each test; tests that need other settings call restart with a lambda that
     * edits the seed and settings nodes.
     */
    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Opens the how-to from home's list, then the editor with its view's edit button. */
    private PeoplbrainEditorActivity openFromItsView(String name) {
        // Logs in through StartTest and returns the home activity that the row search below reads.
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        RecyclerView list = home.findViewById(R.id.listView);
        // Visits each adapter position in turn, scrolling it in so that a holder gets bound; the
        // loop stops once a click has taken the host off home, so a later matching row is not
        // clicked as well.
        for (int i = 0; i < list.getAdapter().getItemCount() && host.current() == home; i++) {
            list.scrollToPosition(i);
            // Lets layout finish after the scroll; before that, findViewHolderForAdapterPosition
            // can return null for the new position.
            host.runUntilQuiet(200, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && EditorCreateTest.containsText(row.itemView, name)) {
                OnScreen.click(row.itemView);
            }
        }
        // Waits until the edit button is both found and shown, so the click does not land on a
        // view that is inflated but not yet laid out; after 20 s without it, for instance when no
        // row matched, the assertion fails.
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.howto_modify) != null && host.current().findViewById(R.id.howto_modify).isShown(), 20000));
        host.runUntilQuiet(500, 5000);
        OnScreen.click(host.current().findViewById(R.id.howto_modify));
        PeoplbrainEditorActivity editor = host.waitFor(PeoplbrainEditorActivity.class, 20000);
        host.runUntilQuiet(500, 5000);
        return editor;
    }

    /**
     * Reads the English entry of each page's name map, in page order, from the editor's model; the
     * cast requires that value to be a String.
     */
    private static List<String> names(List<Page> pages) {
        List<String> names = new ArrayList<>();
        for (Page page : pages) {
            names.add((String) page.getName().get("en"));
        }
        return names;
    }

    /** The step names of the stand-in's latest revision of the how-to. */
    private List<String> serverNames(long id) {
        // Records are matched by id, and only the last element of revisions is read, so the names
        // reflect the latest save; if no record has the id, the list stays empty.
        List<String> names = new ArrayList<>();
        for (JsonNode howto : server.records("howtos")) {
            if (howto.path("id").asLong() == id) {
                JsonNode revisions = howto.path("revisions");
                revisions.get(revisions.size() - 1).path("content").path("pages").forEach(page -> names.add(page.path("name").path("en").asText()));
            }
        }
        return names;
    }

    /** Drags a step of the strip over the next one, as a finger does after the drag started. */
    private void dragOverNext(RecyclerView steps, int position) {
        // Looks for the ItemTouchHelper among the strip's decorations, because startDrag below has
        // to be called on it; if there are several, the last one found is used.
        ItemTouchHelper drag = null;
        for (int i = 0; i < steps.getItemDecorationCount(); i++) {
            if (steps.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                drag = (ItemTouchHelper) steps.getItemDecorationAt(i);
            }
        }
        View from = steps.findViewHolderForAdapterPosition(position).itemView;
        View next = steps.findViewHolderForAdapterPosition(position + 1).itemView;
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        // The finger moves to the next item's far edge, past its middle. For example, 100 px items
        // at left 0 and 100 give x = 50 and over = 50 + 100 - 0 + 50 = 200, the right edge of the
        // next item.
        float over = x + next.getLeft() - from.getLeft() + from.getWidth() / 2f;
        long time = SystemClock.uptimeMillis();
        // The down event comes before startDrag so that a finger is already on the view when the
        // drag starts; the helper measures the moves that follow from this point.
        steps.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        drag.startDrag(steps.getChildViewHolder(from));
        // The moves and the up event carry times 20 ms apart; the final ACTION_UP drops the step,
        // and the quiet wait lets the adapter settle the swap before the caller reads positions.
        steps.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, over, y, 0));
        steps.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, over, y, 0));
        steps.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, over, y, 0));
        host.runUntilQuiet(500, 5000);
    }

    /** Selects a step with a long press, taps the action bar's action and confirms it. */
    private void onSelectedStep(PeoplbrainEditorActivity editor, int position, int action) {
        RecyclerView steps = editor.findViewById(R.id.peoplbrain_editor_list_step_recycler_view);
        // An earlier action can re-lay out the strip, so the code waits for the holder at this
        // position to be bound before the long press.
        assertTrue(host.runUntil(() -> steps.findViewHolderForAdapterPosition(position) != null, 5000));
        steps.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        host.runUntilQuiet(300, 3000);
        OnScreen.tapMenu(editor, action);
        host.runUntilQuiet(300, 3000);
        // The cast requires the confirmation to be a platform android.app.AlertDialog; a click on
        // its positive button applies the action.
        OnScreen.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.runUntilQuiet(300, 3000);
    }

    /** Adds a photo step through the device's media picker, looking at the photo on the way. */
    private void pickDevicePhoto(PeoplbrainEditorActivity editor, File photo) {
        // The read permission is granted before the picker opens, so the picker can list the
        // device's media without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        EditorCreateTest.addStep(host, editor, R.string.peoplbrain_editor_picker_media_photo);
        PickerActivity picker = host.waitFor(PickerActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        RecyclerView grid = picker.findViewById(R.id.picker_recycler_view);
        // Position 0 has to be the file made by devicePhoto; the text check fails if the grid puts
        // other media first.
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(EditorCreateTest.containsText(row, photo.getName()));
        OnScreen.click(row.findViewById(R.id.button_detail));
        // Opens the photo's detail screen and backs out; the picker has to be on top again before
        // its row is clicked to select it.
        host.waitFor(DetailActivity.class, 10000).onBackPressed();
        host.waitFor(PickerActivity.class, 10000);
        OnScreen.click(row);
        // Validating the selection sends the chosen photo back to the editor, which the method
        // waits for.
        OnScreen.tapMenu(picker, R.id.picker_action_validate);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
    }

    /** A photo in the device's camera folder, known to its media store. */
    public static File devicePhoto() throws Exception {
        // Writes a real 64x48 PNG under the public DCIM folder, so the media store entry points at
        // a file that exists.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "valve.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the file with DeviceMediaStore as an image, so the picker's grid can find it.
        DeviceMediaStore.install().add(photo, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0);
        return photo;
    }

    /** The image element of the editor's current page, once the added media reached it. */
    private PageElement imageOfCurrentPage(PeoplbrainEditorActivity editor) {
        // Polls for up to 20 s: the elements may be null, then empty, before the added image
        // arrives, so each case is checked before get(0) and its type are read.
        assertTrue(host.runUntil(() -> editor.getCurrentPage().getElements() != null && !editor.getCurrentPage().getElements().isEmpty()
                && "image".equals(editor.getCurrentPage().getElements().get(0).getType()), 20000));
        return editor.getCurrentPage().getElements().get(0);
    }

    /**
     * Restarts the backend with gif and pdf set in its config, then checks that the editor loaded
     * how-to 1 with its GIF flag false and four steps.
     */
    @Test
    public void aSeededHowtoOpensInTheEditorFromItsView() throws Exception {
        // The server's config offers the how-to's GIF and PDF: the editor shows their switches, off.
        server.restart((seed, settings) -> ((ObjectNode) settings.get("config")).put("gif", "true").put("pdf", "true"));
        PeoplbrainEditorActivity editor = openFromItsView("Change a drill bit");
        assertEquals(Boolean.FALSE, editor.getHowto().getActiveGif());
        assertEquals(1L, editor.getHowto().getId().longValue());
        RecyclerView steps = editor.findViewById(R.id.peoplbrain_editor_list_step_recycler_view);
        assertEquals(4, steps.getAdapter().getItemCount());
        // Step labels put the 1-based number before the name, so position 1 reads "2." followed by
        // its name.
        assertTrue(EditorCreateTest.containsText(steps.findViewHolderForAdapterPosition(1).itemView, "2.Loosen the chuck"));
    }

    @Test
    public void stepsRenamedReorderedClonedAndDeletedAreSaved() throws Exception {
        // The rename applies to the step open in the editor's field list. The drag, the duplicate
        // and the delete then each change the strip. The expected list holds only if the duplicate
        // of position 0 lands last and the delete removes whatever is then at position 2.
        PeoplbrainEditorActivity editor = openFromItsView("Change a drill bit");
        RecyclerView fields = editor.findViewById(R.id.peoplbrain_editor_step_recycler_view);
        OnScreen.click(fields.findContainingItemView(EditorCreateTest.withText(fields, editor.getString(R.string.peoplbrain_editor_step_page_name))));
        EditorCreateTest.typeAndConfirm(host, "Unplug it first");
        dragOverNext(editor.findViewById(R.id.peoplbrain_editor_list_step_recycler_view), 0);
        onSelectedStep(editor, 0, R.id.peoplbrain_editor_action_duplicate);
        onSelectedStep(editor, 2, R.id.peoplbrain_editor_action_delete);
        List<String> expected = Arrays.asList("Loosen the chuck", "Unplug it first", "Insert the new bit", "Loosen the chuck");
        assertEquals(expected, names(editor.getHowto().getPages()));

        // Saving sends the edited how-to, and serverNames reads the newest revision, so the
        // backend has to return the same order the editor holds.
        EditorCreateTest.save(host, editor);
        assertEquals(expected, serverNames(1));
    }

    @Test
    public void aSwitchToggledOnAStepIsNotWrittenToTheNextStepSelected() {
        PeoplbrainEditorActivity editor = openFromItsView("Machine safety check");
        RecyclerView steps = editor.findViewById(R.id.peoplbrain_editor_list_step_recycler_view);
        OnScreen.click(steps.findViewHolderForAdapterPosition(1).itemView);
        host.runUntilQuiet(500, 5000);
        RecyclerView fields = editor.findViewById(R.id.peoplbrain_editor_step_recycler_view);
        // withText finds the label's view, and findContainingItemView climbs to its row, where the
        // switch lives.
        View limit = fields.findContainingItemView(EditorCreateTest.withText(fields, editor.getString(R.string.peoplbrain_editor_step_limit_answers)));
        OnScreen.click(limit.findViewById(R.id.peoplbrain_editor_form_field_switch));
        host.runUntilQuiet(300, 3000);
        // Selecting another step is the moment the open step's fields are written back, so this is
        // where the flag could leak across steps.
        OnScreen.click(steps.findViewHolderForAdapterPosition(2).itemView);
        host.runUntilQuiet(500, 5000);
        assertEquals(Boolean.TRUE, editor.getHowto().getPages().get(1).getLimitedAnswers());
        // assertNull rather than assertFalse: the next step never had the flag set, so even a
        // written false would fail the test.
        assertNull(editor.getHowto().getPages().get(2).getLimitedAnswers());
    }

    @Test
    public void aPhotoPickedFromTheDeviceBecomesTheStepsImage() throws Exception {
        File photo = devicePhoto();
        // Counts the media records before the pick; exactly one more afterwards shows that the
        // photo reached the backend.
        int seeded = server.records("media").size();
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        pickDevicePhoto(editor, photo);
        // The return value is unused; the call asserts that the current page received an image
        // element.
        imageOfCurrentPage(editor);
        assertTrue(host.runUntil(() -> server.records("media").size() == seeded + 1, 20000));
    }

    @Test
    public void aHowtoSavedOfflineIsUploadedOnTheNextSaveOnline() throws Exception {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        int howtos = server.records("howtos").size();
        ConnectivityManager network = editor.getSystemService(ConnectivityManager.class);
        // Keeps the live network info so it can be restored later; setting it to null makes the
        // app see no connection.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        EditorCreateTest.addStep(host, editor, R.string.peoplbrain_editor_picker_media_text_page);
        EditorCreateTest.typeAndConfirm(host, "<p>Close the valve</p>");
        EditorCreateTest.save(host, editor);
        // An offline save keeps a negative local id and sends nothing, so the backend's how-to
        // count stays the same.
        assertTrue(editor.getHowto().getId() < 0);
        assertEquals(howtos, server.records("howtos").size());

        shadowOf(network).setActiveNetworkInfo(online);
        EditorCreateTest.save(host, editor);
        // After the network is restored, a second save uploads the draft: the id turns positive
        // once the backend assigns one, and one more record appears.
        assertTrue(host.runUntil(() -> editor.getHowto().getId() > 0, 20000));
        assertEquals(howtos + 1, server.records("howtos").size());
    }
}
