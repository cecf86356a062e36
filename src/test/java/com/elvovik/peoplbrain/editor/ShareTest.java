package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.libraries.howto.ReloadHowto;
import com.elvovik.peoplbrain.editor.libraries.share.AddShareActivity;
import com.elvovik.peoplbrain.editor.libraries.share.ShareActivity;
import com.elvovik.peoplbrain.editor.libraries.share.ShareRecyclerAdapter;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.host.AndroidHost;

/** A how-to shared from the editor with a user, a group and an IP address, then a share removed. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** The shares of how-to 1 at the stand-in, as type:value. */
    private List<String> shares() {
        List<String> shares = new ArrayList<>();
        for (ObjectNode p : server.records("permissions")) {
            if (p.path("diapo_id").asLong() == 1) {
                shares.add(p.path("type").asText() + ":" + p.path("value").asText());
            }
        }
        return shares;
    }

    /** The first list under the view. */
    private static ListView listUnder(View view) {
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listUnder(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }

    /** On the share screen's tab, adds a share typed (and picked among the suggestions when pick). */
    private void addShare(ShareActivity share, int tab, String typed, boolean pick) {
        ((ViewPager) share.findViewById(R.id.peoplbrain_editor_share_activity_viewpager)).setCurrentItem(tab, false);
        OnScreen.click(share.findViewById(R.id.peoplbrain_editor_share_activity_add));
        AddShareActivity add = host.waitFor(AddShareActivity.class, 10000);
        AutoCompleteTextView input = add.findViewById(R.id.autocomplete_object);
        OnScreen.type(input, typed);
        if (pick) {
            // The suggestions drop down under the field as the user types; the user taps the first.
            assertTrue(host.runUntil(input::isPopupShowing, 10000));
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(add.getWindowManager())).getViews();
            ListView suggestions = listUnder(windows.get(windows.size() - 1)); // the drop-down's own window, over the screen
            assertTrue(host.runUntil(() -> suggestions.getChildCount() > 0, 5000));
            suggestions.performItemClick(OnScreen.shown(suggestions.getChildAt(0)), 0, suggestions.getItemIdAtPosition(0));
        }
        OnScreen.click(add.findViewById(R.id.peoplbrain_editor_form_share_add));
        host.waitFor(ShareActivity.class, 10000);
        host.runUntilQuiet(500, 10000);
    }

    @Test
    public void shareWithAUserAGroupAndAnIpThenRemoveOne() throws Exception {
        // The config asks for a reason: the app signs an edited or removed share, not a new one.
        server.restart((seed, settings) -> ((ObjectNode) settings.get("config")).put("fda-reason", "true"));
        PeoplbrainEditorActivity editor = EditorPublishTest.openInEditor(host, "Change a drill bit");
        ((ViewPager) editor.findViewById(R.id.peoplbrain_editor_viewpager)).setCurrentItem(2, false);
        host.runUntilQuiet(300, 3000);
        OnScreen.click(editor.findViewById(R.id.review_share).findViewById(R.id.button));
        ShareActivity share = host.waitFor(ShareActivity.class, 10000);
        addShare(share, 0, "rit", true);
        addShare(share, 1, "Qual", true);
        addShare(share, 2, "10.0.0.0/8", false);
        assertEquals(List.of("USER:4", "GROUP:2", "IP:10.0.0.0/8"), shares());

        // The user tab lists rita's share; a swipe removes it once the e-signature screen has its reason.
        ((ViewPager) share.findViewById(R.id.peoplbrain_editor_share_activity_viewpager)).setCurrentItem(0, false);
        host.runUntilQuiet(300, 3000);
        RecyclerView list = share.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.share_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        ((ShareRecyclerAdapter) list.getAdapter()).onItemDismiss(0);
        FdaActivity fda = host.waitFor(FdaActivity.class, 10000);
        OnScreen.type(fda.findViewById(R.id.reason), "Left the team");
        OnScreen.click(fda.findViewById(R.id.button_validate));
        assertTrue(host.runUntil(() -> shares().equals(List.of("GROUP:2", "IP:10.0.0.0/8")), 10000));

        // Back in the editor, the how-to's rights are reloaded (ReloadHowto) and still let alice edit it.
        share.onBackPressed();
        host.runUntil(() -> host.current() instanceof ReloadHowto, 10000);
        host.waitFor(PeoplbrainEditorActivity.class, 20000);
        assertTrue(editor.isEditable());
    }
}
