/*
 * Drives the editor's Information tab, its advanced page, the language screen and the translate
 * screen through user-like taps against the BackendStandIn rule, then checks either the edited
 * how-to or the record the server stored after a save. The private helpers share one pattern.
 * selectTab, clickRow and choose each act, then run the host so the next screen or dialog has
 * settled. row scrolls a RecyclerView one adapter position at a time, because only laid-out
 * positions have view holders. translateTo strings these helpers together: it picks the language,
 * waits for the translate screen to finish, then waits for the caller's screen to return.
 */
package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditInputTextActivity;
import com.elvovik.peoplbrain.editor.libraries.languages.LanguageActivity;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.SingleMetadataActivity;
import com.elvovik.peoplbrain.editor.libraries.tag.TagActivity;
import com.elvovik.peoplbrain.editor.libraries.translate.TranslateActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;

/**
 * A new how-to: its information, metadata, tags and options saved at the server, its
 * languages, and translations by the stand-in's translation engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorInfoTest {

    /**
     * Field initialisers run in textual order, so host exists before the server rule below is
     * built on it.
     */
    private final AndroidHost host = new AndroidHost();

    /**
     * Tests that need other server settings call restart on this rule before opening any screen,
     * as the min-score test does.
     */
    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Taps the tab at the position of a tab bar, as a user does, and lets its page slide in. */
    private void selectTab(Activity activity, int tabsId, int position) {
        // Clicking the tab's own view fires the same listeners a touch would; an out-of-range
        // position makes getTabAt return null and fails on .view.
        OnScreen.click(((TabLayout) activity.findViewById(tabsId)).getTabAt(position).view);
        host.runUntilQuiet(300, 3000);
    }

    /** Clicks the row of a list under the root view whose texts include the given one, scrolled to as a user does. */
    private void clickRow(View root, int listId, String text) {
        // row throws AssertionError when nothing matches, so a missing label fails here before any
        // click.
        OnScreen.click(row(root, listId, text));
        host.runUntilQuiet(300, 5000);
    }

    /** The row of a list under the root view whose texts include the given one, scrolled to. */
    private View row(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        // Positions are tried in adapter order and the first match wins, so a label shared by two
        // rows picks the upper one.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Scrolling first is needed because findViewHolderForAdapterPosition returns null for
            // positions that are not laid out.
            list.scrollToPosition(position);
            // The scroll only takes effect after a layout pass, so the host runs before the holder
            // is looked up.
            host.runUntilQuiet(100, 2000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            // hasText matches any text that contains the label, ignoring case, so "Workshop" also
            // matches a row reading "Workshop A".
            if (row != null && hasText(row.itemView, text)) {
                return row.itemView;
            }
        }
        // Reached only after every adapter position has been scrolled to and checked.
        throw new AssertionError("No row " + text);
    }

    private static boolean hasText(View row, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT searches the row and all of its descendants and matches on
        // containment, ignoring case, not on equality.
        row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Clicks the entries with the given labels in the list of the latest dialog. */
    private void choose(String... labels) {
        // Takes the most recent dialog, so this must follow the click that opened the list dialog;
        // the cast fails if that dialog is not an AlertDialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Labels are compared exactly with each entry's toString, and every matching entry is
            // clicked, so several labels select several entries.
            if (Arrays.asList(labels).contains(list.getAdapter().getItem(i).toString())) {
                // performItemClick goes through the list's item click listener as a tap would,
                // with both the position and the id set to i.
                list.performItemClick(list, i, i);
            }
        }
        // Runs once after all the clicks, not after each one.
        host.runUntilQuiet(300, 3000);
    }

    /** Searches a tag at the stand-in and picks the suggestion with the given name. */
    private void addTag(TagActivity tags, String query, String name) {
        ((SearchView) tags.findViewById(R.id.search_view)).setQuery(query, true);
        // Only the last laid-out suggestion is checked, e.g. after "maint" the wait ends once the
        // final row contains "maintenance".
        assertTrue(host.runUntil(() -> {
            RecyclerView list = tags.findViewById(R.id.recycler_tag);
            return list.getChildCount() > 0 && hasText(list.getChildAt(list.getChildCount() - 1), name);
        }, 10000));
        // The decor view is passed so that row can find the tag list inside the tag screen's
        // window.
        clickRow(tags.getWindow().getDecorView(), R.id.recycler_tag, name);
    }

    /** Picks the target language, asks for the translation and waits for the stand-in's answer. */
    private void translateTo(TranslateActivity translate, String language, Class<? extends Activity> back) {
        // The language pickers show once the languages have come.
        assertTrue(host.runUntil(() -> translate.findViewById(R.id.button_destination_layout).isShown(), 20000));
        // Opens the target-language picker only after the wait above has seen it shown.
        OnScreen.click(translate.findViewById(R.id.button_destination_layout));
        host.runUntilQuiet(300, 3000);
        // choose selects the language by its exact label; the dialog's negative button then closes
        // it.
        choose(language);
        OnScreen.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // Asks for the translation; success is detected by the translate screen finishing, within
        // 90 seconds.
        OnScreen.click(translate.findViewById(R.id.btn_translate));
        assertTrue(host.runUntil(translate::isFinishing, 90000));
        // back names the screen that opened the translate screen: the field popup or the editor.
        host.waitFor(back, 10000);
        host.runUntilQuiet(300, 3000);
    }

    /**
     * Sets the category, the difficulty and a metadata value on the information list, and the tags
     * and the comments switch on the advanced page, then saves and compares the stored record
     * field by field.
     */
    @Test
    public void informationMetadataAndTagsAreSavedAtTheServer() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        View page = editor.getWindow().getDecorView();
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 1);

        // The row label comes from the string resource, so the lookup follows the shown text in
        // any locale.
        clickRow(page, R.id.peoplbrain_editor_info_recycler, editor.getString(R.string.peoplbrain_editor_info_guide_category));
        choose("Safety");
        clickRow(page, R.id.peoplbrain_editor_info_recycler, editor.getString(R.string.peoplbrain_editor_info_guide_difficulty));
        choose("Hard");
        // This matches the metadata field's row by containment and opens the single-value picker.
        clickRow(page, R.id.peoplbrain_editor_info_recycler, "Workshop");
        SingleMetadataActivity picker = host.waitFor(SingleMetadataActivity.class, 10000);
        // The picker's list fills later; clicking before it has items would make row throw at
        // once.
        assertTrue(host.runUntil(() -> ((RecyclerView) picker.findViewById(R.id.base_picker_activity_listview)).getAdapter().getItemCount() > 0, 10000));
        clickRow(picker.getWindow().getDecorView(), R.id.base_picker_activity_listview, "Workshop A");
        OnScreen.click(picker.findViewById(R.id.button_validate));
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);

        // The advanced page shares its list's id with the step list: it is looked up in its pager.
        selectTab(editor, R.id.peoplbrain_editor_info_tabs, 1);
        View advanced = editor.findViewById(R.id.peoplbrain_editor_info_viewpager);
        // The tags row label comes from the string resource as well.
        clickRow(advanced, R.id.peoplbrain_editor_step_recycler_view, editor.getString(R.string.peoplbrain_editor_tags));
        TagActivity tags = host.waitFor(TagActivity.class, 10000);
        // Each tag is searched and picked separately, and the row later shows them in the order
        // they were picked.
        addTag(tags, "maint", "maintenance");
        addTag(tags, "pump", "pump");
        OnScreen.tapMenu(tags, R.id.action_validate);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        // Both tags show in one row, joined by a comma and a space.
        assertTrue(hasText(advanced, "maintenance, pump"));
        // Clicks the switch inside the comments row; the saved record below is expected to hold
        // active_comments false.
        OnScreen.click(row(advanced, R.id.peoplbrain_editor_step_recycler_view, editor.getString(R.string.peoplbrain_editor_advanced_comments))
                .findViewById(R.id.peoplbrain_editor_form_field_switch));
        host.runUntilQuiet(300, 3000);

        EditorCreateTest.save(host, editor);
        // A new draft starts with a negative id, and the id turns positive once the server has
        // stored the how-to.
        assertTrue(host.runUntil(() -> editor.getHowto().getId() > 0, 20000));
        // get throws NoSuchElementException when no record has the editor's id, which fails the
        // test.
        ObjectNode saved = server.records("howtos").stream().filter(h -> h.path("id").asLong() == editor.getHowto().getId()).findFirst().get();
        // The test expects "Safety" to be stored as category 2 and "Hard" as difficulty 3.
        assertEquals(2, saved.path("category_id").asInt());
        assertEquals(3, saved.path("difficulty_id").asInt());
        // The JSON text is compared, so the tags must be in the picked order.
        assertEquals("[\"maintenance\",\"pump\"]", saved.path("tags").toString());
        // asBoolean(true) reads a missing flag as true, so this only passes when active_comments
        // is present and false.
        assertFalse(saved.path("options").path("active_comments").asBoolean(true));
        // Reads the content of the last entry in the revisions array.
        ObjectNode content = (ObjectNode) saved.path("revisions").get(saved.path("revisions").size() - 1).path("content");
        // 201 is the local id the test expects for "Workshop A".
        assertEquals(201, content.path("metadata").get(0).path("local_id").asInt());
    }

    /**
     * Filters the metadata picker with a query that starts with a capital letter, and checks that
     * the picked value still lands on the how-to.
     */
    @Test
    public void aMetadataSearchedWithACapitalLetterIsPicked() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 1);
        clickRow(editor.getWindow().getDecorView(), R.id.peoplbrain_editor_info_recycler, "Workshop");
        SingleMetadataActivity picker = host.waitFor(SingleMetadataActivity.class, 10000);
        assertTrue(host.runUntil(() -> ((RecyclerView) picker.findViewById(R.id.base_picker_activity_listview)).getAdapter().getItemCount() > 0, 10000));
        ((SearchView) picker.findViewById(R.id.search_view)).setQuery("Workshop", false);
        // The query is set without submitting, so only the filtering that follows a text change
        // has run before the row is sought.
        host.runUntilQuiet(300, 3000);
        clickRow(picker.getWindow().getDecorView(), R.id.base_picker_activity_listview, "Workshop A");
        OnScreen.click(picker.findViewById(R.id.button_validate));
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        // Long.valueOf makes both sides boxed Longs, so equals compares them by value.
        assertEquals(Long.valueOf(201), editor.getHowto().getMetadata().get(0).getLocalId());
    }

    /**
     * Types "Oil" and confirms, then reopens the field, shrinks it to empty one value at a time,
     * and checks both the shown row and the saved revision.
     */
    @Test
    public void aDescriptionDeletedKeyByKeyIsSavedEmpty() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        View page = editor.getWindow().getDecorView();
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 1);
        String description = editor.getString(R.string.peoplbrain_editor_info_guide_description);
        clickRow(page, R.id.peoplbrain_editor_info_recycler, description);
        PopupEditInputTextActivity popup = host.waitFor(PopupEditInputTextActivity.class, 10000);
        OnScreen.type(popup.findViewById(R.id.peoplbrain_editor_form_input), "Oil");
        OnScreen.tapMenu(popup, R.id.peoplbrain_editor_action_update);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);

        clickRow(page, R.id.peoplbrain_editor_info_recycler, description);
        PopupEditInputTextActivity again = host.waitFor(PopupEditInputTextActivity.class, 10000);
        // The values are the text left after each deletion, ending with the empty string.
        for (String left : new String[]{"Oi", "O", ""}) {
            OnScreen.type(again.findViewById(R.id.peoplbrain_editor_form_input), left);
        }
        OnScreen.tapMenu(again, R.id.peoplbrain_editor_action_update);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        // The row must now show an empty value, not the last non-empty one.
        assertEquals("", ((TextView) row(page, R.id.peoplbrain_editor_info_recycler, description)
                .findViewById(R.id.peoplbrain_editor_form_field_viewholder_text)).getText().toString());

        EditorCreateTest.save(host, editor);
        assertTrue(host.runUntil(() -> editor.getHowto().getId() > 0, 20000));
        ObjectNode saved = server.records("howtos").stream().filter(h -> h.path("id").asLong() == editor.getHowto().getId()).findFirst().get();
        ObjectNode content = (ObjectNode) saved.path("revisions").get(saved.path("revisions").size() - 1).path("content");
        // asText("absent") gives "absent" only when the key is missing, so this tells a missing
        // description apart from an empty one.
        assertEquals("", content.path("description").path("en").asText("absent"));
    }

    @Test
    public void languagesAreAddedAndRemoved() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        OnScreen.tapMenu(editor, R.id.peoplbrain_editor_action_languages);
        LanguageActivity languages = host.waitFor(LanguageActivity.class, 10000);

        // Tab 1 of the language screen lists the languages not yet on the how-to.
        selectTab(languages, R.id.peoplbrain_editor_translate_activity_tabs, 1);
        ListView available = languages.findViewById(R.id.language_list_available);
        // Every available entry is clicked, so all of them are selected before the add button is
        // pressed.
        for (int i = 0; i < available.getCount(); i++) {
            available.performItemClick(available, i, i);
        }
        OnScreen.click(languages.findViewById(R.id.btn_add_language));
        host.runUntilQuiet(300, 3000);
        // List equality checks order as well as content: en first, then fr and de.
        assertEquals(Arrays.asList("en", "fr", "de"), languages.getHowto().getLangs());

        ListView added = languages.findViewById(R.id.language_list);
        for (int i = 0; i < added.getCount(); i++) {
            // getItem is compared with equals, so the adapter must hold the display name "German".
            if ("German".equals(added.getAdapter().getItem(i))) {
                // getChildAt takes an index among laid-out children, so the adapter position is
                // offset by the first visible position.
                OnScreen.click(added.getChildAt(i - added.getFirstVisiblePosition()).findViewById(R.id.icon_delete));
            }
        }
        host.runUntilQuiet(300, 3000);
        // Deleting asks for confirmation in a dialog, and its positive button confirms.
        OnScreen.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.runUntilQuiet(300, 3000);
        OnScreen.tapMenu(languages, R.id.peoplbrain_share_activity_close_button);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        // The removal must reach the editor's how-to after the language screen closes.
        assertEquals(Arrays.asList("en", "fr"), editor.getHowto().getLangs());
    }

    /**
     * Translates the name field to French from its popup, then the whole how-to to German from the
     * editor, and checks the translated names and langs.
     */
    @Test
    public void aFieldAndTheWholeHowtoAreTranslated() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 1);
        clickRow(editor.getWindow().getDecorView(), R.id.peoplbrain_editor_info_recycler, editor.getString(R.string.peoplbrain_editor_info_guide_name));
        PopupEditInputTextActivity popup = host.waitFor(PopupEditInputTextActivity.class, 10000);
        OnScreen.type(popup.findViewById(R.id.peoplbrain_editor_form_input), "Change the drill bit");
        // The popup's own translate action leads back to the popup, so translateTo is given its
        // class.
        OnScreen.tapMenu(popup, R.id.peoplbrain_editor_action_translate_2);
        translateTo(host.waitFor(TranslateActivity.class, 10000), "French", PopupEditInputTextActivity.class);
        OnScreen.tapMenu(popup, R.id.peoplbrain_editor_action_update);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        // The expected text is the exact French name the server returns for the typed one.
        assertEquals("changer le perceuse foret", editor.getHowto().getName().get("fr"));

        // The editor's translate action covers the whole how-to and returns to the editor.
        OnScreen.tapMenu(editor, R.id.peoplbrain_editor_action_translate);
        translateTo(host.waitFor(TranslateActivity.class, 10000), "German", PeoplbrainEditorActivity.class);
        assertEquals("wechseln the Bohrmaschine Bohrer", editor.getHowto().getName().get("de"));
        // Translating into German also adds "de" to the how-to's languages.
        assertTrue(editor.getHowto().getLangs().contains("de"));
    }

    /**
     * Opens a published guide, turns it into a form only in the server's records, reviews it, and
     * checks that the min score row then appears on the advanced page.
     */
    @Test
    public void aGuideThatBecomesAFormOffersItsMinScore() throws Exception {
        // Restarting before any screen opens means the session starts with min_score and
        // show_results set.
        server.restart((seed, settings) -> ((ObjectNode) settings.get("config")).put("min_score", "true").put("show_results", "true"));
        PeoplbrainEditorActivity editor = EditorPublishTest.openInEditor(host, "Change a drill bit");
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 1);
        selectTab(editor, R.id.peoplbrain_editor_info_tabs, 1);
        View advanced = editor.findViewById(R.id.peoplbrain_editor_info_viewpager);
        // While the guide is not a form, the min score row is absent.
        assertFalse(hasText(advanced, editor.getString(R.string.peoplbrain_editor_advanced_min_score)));
        // Meanwhile the guide is made a form at the server; the published guide comes back as one.
        server.records("howtos").stream().filter(h -> h.path("id").asLong() == 1).forEach(h -> ((ObjectNode) h.path("options")).put("is_form", true));
        // Tab 2 of the editor holds the publish steps.
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 2);
        // Fills the version note for en in the publish log before pressing review.
        editor.getPublishLogNewVersion().put("en", "Now a form");
        OnScreen.click(editor.findViewById(R.id.review_editable_draft).findViewById(R.id.button_positive));
        // The review step is done once the edited how-to reports the "reviewed" status.
        assertTrue(host.runUntil(() -> "reviewed".equals(editor.getHowto().getPublicationStatus()), 20000));
        host.waitFor(PeoplbrainEditorActivity.class, 20000);
        host.runUntilQuiet(500, 10000);
        // The how-to the editor holds after review carries the form flag set at the server.
        assertTrue(editor.getHowto().getIsForm());
        selectTab(editor, R.id.peoplbrain_editor_activity_tabs, 1);
        // row scrolls the advanced list to the min score row, and OnScreen.shown checks that it is
        // displayed.
        OnScreen.shown(row(advanced, R.id.peoplbrain_editor_step_recycler_view, editor.getString(R.string.peoplbrain_editor_advanced_min_score)));
    }
}
