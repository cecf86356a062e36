package com.elvovik.peoplbrain.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Browser;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caverock.androidsvg.SVGImageView;
import com.elvovik.peoplbrain.player.libraries.exoplayer.ZoomableExoPlayerView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.InnerPlayerPageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.TablePageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.TextPageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.ThreeDimensionPageView;
import com.elvovik.peoplbrain.player.libraries.pictogram.PictogramInformationActivity;
import com.elvovik.peoplbrain.player.libraries.utils.WebAppInterface;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import stub.host.AndroidHost;

/** A how-to played from its view: author page, pages one by one and of each type, timer, links, language, pause and resume; what the player reports. */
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
                OnScreen.click(holder.itemView);
                break;
            }
        }
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.author_play) != null, 20000));
        return playerOnTop(host);
    }

    private static PicomtoPlayerFragment playerOnTop(AndroidHost host) {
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

    /**
     * Taps the page until the view of the player's bars is shown, at most twice: the bars hide 3 s
     * after they show, and a tap hides the navigation overlay while it shows, the next shows it with
     * the app bar.
     */
    private void bringBack(View view) {
        for (int taps = 0; taps < 2 && !view.isShown(); taps++) {
            // A page that the player is still sliding in is tapped once it is on the screen.
            assertTrue(host.runUntil(() -> pageView(playerOnTop(host)).isShown(), 5000));
            OnScreen.click(pageView(playerOnTop(host)));
            host.runUntilQuiet(500, 2000);
        }
    }

    /** Taps the player's menu entry, once the app bar is back. */
    private void tapMenu(int id) {
        bringBack(host.current().findViewById(R.id.toolbar));
        OnScreen.tapMenu(host.current(), id);
    }

    private void tap(int id) {
        View navigation = host.current().findViewById(R.id.navigation_layout);
        if (navigation != null && !host.current().findViewById(id).isShown()) {
            bringBack(navigation);
        }
        OnScreen.click(host.current().findViewById(id));
        host.runUntilQuiet(1000, 10000);
    }

    /** Taps play on the player's author page and waits for its first page. */
    private void startPlaying(PicomtoPlayerFragment player) {
        tap(R.id.author_play);
        assertTrue(host.runUntil(() -> player.getPeoplbrainView() != null && player.getCurrentPageFragment() != null, 10000));
    }

    /** Plays the page types tour up to its diagram page. */
    private PicomtoPlayerFragment playToTheDiagram() {
        PicomtoPlayerFragment player = openHowto(host, "Page types tour");
        startPlaying(player);
        tap(R.id.btn_next);
        tap(R.id.btn_next);
        tap(R.id.btn_next);
        assertEquals("Read the diagram", pageName(player));
        return player;
    }

    /** Runs until the current page's video plays: the player then fades its bars out (PageView.updateVideoNavbar). */
    private void videoPlays(PicomtoPlayerFragment player) {
        ZoomableExoPlayerView video = pageView(player).findViewWithTag("VIDEO_121");
        assertTrue(host.runUntil(() -> video.getPlayer().isPlaying(), 10000));
    }

    /** The current page's web page is loaded and its script calls the app back once ready; returns what the app then asked of the page. */
    private String webPageLoaded(PicomtoPlayerFragment player, String page) {
        WebView web = pageView(player).findViewById(R.id.webview);
        assertTrue(host.runUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()), 10000));
        ((WebAppInterface) shadowOf(web).getJavascriptInterface("Android")).scriptLoaded();
        host.runUntilQuiet(500, 5000);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void playsAHowtoPageByPageWithPauseAndResume() {
        PicomtoPlayerFragment player = openHowto(host, "Change a drill bit");
        assertEquals("Change a drill bit", ((TextView) host.current().findViewById(R.id.howto_title)).getText().toString());

        startPlaying(player);
        assertEquals("Unplug the drill", pageName(player));
        assertEquals("Unplug the drill", ((TextView) pageView(player).findViewById(R.id.description)).getText().toString());

        tap(R.id.btn_next);
        assertEquals("Loosen the chuck", pageName(player));
        // The video page shows its player view for the video element; under Robolectric the placeholder video is not decoded.
        View video = pageView(player).findViewWithTag("VIDEO_121");
        assertTrue(video instanceof ZoomableExoPlayerView);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Once the video plays, the bars fade out; a tap on the page brings them back, to stay, though they were still fading.
        videoPlays(player);
        OnScreen.click(pageView(player));
        host.runUntilQuiet(500, 2000);
        assertTrue(host.current().findViewById(R.id.navigation_layout).isShown());

        ExoPlayer shown = (ExoPlayer) ((ZoomableExoPlayerView) video).getPlayer();
        tap(R.id.btn_next);
        assertEquals("Bit sizes", pageName(player));
        // Its page left, the video's player is released: its playback thread ends.
        assertTrue(host.runUntil(() -> !shown.getPlaybackLooper().getThread().isAlive(), 10000));
        tap(R.id.btn_previous);
        assertEquals("Loosen the chuck", pageName(player));

        // The user leaves the app: the video pauses; back in the app, it plays again.
        videoPlays(player);
        host.leaveApp();
        assertFalse(((ZoomableExoPlayerView) pageView(player).findViewWithTag("VIDEO_121")).getPlayer().isPlaying());
        host.returnToApp();
        videoPlays(player);
        tap(R.id.btn_pause);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.button_resume) != null, 10000));
        assertEquals("Resume", ((TextView) host.current().findViewById(R.id.button_resume)).getText().toString());
        tap(R.id.button_resume);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.button_resume) == null, 10000));
        assertEquals("Loosen the chuck", pageName(player));
    }

    @Test
    public void aPlainVideoFileBackFromOutsideTheAppIsOnANewPlayerAndTheFormerIsReleased() throws Exception {
        // The video is a plain file, with no manifest.
        server.restart((seed, settings) -> {
            for (JsonNode revision : seed.path("howtos").get(0).path("revisions")) {
                ObjectNode video = (ObjectNode) revision.path("content").path("pages").get(1).path("elements").get(0);
                video.remove("media_id");
                video.putObject("url").put("shd_webm", "http://localhost:8089/media/m3/video.mp4").put("shd_mp4", "http://localhost:8089/media/m3/video.mp4");
            }
        });
        PicomtoPlayerFragment player = openHowto(host, "Change a drill bit");
        startPlaying(player);
        tap(R.id.btn_next);
        assertEquals("Loosen the chuck", pageName(player));
        ZoomableExoPlayerView video = pageView(player).findViewWithTag("VIDEO_121");
        assertTrue(host.runUntil(() -> video.getPlayer() != null, 10000));
        ExoPlayer former = (ExoPlayer) video.getPlayer();

        host.leaveApp();
        host.returnToApp();
        host.runUntilQuiet(1000, 10000);
        assertTrue(video.getPlayer() != null && video.getPlayer() != former);
        // The former player is released: its playback thread ends.
        assertTrue(host.runUntil(() -> !former.getPlaybackLooper().getThread().isAlive(), 10000));
    }

    @Test
    public void pictogramPanelTogglesAndOpensTheirDetails() {
        PicomtoPlayerFragment player = openHowto(host, "Protective equipment");
        tap(R.id.author_play);
        assertTrue(host.runUntil(() -> player.getCurrentPageFragment() != null, 10000));
        // The page markers are a thin bar between the controls, not squares like them.
        View markers = OnScreen.shown(host.current().findViewById(R.id.markers));
        assertEquals(markers.getResources().getDimensionPixelSize(R.dimen.peoplbrain_player_navbar_marker_height), markers.getHeight());
        View panel = pageView(player).findViewById(R.id.nested_scroll_view_pictogramme);
        ViewGroup grid = pageView(player).findViewById(R.id.grid_layout_pictogram);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(2, grid.getChildCount());
        // The images come from the server's pictogram address.
        assertTrue(host.runUntil(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.img)).getDrawable() != null, 10000));
        tapMenu(R.id.menu_pictogram);
        assertEquals(View.GONE, panel.getVisibility());
        tapMenu(R.id.menu_pictogram);
        assertEquals(View.VISIBLE, panel.getVisibility());

        OnScreen.click(grid.getChildAt(1));
        PictogramInformationActivity details = host.waitFor(PictogramInformationActivity.class, 10000);
        assertEquals("Wear cut-resistant gloves when handling bits.", ((TextView) details.findViewById(R.id.picto_information)).getText().toString());
        OnScreen.click(details.findViewById(R.id.button_quit));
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

    @Test
    public void playsEachPageTypeThenMovesOnByTimerFollowsALinkAndSwitchesLanguage() {
        PicomtoPlayerFragment player = openHowto(host, "Page types tour");
        startPlaying(player);

        assertEquals("Watch the demo", pageName(player));
        View youtube = player.getCurrentPageFragment().getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment).getView();
        assertTrue(host.runUntil(() -> "YouTube video tour-demo-1".equals(((TextView) youtube).getText().toString()), 10000));

        tap(R.id.btn_next);
        assertEquals("Turn the pump", pageName(player));
        assertTrue(pageView(player) instanceof ThreeDimensionPageView);
        String object = webPageLoaded(player, "file:///android_asset/object.html");
        // The object file of the element (its copy cached for offline use) is handed to the page.
        assertTrue(object, object.matches("javascript:loadFile\\(721,'.*/m7/m7\\.obj',.*"));

        tap(R.id.btn_next);
        assertEquals("Pump sizes", pageName(player));
        assertTrue(pageView(player) instanceof TablePageView);
        assertTrue(webPageLoaded(player, "file:///android_asset/table/index.html").startsWith("javascript:loadFile(myJson,dataLinks,'en')"));

        tap(R.id.btn_next);
        assertEquals("Read the diagram", pageName(player));
        SVGImageView svg = pageView(player).findViewById(R.id.svgView);
        assertTrue(host.runUntil(() -> "SVG_731".equals(svg.getTag()), 10000));

        // The diagram page lasts 2 s: played, it moves on by itself to the next page, where the player pauses.
        tap(R.id.btn_play);
        assertTrue(host.runUntil(() -> host.current().findViewById(R.id.button_resume) != null, 10000));
        tap(R.id.button_resume);
        assertEquals("Read the notes", pageName(player));
        assertTrue(pageView(player) instanceof TextPageView);
        assertEquals("javascript:loadFile(myJson,'en')", webPageLoaded(player, "file:///android_asset/text/index.html"));

        tapMenu(R.id.menu_language);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        OnScreen.shown(languages.getListView());
        for (int i = 0; i < languages.getListView().getCount(); i++) {
            if ("French".equals(languages.getListView().getItemAtPosition(i).toString())) {
                languages.getListView().performItemClick(OnScreen.shown(languages.getListView().getChildAt(i)), i, i);
            }
        }
        host.runUntilQuiet(1000, 10000);
        assertEquals("Lire les notes", ((TextView) pageView(player).findViewById(R.id.description)).getText().toString());
        assertEquals("javascript:loadFile(myJson,'fr')", webPageLoaded(player, "file:///android_asset/text/index.html"));

        // A link to another site opens in a tab without the backend's session cookie; a link to a
        // user's page of the backend opens in a tab that carries it.
        WebView web = pageView(player).findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/text/www.example.org");
        assertTrue(host.runUntil(() -> host.outsideRequest() != null, 5000));
        assertEquals("http://www.example.org", host.outsideRequest().getDataString());
        assertNull(host.outsideRequest().getBundleExtra(Browser.EXTRA_HEADERS));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/text/@alice");
        assertTrue(host.runUntil(() -> "http://localhost:8089/account/alice".equals(host.outsideRequest().getDataString()), 5000));
        assertEquals("CloudFront-Signature=stand-in-signature;", host.outsideRequest().getBundleExtra(Browser.EXTRA_HEADERS).getString("cookie"));

        // A tap on the text's link to another page of the how-to goes there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/text/&p-tour-end");
        assertTrue(host.runUntil(() -> "Tour done".equals(pageName(player)), 10000));
        assertEquals("Visite terminée", ((TextView) pageView(player).findViewById(R.id.description)).getText().toString());

        // The page before embeds another how-to, named by its link: loaded by its slug, a player of its own shows its author page.
        tap(R.id.btn_previous);
        assertEquals("Embedded how-to", pageName(player));
        PicomtoPlayerFragment inner = ((InnerPlayerPageView) pageView(player)).getPicomtoPlayerFragment();
        assertTrue(host.runUntil(() -> inner.getHowTo() != null && pageView(player).findViewById(R.id.author_play) != null, 10000));
        assertEquals("change-a-drill-bit", ((TextView) pageView(player).findViewById(R.id.slug)).getText().toString());
    }

    @Test
    public void aDiagramThatCannotBeDownloadedLeavesThePlayerRunning() throws Exception {
        // The diagram's file is missing on the server.
        server.restart((seed, settings) -> ((ObjectNode) seed.path("howtos").get(6).path("revisions").get(0).path("content").path("pages").get(3).path("elements").get(0))
                .put("preview", "http://localhost:8089/media/m8/missing.svg").remove("media_id"));
        PicomtoPlayerFragment player = playToTheDiagram();
        host.runUntilQuiet(2000, 10000);
        assertEquals(null, pageView(player).findViewById(R.id.svgView).getTag());
        tap(R.id.btn_next);
        assertEquals("Read the notes", pageName(player));
    }

    @Test
    public void aTimedPageShowsItsDurationInAHalfHourTimeZone() throws Exception {
        // Alice's time zone is +05:30; the app makes it the default time zone at sign-in.
        server.restart((seed, settings) -> {
            ((ArrayNode) seed.get("timezones")).addObject().put("id", "6").put("time_zone_name", "Asia/Kolkata");
            for (JsonNode user : seed.get("users")) {
                if ("alice@example.test".equals(user.path("email_address").asText())) {
                    ((ObjectNode) user).put("timezone_id", "6").put("timezone_name", "Asia/Kolkata");
                }
            }
        });
        TimeZone zone = TimeZone.getDefault();
        try {
            PicomtoPlayerFragment player = playToTheDiagram();
            assertEquals("Asia/Kolkata", TimeZone.getDefault().getID());
            // The page lasts 2 s: its timer shows 00:02, not the minutes of the zone's offset.
            TextView timer = host.current().findViewById(R.id.player_timer);
            assertEquals("00:02", OnScreen.shown(timer).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
