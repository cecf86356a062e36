package com.elvovik.peoplbrain.offline;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;
import stub.server.StubServer;

/** Jobs H7, H8, P9, F1, F2: how-tos kept offline, played offline, changes queued and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

    private StubServer server;
    private final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        // The app keeps its session in singletons: the user signs out so the next start begins logged out.
        PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** The first view under root showing text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String dump(View v) {
        String s = v.getClass().getSimpleName() + (v instanceof TextView ? "'" + ((TextView) v).getText() + "'" : "") + "[";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += dump(((ViewGroup) v).getChildAt(i)) + ",";
        return s + "]";
    }

    /** The list row of the how-to titled title. */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), title) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the how-to's menu from its row in the home list and taps the offline switch. */
    static void toggleOffline(AndroidHost host, HomeActivity home, String title) {
        RecyclerView list = home.findViewById(R.id.listView);
        View row = row(list, title);
        for (int position = 0; row == null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            host.runUntilQuiet(100, 2000);
            row = row(list, title);
        }
        assertNotNull(title + dump(list), row);
        row.findViewById(R.id.item_list_popupmenu).performClick();
        host.runUntilQuiet(200, 5000);
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheetDialogFragment");
        assertNotNull(sheet);
        View offlineRow = findText(sheet.getDialog().getWindow().getDecorView(), home.getString(R.string.peoplbrain_bottom_sheet_offline));
        while (offlineRow.findViewById(R.id.switch_item) == null) {
            offlineRow = (View) offlineRow.getParent();
        }
        offlineRow.findViewById(R.id.switch_item).performClick();
    }

    static long userId(HomeActivity home) {
        return PeoplbrainUserSession.getInstance().getUser(home).getId();
    }

    @Test
    public void keepAHowtoOfflineDownloadsItsPagesAndMedia() {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        toggleOffline(host, home, "Change a drill bit");
        SyncOffline sync = SyncOffline.getInstance();
        assertTrue(host.runUntil(() -> sync.hasHowtosOffline(home, HowTo.class.getSimpleName() + "/1", userId(home)), 20000));
        HowTo howTo = (HowTo) sync.get(home, HowTo.class.getSimpleName() + "/1", userId(home));
        assertTrue(host.runUntil(() -> sync.offlineHowtoIsDownloaded(home, howTo, userId(home)), 30000));
    }
}
