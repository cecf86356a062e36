package com.elvovik.peoplbrain.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.player.libraries.exoplayer.ZoomableExoPlayerView;
import com.elvovik.peoplbrain.player.libraries.pictogram.PictogramInformationActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** A how-to played from its view: author page, pages one by one, pause and resume; what the player reports. */
@RunWith(RobolectricTestRunner.class)
public class PlayHowtoTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** From home as alice, taps the how-to of that title and waits for its player's author page. */
    static PicomtoPlayerFragment openHowto(AndroidHost host, String title) {
        return openHowto(host, "alice@example.test", "alice123", title);
    }

    /** From home as that user, taps the how-to of that title and waits for its player's author page. */
    public static PicomtoPlayerFragment openHowto(AndroidHost host, String email, String password, String title) {
        HomeActivity home = StartTest.startAtHome(host, email, password);
        RecyclerView list = home.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.runUntilQuiet(100, 1000);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && title.equals(((TextView) holder.itemView.findViewById(R.id.item_list_name)).getText().toString())) {
                holder.itemView.performClick();
                break;
            }
        }
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.author_play) != null, 20000));
        Fragment player = ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("player_fragment");
        return (PicomtoPlayerFragment) player;
    }

    private String pageName(PicomtoPlayerFragment player) {
        return player.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage().getName().get("en");
    }

    private View pageView(PicomtoPlayerFragment player) {
        return player.getCurrentPageFragment().getView();
    }

    private void tap(int id) {
        host.current().findViewById(id).performClick();
        host.runUntilQuiet(1000, 10000);
    }

    @Test
    public void playsAHowtoPageByPageWithPauseAndResume() {
        PicomtoPlayerFragment player = openHowto(host, "Change a drill bit");
        assertEquals("Change a drill bit", ((TextView) host.current().findViewById(R.id.howto_title)).getText().toString());

        tap(R.id.author_play);
        assertTrue(host.runUntil(() -> player.getPeoplbrainView() != null && player.getCurrentPageFragment() != null, 10000));
        assertEquals("Unplug the drill", pageName(player));
        assertEquals("Unplug the drill", ((TextView) pageView(player).findViewById(R.id.description)).getText().toString());

        tap(R.id.btn_next);
        assertEquals("Loosen the chuck", pageName(player));
        // The video page shows its player view for the video element; under Robolectric the placeholder video is not decoded.
        View video = pageView(player).findViewWithTag("VIDEO_121");
        assertTrue(video instanceof ZoomableExoPlayerView);
        assertEquals(View.VISIBLE, video.getVisibility());

        tap(R.id.btn_next);
        assertEquals("Bit sizes", pageName(player));
        tap(R.id.btn_previous);
        assertEquals("Loosen the chuck", pageName(player));

        tap(R.id.btn_pause);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.button_resume) != null, 10000));
        assertEquals("Resume", ((TextView) host.current().findViewById(R.id.button_resume)).getText().toString());
        tap(R.id.button_resume);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.button_resume) == null, 10000));
        assertEquals("Loosen the chuck", pageName(player));
    }

    @Test
    public void pictogramPanelTogglesAndOpensTheirDetails() {
        PicomtoPlayerFragment player = openHowto(host, "Protective equipment");
        tap(R.id.author_play);
        assertTrue(host.runUntil(() -> player.getCurrentPageFragment() != null, 10000));
        View panel = pageView(player).findViewById(R.id.nested_scroll_view_pictogramme);
        ViewGroup grid = pageView(player).findViewById(R.id.grid_layout_pictogram);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, grid.getChildCount());
        // The images come from the server's pictogram address.
        assertTrue(host.runUntil(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.img)).getDrawable() != null, 10000));
        shadowOf(host.current()).clickMenuItem(R.id.menu_pictogram);
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(host.current()).clickMenuItem(R.id.menu_pictogram);
        assertEquals(View.VISIBLE, panel.getVisibility());

        grid.getChildAt(1).performClick();
        PictogramInformationActivity details = host.waitFor(PictogramInformationActivity.class, 10000);
        assertEquals("Wear cut-resistant gloves when handling bits.", ((TextView) details.findViewById(R.id.picto_information)).getText().toString());
        details.findViewById(R.id.button_quit).performClick();
        host.runUntilQuiet(1000, 10000);
        assertTrue(details.isFinishing());
    }

    @Test
    public void statisticsOfAPlayedHowtoReachTheBackend() {
        PicomtoPlayerFragment player = openHowto(host, "Lathe basics");
        assertTrue(host.runUntil(() -> server.records("views").stream().anyMatch(v -> v.path("howto_id").asLong() == 5), 20000));

        tap(R.id.author_play);
        assertTrue(host.runUntil(() -> server.records("cycles").stream().anyMatch(c -> c.path("howto").asLong() == 5
                && c.path("navigation_log").size() > 0), 30000));
        // The player starts once, though its view loads the guide and the fetched guide loads it again: one view, one cycle.
        host.runUntilQuiet(3000, 10000);
        assertEquals(1, server.records("views").stream().filter(v -> v.path("howto_id").asLong() == 5).count());
        assertEquals(1, server.records("cycles").size());
    }
}
