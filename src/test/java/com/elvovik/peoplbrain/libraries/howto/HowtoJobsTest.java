/*
 * Robolectric tests that drive the how-to screens end to end: each test logs in through StartTest,
 * acts on views through OnScreen, and runs the app with host.runUntil or host.runUntilQuiet before
 * asserting on what the page shows or on the records the server rule holds. page() reads the
 * active page from the MainActivity on top, texts() gathers the visible texts under a view, and
 * listed() pulls how-to names from the list adapter. assertListShows and assertViewing poll these
 * until their condition holds, let pending work settle, then assert once more so that a failure
 * message prints what was actually on screen.
 */
package com.elvovik.peoplbrain.libraries.howto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.search.HowtoSearchFilter;
import com.elvovik.peoplbrain.libraries.howto.search.LinearSpinner;
import com.elvovik.peoplbrain.libraries.howto.view.HowtoViewFragmentDetail;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.SearchHowtoNavigation;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.libraries.qrcode.ScannerActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;

/** The how-to jobs from alice's home list against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HowtoJobsTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own host and
     * nothing carries over between tests.
     */
    private final AndroidHost host = new AndroidHost();

    /**
     * Field initializers run in declaration order, so host is already set when this rule is built
     * from it; moving this field above host would hand the rule a null.
     */
    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** The texts the shown views under the given one hold, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view contributes nothing, and neither does anything beneath it,
        // because the recursion stops here; a null child gives an empty list instead of throwing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // TextView is tested before ViewGroup, so any TextView subclass, such as a button, counts
        // as one text. The walk is depth first: a row holding a title and then a layout with texts
        // "a" and "b" yields [title, a, b].
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The view of the page the main activity on top shows. */
    private View page() {
        // The cast throws if another activity is on top, so polling callers check instanceof
        // MainActivity before calling this. The result is null until the page has created its
        // view.
        MainActivity main = (MainActivity) host.current();
        return main.getNavigationManager().getActivePage().getView();
    }

    /** The names of the how-tos the list of the page on top holds. */
    private List<String> listed() {
        List<String> names = new ArrayList<>();
        // page() is read twice here, and either call may still return null while the page is being
        // built.
        RecyclerView list = page() != null ? page().findViewById(R.id.listView) : null;
        // All three checks let this run while the list is still loading; if any of them fails, the
        // result is an empty list rather than an exception.
        if (list != null && list.getAdapter() instanceof PeoplbrainListAdapter && ((PeoplbrainListAdapter) list.getAdapter()).getItems() != null) {
            // Only HowTo entries are kept, so an index into this list need not equal the adapter
            // position of the same item.
            for (Object item : ((PeoplbrainListAdapter) list.getAdapter()).getItems().getResult()) {
                if (item instanceof HowTo) {
                    // Names are read in the "en" locale, the language of the names the tests
                    // compare against.
                    names.add(((HowTo) item).getLocaleName("en"));
                }
            }
        }
        return names;
    }

    /** Runs the app until the page on top is the view of the how-to, and says so. */
    private void assertViewing(String name) {
        // Both the sub-info title and its text must match before the polling stops, so a how-to
        // page still showing an earlier title keeps the loop running.
        host.runUntil(() -> host.current() instanceof MainActivity && page() != null && page().findViewById(R.id.howto_title_sub_info) != null
                && name.equals(((TextView) page().findViewById(R.id.howto_title_sub_info)).getText().toString()), 20000);
        // After the condition holds, the app runs until it is quiet, so late layout passes have
        // finished before the final check.
        host.runUntilQuiet(300, 5000);
        // The like button must also be present, which tells the how-to view apart from another
        // page that merely shows the same name.
        assertTrue("not viewing " + name + ": " + texts(page()), texts(page()).contains(name) && page().findViewById(R.id.howto_like) != null);
    }

    /** Runs the app until the list of the page on top holds the how-to (or not), and says so. */
    private void assertListShows(String name, boolean shown) {
        // Comparing contains() with shown lets one loop wait either for the name to appear or for
        // it to disappear.
        host.runUntil(() -> host.current() instanceof MainActivity && page() != null && listed().contains(name) == shown, 20000);
        host.runUntilQuiet(300, 5000);
        // The failure message reads, for example, "missing Lathe basics in [...]" or "unexpected
        // Lathe basics in [...]", followed by the names actually listed.
        assertTrue((shown ? "missing " : "unexpected ") + name + " in " + listed(), listed().contains(name) == shown);
    }

    /** Scrolls the list of the page to the how-to and taps it. */
    private void tapListItem(String name) {
        // listItem has already waited for the name to be listed and scrolled its row into view, so
        // the click lands on a laid-out row.
        OnScreen.click(listItem(name));
        host.runUntilQuiet(500, 10000);
    }

    /** Scrolls the list of the page to the how-to and gives its row. */
    private View listItem(String name) {
        // Waiting first ensures the adapter holds the item before the scrolling starts.
        assertListShows(name, true);
        RecyclerView list = page().findViewById(R.id.listView);
        // This index is used only in the error message, because listed() skips non-HowTo entries
        // and its index can differ from the adapter position.
        int position = listed().indexOf(name);
        // Each adapter position is scrolled into view in turn and its row is matched by text,
        // which avoids relying on the listed() index.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.runUntilQuiet(200, 2000);
            // The holder is null for any position that is not laid out, even after scrolling to
            // it.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(name)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no list item " + name + " at " + position);
    }

    private void drawer(int item) {
        StartTest.tapDrawer(host, item);
    }

    private static Menu toolbarMenu(Activity activity) {
        // This expects the activity's layout to contain a Toolbar with the id toolbar; the search
        // and filter items are read from its menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Types the query in the toolbar's search field of the screen and presses the keyboard's search key. */
    public static void searchWithTheKeyboard(Activity screen, String query) {
        // The search item's action view is the SearchView itself, and its text field is found
        // through the appcompat id of that widget's inner field.
        SearchView search = (SearchView) toolbarMenu(screen).findItem(R.id.action_search).getActionView();
        SearchView.SearchAutoComplete text = search.findViewById(androidx.appcompat.R.id.search_src_text);
        OnScreen.type(text, query);
        // Sending IME_ACTION_SEARCH to the field does what the keyboard's search key does, which
        // submits the typed query.
        OnScreen.shown(text).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFromHomeThenPickARecentQueryAmongTheSuggestions() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        // Tapping the home screen's search action is what brings up the searchable page that holds
        // the toolbar search field.
        OnScreen.click(home.findViewById(R.id.action_search));
        // The keyboard's search key opens the results page, which stays.
        searchWithTheKeyboard(host.current(), "drill");
        assertListShows("Change a drill bit", true);
        assertListShows("Assemble the guard", false);
        // The active page must be the search-results page, not home, after the query is submitted.
        assertTrue(((MainActivity) host.current()).getNavigationManager().getActivePage() instanceof SearchHowtoNavigation);
        // No match: the results page says so.
        searchWithTheKeyboard(host.current(), "zzz");
        host.runUntil(() -> host.current() instanceof MainActivity && page() != null && texts(page()).contains("No result"), 20000);
        host.runUntilQuiet(300, 5000);
        // The list view's only visible text is the empty-state message, which shows that no result
        // rows are on screen.
        assertEquals(List.of("No result"), texts(page().findViewById(R.id.listView)));
        // A recent query among the suggestions.
        SearchView search = (SearchView) toolbarMenu(host.current()).findItem(R.id.action_search).getActionView();
        SearchView.SearchAutoComplete text = search.findViewById(androidx.appcompat.R.id.search_src_text);
        OnScreen.type(text, "dri");
        List<String> suggestions = new ArrayList<>();
        // The suggestions adapter swaps in new cursors as results arrive, so the cursor is read
        // again on each poll and the list is cleared first so that it reflects only the latest
        // cursor.
        host.runUntil(() -> {
            Cursor cursor = search.getSuggestionsAdapter().getCursor();
            suggestions.clear();
            // The loop ends at the first position the cursor cannot move to, or right away if the
            // cursor is null or closed.
            for (int i = 0; cursor != null && !cursor.isClosed() && cursor.moveToPosition(i); i++) {
                suggestions.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            }
            // Both a recent query and a how-to name must be present, so the suggestions mix both
            // kinds of entry.
            return suggestions.contains("drill") && suggestions.contains("Change a drill bit");
        }, 20000);
        assertTrue("recent query and how-to in " + suggestions, suggestions.contains("drill") && suggestions.contains("Change a drill bit"));
        // The position passed is the index in the collected list, which equals the cursor position
        // because the rows were copied in cursor order. Calling the listener directly stands for
        // tapping that suggestion.
        text.getOnItemClickListener().onItemClick(null, null, suggestions.indexOf("drill"), 0);
        // The picked recent query runs again as a search; its results must leave out one how-to
        // and include the other two.
        assertListShows("Assemble the guard", false);
        assertListShows("Change a drill bit", true);
        assertListShows("Machine safety check", true);
    }

    @Test
    public void filterTheHomeListByACategory() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        assertListShows("Change a drill bit", true);
        // The filter menu action opens HowtoSearchFilter, which is waited for as the activity on
        // top.
        OnScreen.tapMenu(host.current(), R.id.action_filter);
        HowtoSearchFilter filter = host.waitFor(HowtoSearchFilter.class, 10000);
        Spinner category = OnScreen.shown(((LinearSpinner) filter.findViewById(R.id.howto_search_filter_category)).getSpinner());
        // The loop does not break, so if several categories start with "Safety", the last one is
        // selected.
        for (int i = 0; i < category.getCount(); i++) {
            if (category.getItemAtPosition(i).toString().startsWith("Safety")) {
                category.setSelection(i);
            }
        }
        // The filter applies only when the apply button is pressed; the list check below then sees
        // the filtered result.
        OnScreen.click(filter.findViewById(R.id.howto_search_filter_apply));
        assertListShows("Change a drill bit", false);
        assertListShows("Machine safety check", true);
    }

    @Test
    public void drawerListsShowWhatTheServerHoldsForAlice() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // Each drawer entry replaces the page on top, and assertListShows always reads whichever
        // page is on top at that moment.
        drawer(R.id.nav_my_guides);
        assertListShows("Assemble the guard", true);
        assertListShows("Old lubrication procedure", false);
        drawer(R.id.nav_likes);
        assertListShows("Machine safety check", true);
        assertListShows("Change a drill bit", false);
        drawer(R.id.nav_training_guides);
        assertListShows("Lathe basics", true);
    }

    @Test
    public void viewAHowtoThenItsDetailsAndPublicationLog() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        tapListItem("Change a drill bit");
        assertViewing("Change a drill bit");
        // Tapping the description area opens the how-to's detail activity.
        OnScreen.click(page().findViewById(R.id.howto_description_layout));
        HowtoViewFragmentDetail detail = host.waitFor(HowtoViewFragmentDetail.class, 10000);
        // The longer quiet period gives the detail screen time to load its file and revision lists
        // before they are read.
        host.runUntilQuiet(1000, 10000);
        // Reading from the decor view covers every visible text in the detail window.
        List<String> seen = texts(detail.getWindow().getDecorView());
        assertTrue(seen.toString(), seen.contains("change-a-drill-bit") && seen.contains("Workshop") && seen.contains("Work instruction"));
        // the attached file (after the list's header) opens as a download of the stand-in's file
        RecyclerView files = detail.findViewById(R.id.recyclerview_attached_files);
        // The cell at adapter position 1 is the first file row.
        TextView file = files.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attached_file_file_name);
        assertEquals("Torque chart", file.getText().toString());
        OnScreen.click(file);
        DownloadManager downloads = detail.getSystemService(DownloadManager.class);
        // Robolectric's DownloadManager shadow records each enqueued request; request 0 is the
        // first, so exactly this click produced it.
        assertEquals("http://localhost:8089/media/m9/m9.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // the published revision's row, opened, names who wrote, verified and validated it
        View row = ((RecyclerView) detail.findViewById(R.id.recyclerview_revisions)).findViewHolderForAdapterPosition(0).itemView;
        // Tapping the title opens the revision row, which shows the writer, verifier and validator
        // names.
        OnScreen.click(row.findViewById(R.id.revision_item_title));
        assertEquals("alice", OnScreen.shown((TextView) row.findViewById(R.id.revision_item_redactor_name_value)).getText().toString());
        assertEquals("admin", ((TextView) row.findViewById(R.id.revision_item_validator_name_value)).getText().toString());
    }

    @Test
    public void likeThenUnlikeAHowto() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        tapListItem("Change a drill bit");
        // The first tap on the like button likes the how-to; the second tap, made from the likes
        // list, undoes it.
        OnScreen.click(page().findViewById(R.id.howto_like));
        // The app runs until the like request has gone out and the page has settled, before the
        // drawer reloads the likes list.
        host.runUntilQuiet(1000, 10000);
        drawer(R.id.nav_likes);
        tapListItem("Change a drill bit");
        OnScreen.click(page().findViewById(R.id.howto_like));
        host.runUntilQuiet(1000, 10000);
        // Opening the likes entry again reloads the list, so it reflects the server state after
        // the unlike.
        drawer(R.id.nav_likes);
        assertListShows("Machine safety check", true);
        assertListShows("Change a drill bit", false);
    }

    @Test
    public void likeSeveralHowtosSelectedInTheList() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // A long press starts selection mode; the plain click on the next line then adds a second
        // row to the selection.
        OnScreen.shown(listItem("Change a drill bit")).performLongClick();
        OnScreen.click(listItem("Lathe basics"));
        OnScreen.tapMenu(host.current(), R.id.menu_action_more);
        host.runUntilQuiet(500, 10000);
        // The bottom sheet is found by its fragment tag on the main activity's fragment manager.
        DialogFragment sheet = (DialogFragment) ((MainActivity) host.current()).getSupportFragmentManager().findFragmentByTag("ActionBottomSheetDialogFragment");
        RecyclerView actions = sheet.getDialog().findViewById(R.id.recycler_view_bottom_sheet);
        // The second action in the sheet is tapped; the assertion below shows that it stored both
        // selected how-tos as favorites.
        OnScreen.click(actions.findViewHolderForAdapterPosition(1).itemView);
        host.runUntilQuiet(1000, 10000);
        // The user's record is read from the server; get() throws if no user has that username.
        ObjectNode alice = server.records("users").stream().filter(u -> u.path("username").asText().equals("alice")).findFirst().get();
        // The word boundaries match whole ids only: "[1,5]" passes, but "[15]" fails because
        // neither a lone 1 nor a lone 5 appears.
        assertTrue(alice.path("favorites").toString(), alice.path("favorites").toString().matches(".*\\b1\\b.*") && alice.path("favorites").toString().matches(".*\\b5\\b.*"));
    }

    @Test
    public void aLinkAndAQrCodeOpenTheHowtoTheyName() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // A VIEW intent whose path names a how-to by its slug stands for the user following a
        // link.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/howto/machine-safety-check")));
        assertViewing("Machine safety check");

        // The camera permission is granted so that the scanner activity can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        drawer(R.id.nav_scan);
        ScannerActivity scanner = host.waitFor(ScannerActivity.class, 10000);
        // The result carries the extras a barcode scanner returns, and finish() delivers it to the
        // activity that started the scan.
        scanner.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://localhost/q/4").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        scanner.finish();
        assertViewing("Assemble the guard");
    }

    @Test
    public void theMyHowtosLauncherShortcutOpensThatList() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        // The home screen publishes dynamic shortcuts at startup; get() throws if none has the id
        // "my_guide".
        ShortcutInfo myGuides = home.getSystemService(ShortcutManager.class).getDynamicShortcuts().stream()
                .filter(shortcut -> shortcut.getId().equals("my_guide")).findFirst().get();
        host.open(myGuides.getIntent());
        // The active page's class name is compared with a class name held in a string resource.
        assertTrue(host.runUntil(() -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getNavigationManager().getActivePage().getClass().getName().equals(home.getString(R.string.MY_GUIDES_CLASS)), 20000));
        assertListShows("Assemble the guard", true);
    }

    @Test
    public void anNfcTagOpensTheHowtoItsPayloadNames() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        String mime = "application/com.elvovik.peoplbrain.libraries.howto";
        // The NDEF intent carries a single MIME record whose payload is the text "5"; the app is
        // expected to resolve that payload to a how-to.
        host.open(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(mime).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createMime(mime, "5".getBytes()))}));
        assertViewing("Lathe basics");
    }

    @Test
    public void aLinkWithOneSegmentOpensTheHowtoItNames() {
        StartTest.startAtHome(host, "alice@example.test", "alice123");
        // A link with a single path segment must also resolve, here to a how-to whose slug differs
        // from its displayed name.
        host.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/lathe-basics-training")));
        assertViewing("Lathe basics");
    }
}
