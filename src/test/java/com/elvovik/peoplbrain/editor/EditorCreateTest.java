package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditWYSIWYGActivity;
import com.elvovik.peoplbrain.editor.libraries.save.SaveActivity;
import com.elvovik.peoplbrain.editor.libraries.save.SyncEditorOffline;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink.WebLinkActivity;
import com.elvovik.picker.PickerActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;
import stub.host.DeviceMediaStore;

/**
 * A creator starts a new how-to from home's create button, adds a text step and saves it.
 * The editor's tutorial is shown on the first opening of the editor, not again, and the
 * Information tab's on its first opening.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCreateTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Opens the editor on a new draft from home's create button. */
    static PeoplbrainEditorActivity openNewDraft(AndroidHost host) {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        OnScreen.click(home.findViewById(R.id.fab_add_new_guide));
        PeoplbrainEditorActivity editor = host.waitFor(PeoplbrainEditorActivity.class, 20000);
        host.runUntilQuiet(500, 5000);
        return editor;
    }

    /** Adds a step with the step list's add button and picks the media card with the given label. */
    static void addStep(AndroidHost host, PeoplbrainEditorActivity editor, int cardLabel) {
        OnScreen.click(editor.findViewById(R.id.peoplbrain_editor_form_field_button_add));
        host.runUntilQuiet(300, 3000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView cards = sheet.findViewById(R.id.peoplbrain_editor_picker_recycler_view);
        String label = editor.getString(cardLabel);
        // The sheet lays its cards out a few frames after it shows.
        host.runUntil(() -> cards.getChildCount() > 0, 5000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (containsText(cards.getChildAt(i), label)) {
                OnScreen.click(cards.getChildAt(i));
                host.runUntilQuiet(300, 5000);
                return;
            }
        }
        throw new AssertionError("No card " + label);
    }

    static boolean containsText(View view, String text) {
        return withText(view, text) != null;
    }

    /** The shown text view under the given view that reads the text, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves with the editor's save button and runs the save screen until the editor is back on top. */
    static void save(AndroidHost host, PeoplbrainEditorActivity editor) {
        OnScreen.tapMenu(editor, R.id.peoplbrain_editor_action_save);
        host.waitFor(SaveActivity.class, 10000);
        host.waitFor(PeoplbrainEditorActivity.class, 30000);
        host.runUntilQuiet(500, 10000);
    }

    /** Types into the rich text editor (its page reports the text back as the web view would) and confirms. */
    static void typeAndConfirm(AndroidHost host, String html) throws Exception {
        PopupEditWYSIWYGActivity popup = host.waitFor(PopupEditWYSIWYGActivity.class, 10000);
        android.webkit.WebView rich = popup.findViewById(R.id.peoplbrain_editor_form_input);
        shadowOf(rich).getWebViewClient().shouldOverrideUrlLoading(rich, "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20"));
        OnScreen.tapMenu(popup, R.id.peoplbrain_editor_action_update);
        host.runUntilQuiet(300, 5000);
    }

    @Test
    public void newHowtoWithATextStepIsSavedAtTheServer() throws Exception {
        PeoplbrainEditorActivity editor = openNewDraft(host);
        assertTrue(editor.getHowto().getId() < 0);
        addStep(host, editor, R.string.peoplbrain_editor_picker_media_text_page);
        typeAndConfirm(host, "<p>Close the valve</p>");
        assertEquals(host.current(), editor);
        assertEquals(2, editor.getHowto().getPages().size());

        save(host, editor);
        assertTrue(host.runUntil(() -> editor.getHowto().getId() > 0, 20000));
    }

    @Test
    public void aWebLinkStepHoldsTheLinkTheServerLookedUp() {
        PeoplbrainEditorActivity editor = openNewDraft(host);
        addStep(host, editor, R.string.peoplbrain_editor_picker_media_web_link);
        WebLinkActivity links = host.waitFor(WebLinkActivity.class, 10000);
        OnScreen.type(links.findViewById(R.id.editText), "https://example.test/manual");
        OnScreen.click(links.findViewById(R.id.find));

        host.waitFor(PeoplbrainEditorActivity.class, 20000);
        assertTrue(host.runUntil(() -> editor.getHowto().getPages().size() == 2, 10000));
        assertTrue(editor.getHowto().getPages().get(1).getElements().stream()
                .anyMatch(element -> "https://example.test/manual".equals(element.getUrl().getSimpleValue())));
        // The link is kept as the server gave it, with no upload: the tasks table holds no failed task.
        host.runUntilQuiet(1000, 10000);
        try (Cursor failed = SyncEditorOffline.getInstance().getDatabase().getReadableDatabase()
                .rawQuery("SELECT _id FROM tasks WHERE started_at IS NOT NULL AND completed_at IS NULL", null)) {
            assertEquals(0, failed.getCount());
        }
    }

    @Test
    public void aVideoPickedFromTheDeviceBecomesAVideoStep() throws Exception {
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pump.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        DeviceMediaStore.install().addVideo(video, 640, 360, 12000);
        server.restart((seed, settings) -> ((ObjectNode) settings.get("config")).put("videos", "true"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PeoplbrainEditorActivity editor = openNewDraft(host);
        addStep(host, editor, R.string.peoplbrain_editor_picker_media_video);
        PickerActivity picker = host.waitFor(PickerActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        RecyclerView grid = picker.findViewById(R.id.picker_recycler_view);
        OnScreen.click(grid.findViewHolderForAdapterPosition(0).itemView);
        OnScreen.tapMenu(picker, R.id.picker_action_validate);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        // the step is made once the video's size is read (no step without it), then its video is uploaded
        assertTrue(host.runUntil(() -> editor.getHowto().getPages().size() == 2, 20000));
        assertTrue(host.runUntil(() -> server.records("media").stream().anyMatch(m -> "video/mp4".equals(m.path("mime").asText()) && m.path("size").asInt() == 12), 20000));
        host.runUntilQuiet(500, 5000);
        assertEquals("video", editor.getHowto().getPages().get(1).getElements().get(0).getType());
    }

    /** The tutorial overlay shown over the activity's content, or null. */
    static ShowcaseView showCase(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ShowcaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTutorialIsShownOnTheFirstOpeningOnly() {
        PeoplbrainEditorActivity editor = openNewDraft(host);
        ShowcaseView tour = showCase(editor);
        assertNotNull(tour);
        assertTrue(containsText(tour, editor.getString(R.string.peoplbrain_showcase_next)));

        // The Information tab's own tour starts once its tab has slid in; the user goes through its five steps to its end.
        OnScreen.click(((TabLayout) editor.findViewById(R.id.peoplbrain_editor_activity_tabs)).getTabAt(1).view);
        List<ShowcaseView> seen = new ArrayList<>(List.of(tour));
        for (int step = 1; step <= 5; step++) {
            assertTrue("step " + step, host.runUntil(() -> showCase(editor) != null && !seen.contains(showCase(editor)), 10000));
            ShowcaseView shown = showCase(editor);
            seen.add(shown);
            assertTrue(containsText(shown, editor.getString(step < 5 ? R.string.peoplbrain_showcase_next : R.string.peoplbrain_showcase_end)));
            OnScreen.click(shown.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button));
        }

        editor.onBackPressed();
        HomeActivity home = host.waitFor(HomeActivity.class, 10000);
        OnScreen.click(home.findViewById(R.id.fab_add_new_guide));
        PeoplbrainEditorActivity again = host.waitFor(PeoplbrainEditorActivity.class, 20000);
        host.runUntilQuiet(500, 5000);
        assertTrue(again != editor);
        assertNull(showCase(again));
    }
}
