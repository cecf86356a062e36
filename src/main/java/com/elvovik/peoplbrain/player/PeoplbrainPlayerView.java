/*
 * Hosts a swipeable pager of guide pages with a countdown timer and a navigation bar, and drives
 * playback over them: timed auto-advance, playing and pausing videos, and next, previous and jump
 * navigation that a form page can block. All guide data, options and listeners come from the
 * PicomtoPlayerFragment, reached through the PicomtoPlayerPageFragment given to
 * setPicomtoPlayerPageFragment; before that, most getters return null. render must run after that
 * fragment is set, because it builds the GuideAdapter on the fragment's child FragmentManager,
 * attaches the page-change listener and moves to the start page. The fields playing,
 * pageScrolling, previousPage, dragStartPage and pendingPageRequest are shared between the
 * navigation methods and the pager listener, so the order in which they are set and cleared
 * decides which callbacks fire.
 */
package com.elvovik.peoplbrain.player;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.exoplayer.ZoomableExoPlayerView;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.GuideAdapter;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.TimerView;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.FormEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.FormPageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.PageView;
import com.elvovik.peoplbrain.player.libraries.navigation.PicomtoNavigationLayout;
import com.elvovik.peoplbrain.player.libraries.offline.SyncPlayerOffline;
import com.elvovik.peoplbrain.player.libraries.stats.Statistics;
import com.elvovik.peoplbrain.player.libraries.upload.UploadActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainViewPager;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.elvovik.peoplbrain.player.libraries.utils.transitions.AccordionTransformer;
import com.elvovik.peoplbrain.player.libraries.utils.transitions.DefaultTransformer;
import com.elvovik.peoplbrain.player.libraries.utils.transitions.DepthPageTransformer;
import com.elvovik.peoplbrain.player.libraries.utils.transitions.FadeTransformer;
import com.elvovik.peoplbrain.player.libraries.utils.transitions.FlipHorizontalTransformer;
import com.elvovik.peoplbrain.player.libraries.utils.transitions.RotateUpTransformer;
import com.elvovik.peoplbrain.util.SizeUtils;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PeoplbrainPlayerView extends LinearLayout implements PageFragment.ListenerPlayerReady, FormEventListener, PeoplbrainViewPager.PlayerSwipeListener {

    /**
     * Maps a name to a page-transition class, filled by the static block at the end of the class.
     * A new transformer is built by reflection each time a transition is applied, so no instance
     * is shared between moves. The code here looks up just two keys: "fade" for moves made in code
     * and "Depth" for moves the user drags.
     */
    private static final HashMap<String, TransformerHolder> transformers = (new HashMap<String, TransformerHolder>());

    public static final int PAGE_LAYOUT_AUTHOR = -1;
    /**
     * Annotation event options are bit flags: PAGE=1, USER=2 and SEARCH=4, and ALL=7 is all three
     * ORed together (1|2|4). getOptionAnnotationEvents returns PAGE when no player fragment can be
     * reached.
     */
    public static final int ANNOTATION_EVENTS_NONE = 0;
    public static final int ANNOTATION_EVENTS_PAGE = 1;
    public static final int ANNOTATION_EVENTS_USER = 2;
    public static final int ANNOTATION_EVENTS_SEARCH = 4;
    public static final int ANNOTATION_EVENTS_ALL = 7;

    private PeoplbrainViewPager viewPager;
    private PicomtoPlayerPageFragment playerPageFragment;
    private PicomtoNavigationLayout navigationLayout;
    private TimerView timer;

    /**
     * Built by render. initPicomtoPlayerView sets it back to null, which makes the next render
     * build a new adapter and move to the start page again.
     */
    private GuideAdapter adapter = null;
    /**
     * Set to false by initLayout and to true at the end of the rebuild branch of render.
     */
    private boolean inited = false;
    /**
     * The page that was current before the latest move, set by internalNext and internalPrevious.
     * onPageSelected reads it to tell a next, previous or jump move apart and then clears it, and
     * onPageChanged uses it to find the fragment that must get onPageLeft.
     */
    private Page previousPage = null;
    public boolean firstPageInited = false;

    /**
     * Set by startPlayback and cleared by internalPause. onPageChanged reads it to decide whether
     * to start the next page's countdown.
     */
    private boolean playing = false;
    /** Is page is in scroll mode**/
    private boolean pageScrolling = false;

    /** Save the current Page**/
    private int currentPageIndex = -1;
    private int pendingIndex = -1;
    /**
     * The page that was current when the user began a drag. A non-null value means a drag is in
     * progress, and it is cleared when the pager becomes idle again.
     */
    private Page dragStartPage = null;
    /**
     * Set when a drag starts on a page that canGoToPage(false) refuses to leave. When the pager
     * becomes idle, it makes the listener move back to dragStartPage and ask the page to show its
     * required fields.
     */
    private boolean pendingPageRequest = false;

    /**
     * Formats a duration in milliseconds as minutes and seconds, for example 75000 ms gives
     * "01:15". The UTC time zone stops the local offset from being added to the epoch-based Date.
     * Hours are not printed, so 3,675,000 ms also gives "01:15".
     */
    private String formatTime(long milli) {
        SimpleDateFormat _sdf;
        Date _date;

        // Locale.forLanguageTag exists from API 21 (Lollipop), so only those versions format with
        // the player's current language; older versions use the device locale.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {

            _sdf = new SimpleDateFormat("mm:ss", Locale.forLanguageTag(getCurrentLanguage()));
            _date = new Date(milli);
        } else {
            _sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
            _date = new Date(milli);
        }

        _sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return _sdf.format(_date);
    }

    /**
     * The three standard view constructors all go through init, which builds the layout without a
     * player fragment for the navigation bar.
     */
    public PeoplbrainPlayerView(Context context) {
        super(context);
        init();
    }

    public PeoplbrainPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeoplbrainPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Same as the standard constructors, but the given player fragment is also passed to the
     * navigation layout before its buttons are set up.
     */
    public PeoplbrainPlayerView(Context context, AttributeSet attrs, int defStyle, PicomtoPlayerFragment pf) {
        super(context, attrs, defStyle);
        initLayout(pf);
    }

    /**
     * A move to another page with animation, which also saves the page being left as the last page
     * visited.
     */
    private void scrollToIndex(int pos) {
        animateToIndex(pos, true, true);
    }

    /**
     * When isChange is true, saves the page shown before the move as the last page visited. The
     * fade transformer with a 500 ms duration is installed before setCurrentItem so the move made
     * in code fades. If reflection fails, the error is printed and the move still runs with
     * whatever transformer was set before.
     */
    private void animateToIndex(int pos, boolean b, boolean isChange) {
        if (getPeoplbrainViewPager() != null) {
            if (isChange && getPicomtoPlayerFragment() != null && getPeoplbrainViewPager().getCurrentPage() != null) {
                getPicomtoPlayerFragment().setLastPageVisited(getPeoplbrainViewPager().getCurrentPage().getReference());
            }

            try {
                TransformerHolder th = transformers.get("fade");

                getPeoplbrainViewPager().setPageTransformer(false, th.transformerClass.newInstance());
                getPeoplbrainViewPager().setTransitionDuration(500);
            } catch(Exception e) {
                e.printStackTrace();
            }

            getPeoplbrainViewPager().setCurrentItem(pos, true);
        }
    }

    private void initLayout(PicomtoPlayerFragment pf) {

        // Inflates the player layout into this LinearLayout. The pager, timer and navigation views
        // are then looked up by id in the inflated tree.
        inflate(getContext(), R.layout.peoplbrain_player_viewer, this);

        setPeoplbrainViewPager((PeoplbrainViewPager) getRootView().findViewById(R.id.viewPager));
        // Registers this view so the pager can call onSwipeWithNonScrollbar.
        getPeoplbrainViewPager().setPlayerSwipeListener(this);

        timer = (TimerView) getRootView().findViewById(R.id.player_timer);
        navigationLayout = (PicomtoNavigationLayout) getRootView().findViewById(R.id.navigation_layout);

        setInited(false);

        // Gives the pager a reference back to this view. Other methods reach the player view again
        // through getPeoplbrainViewPager().getPeoplbrainPlayerView().
        bindViewPager();

        if (navigationLayout != null) {
            // The navigation layout needs this view, and the fragment when there is one, before
            // initButtons creates its buttons.
            navigationLayout.setPeoplbrainPlayerView(this);
            if (pf != null) {
                navigationLayout.setPicomtoPlayerFragment(pf);
            }

            navigationLayout.initButtons();
        }
    }

    /**
     * GOTO Page, use gotoSlide(int, boolean, boolean, boolean) for more visibilities
     * @param p Page to go
     * @param b1 run the page-changed handling immediately
     * @param b2 animation flag, currently ignored
     * @param b3 should trigger the goto-slide listener
     * @return return if is possible to go the goted page
     */
    private boolean gotoPage(Page p, boolean b1, boolean b2, boolean b3) {
        // Searches the howto's current page path by reference and moves to the index of the first
        // match. For example, with the path [A, B, C] and p matching C, it calls gotoSlide(2, …).
        // If no page matches, it returns false without moving.
        int page_index = 0;
        List<Page> pages = getHowto().getPageCurrentPath();
        for (Page _p: pages) {
            if (_p.getReference().equals(p.getReference())) {
                return gotoSlide(page_index, b1, b2, b3);
            }
            ++page_index;
        }
        return false;
    }

    /**
     * Starts the TimerView countdown for l milliseconds. When it ends, the timer is reset, the
     * pager moves to the next page with internalNext, and the autoplay listener is told the page
     * that is now current. internalNext does not run the canGoToPage check that next() does.
     */
    private void startTimer(long l) {
        System.out.println("Start Task");
        timer.start(
            new Runnable() {

                @Override
                public void run() {
                    Log.i("Callback ", "run() in startTask(long time)");
                    timer.resetTimer();
                    internalNext();
                    getPicomtoPlayerFragment().listenerOnPlayerAutoplay(getPeoplbrainViewPager().getCurrentPage());
                }
            },
            l
        );
    }

    /**
     * Starts playback of the current page. On a "video" page it starts each video element, found
     * in the page fragment's view by the tag "VIDEO_" plus the element id. On any other page it
     * starts the countdown with the time left.
     */
    private void startPlayback() {
        if (getHowto() != null && getPages() != null) {
            playing = true;
            // The navbar is refreshed right after playing is set, so it can show the playing state
            // before any video or timer starts.
            updateNavbar();
            if (getPages() != null && getPages().size() > 0) {
                if (getPeoplbrainViewPager() != null) {
                    Page current_page = getPeoplbrainViewPager().getCurrentPage();
                    if (current_page != null) {
                        if (current_page.getType().equals("video")) {
                            PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
                            if (pf != null) {
                                View view_viewpager = pf.getView();
                                if (view_viewpager != null) {
                                    if (current_page.getElements() != null) {
                                        for (PageElement pe: current_page.getElements()) {
                                            if (pe != null && pe.getType() != null && pe.getType().equals("video")) {
                                                ZoomableExoPlayerView video = view_viewpager.findViewWithTag("VIDEO_"+pe.getId());
                                                if (video != null && video.getPlayer() != null) {
                                                    video.getPlayer().setPlayWhenReady(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            long time = 0;
                            // we start the Timer view... if there is that only
                            if (current_page.getDuration() != null) {
                                long duration = current_page.getDuration();
                                // The expression simplifies to the timer's current value when it
                                // is not negative, and to the full duration otherwise. For
                                // example, duration 30000 and current 12000 give 30000 − (30000 −
                                // 12000) = 12000, while current −1 gives 30000. A page with no
                                // duration starts a countdown of 0.
                                time = duration - (duration - ((timer.getCurrentTimer() >= 0)?timer.getCurrentTimer():duration));
                            }

                            startTimer(time);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops playback: clears playing, shows the full duration of the current page on the timer
     * label, pauses the players of the current page's video elements and resets the timer. It does
     * nothing when no howto or page list can be reached.
     */
    private void internalPause() {
        Log.i("Action", "internalPause");
        if (getHowto() != null && getPages() != null) {
            playing = false;

            if (getPeoplbrainViewPager() != null) {
                if (getPages() != null && getPages().size() > 0) {
                    Page current_page = getPeoplbrainViewPager().getCurrentPage();
                    if (current_page != null) {
                        if (current_page.getDuration() != null) {
                            if (timer != null) {
                                timer.setText(formatTime(current_page.getDuration()));
                            }
                        }
                    }
                }
                // The current page is read again here so videos are paused even when the page list
                // check above failed to find a page.
                Page current_page = getPeoplbrainViewPager().getCurrentPage();
                if (current_page != null && current_page.getType().equals("video")) {
                    PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
                    if (pf != null) {
                        View view_viewpager = pf.getView();
                        if (view_viewpager != null) {
                            if (current_page.getElements() != null) {
                                for (PageElement pe: current_page.getElements()) {
                                    if (pe != null && pe.getType() != null && pe.getType().equals("video")) {
                                        ZoomableExoPlayerView video = view_viewpager.findViewWithTag("VIDEO_"+pe.getId());
                                        if (video != null && video.getPlayer() != null) {
                                            video.getPlayer().setPlayWhenReady(false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (timer != null) {
                timer.resetTimer();
            }
        }
    }

    /**
     * Saves the current page as previousPage so onPageSelected can classify the move, then moves
     * back one page. At index 0 it stays on index 0.
     */
    private void internalPrevious() {
        // Call Prev in player
        if (getPeoplbrainViewPager() != null && getHowto() != null && getPages() != null) {
            previousPage = getPeoplbrainViewPager().getCurrentPage();
            scrollToIndex(
                (getPeoplbrainViewPager().getCurrentItem() != 0)?getPeoplbrainViewPager().getCurrentItem() - 1:0);
        }
    }

    /**
     * Saves previousPage, then moves forward one page. On the last index it moves to the same
     * index, for example with 5 pages and current item 4, 4 + 1 equals 5, so it stays on 4.
     */
    private void internalNext() {
        // Call Next in player
        System.out.println("Internal next");
        if (getPeoplbrainViewPager() != null && getHowto() != null && getPages() != null) {
            previousPage = getPeoplbrainViewPager().getCurrentPage();

            int old_index = getPeoplbrainViewPager().getCurrentItem();

            scrollToIndex(
                (getPeoplbrainViewPager().getCurrentItem() + 1 != getPages().size())?getPeoplbrainViewPager().getCurrentItem() + 1:old_index);
        }
    }

    // Refreshes timer, navbar and page callbacks once the visible page has changed
    private void onPageChanged() {
        // The order matters here. The timer is updated first. For a page with a duration, the
        // remaining countdown starts while playing. A page with no duration pauses playback
        // through pause(p). After a user drag (pageScrolling), playback is paused. If any step
        // throws, the exception is printed and the steps after it, such as hiding the keyboard,
        // are skipped.
        if (getHowto() != null && getPages() != null && getPages().size() > 0) {
            if (getPeoplbrainViewPager() != null) {
                try {
                    // update actionbar
                    if (getPicomtoPlayerPageFragment() != null) {
                        getPicomtoPlayerPageFragment().updateActionBar();
                    }
                    updateTimer();

                    Page p = getPeoplbrainViewPager().getCurrentPage();
                    long time = 0;
                    // we start the Timer view... if there is that only
                    if (p.getDuration() != null) {
                        time = p.getDuration();
                    }

                    // In play mode... configure the next callback for playing the next page
                    if (playing && time > 0) {

                        /* Remaining time */
                        time = time - (time - ((timer.getCurrentTimer() >= 0) ? timer.getCurrentTimer() : time));
                        // Chains playback: the new page's countdown continues from the timer's
                        // current value, using the same reduction as startPlayback.
                        startTimer(time);
                    } else if (playing) {
                        pause(p);
                    }

                    if (pageScrolling) {
                        internalPause();
                    }
                    updateNavbar();

                    PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
                    if (pf != null) {
                        pf.onPageShown();
                    }

                    if (getPreviousPage() != null) {

                        PageFragment pf_previous = getPageFragmentByPage(getPreviousPage());

                        // onPageLeft goes only to a different fragment than the one now shown.
                        // previousPage then becomes the new page, so the next change can tell it
                        // left.
                        if (pf_previous != null && pf != pf_previous) {
                            pf_previous.onPageLeft();;
                            setPreviousPage(p);
                        }
                    }

                    hideKeyboard();
                } catch (Exception e) {
                    System.err.println("ADAPTER Loop : "+e.getMessage());
                }
            }
        }

        // Runs even when the guard above failed, so the after-change listener is told about every
        // call that has a pager and a player fragment.
        if (getPeoplbrainViewPager() != null && getPicomtoPlayerFragment() != null) {
            getPicomtoPlayerFragment().listenerOnAfterPageChanged(getPeoplbrainViewPager().getCurrentPage());
        }
    }

    private GuideAdapter getAdapter() {
        return adapter;
    }

    /**
     * Finds the PageFragment whose root view tag is "page_fragment_" plus the pager's current page
     * index. Only fragments whose views exist can match, so it returns null for a page that is not
     * loaded.
     */
    private PageFragment getCurrentPageFragment() {
        if (getFragmentManager() != null) {

            List<Fragment> fs = getFragmentManager().getFragments();

            if (fs != null) {

                for (Fragment f : fs) {
                    if (f instanceof PageFragment) {

                        PageFragment pf = ((PageFragment) f);

                        if (pf.getView() != null && pf.getView().getTag() != null && pf.getView().getTag().equals("page_fragment_" + getPeoplbrainViewPager().getCurrentPageIndex())) {
                            return pf;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The child FragmentManager of the page fragment. The GuideAdapter and every fragment lookup
     * here use it, and it is null until setPicomtoPlayerPageFragment has run.
     */
    private FragmentManager getFragmentManager() {
        if (getPicomtoPlayerPageFragment() != null) {
            return getPicomtoPlayerPageFragment().getChildFragmentManager();
        }
        return null;
    }

    /**
     * Like the other option getters, this returns false whenever the page fragment or player
     * fragment is missing.
     */
    private boolean getOptionIsAutoStart() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionIsAutoStart();
    }

    private boolean getOptionOffline() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionOffline();
    }

    /**
     * Searches every page of h, not just the current path, and returns the first element whose
     * reference equals ref. It returns null when h, its pages or a match is missing.
     */
    public static PageElement getPageElementByRef(HowTo h, String ref) {
        if (h != null) {
            if (h.getPages() != null) {
                for (Page p: h.getPages()) {
                    if (p != null && p.getElements() != null) {
                        for (PageElement e: p.getElements()) {
                            if (e != null)
                            if (e.getReference() != null) {
                                if (e.getReference().equals(ref)) {
                                    return e;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    private PicomtoPlayerPageFragment getPicomtoPlayerPageFragment() {
        return playerPageFragment;
    }

    /**
     * render uses the resumed workflow cycle to choose the page to start on.
     */
    private WorkflowCycle getResumedCycle() {
        if(getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getResumedCycle();
        }
        return null;
    }

    private Statistics getStatistics() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getStatistics();
        }
        return null;
    }

    private void hideKeyboard() {
        // Hides the soft keyboard using this view's window token, so a keyboard opened on the page
        // just left does not stay over the new page.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * Sets a language only when none is set yet. It prefers the device language if the howto lists
     * it, then the first listed language, then "en". For example, device "de" with ["en","de"]
     * gives "de", device "fr" with ["en","de"] gives "en", and an empty list gives "en".
     */
    private void initLanguage() {
        HowTo h = getHowto();
        if (getCurrentLanguage() == null && h != null) {
            // Default language
            String lang = (h.getLangs() != null && h.getLangs().contains(Locale.getDefault().getLanguage())) ?
                Locale.getDefault().getLanguage() : (h.getLangs() != null && h.getLangs().size() > 0) ? h.getLangs().get(0) : "en";

            setCurrentLanguage(lang);
        }
    }

    private void bindViewPager() {
        if (getPeoplbrainViewPager() != null) {
            getPeoplbrainViewPager().setPeoplbrainPlayerView(this);
        }
    }

    private void init() {
        initLayout(null);
    }

    private void initMarkers() {
        if (navigationLayout != null) {
            navigationLayout.initMarkers();
        }
    }

    /**
     * Shows the current page's duration on the timer unless the operator view option is on. A page
     * with no duration, or the operator view, hides the timer.
     */
    private void updateTimer() {
        if (timer != null && getPeoplbrainViewPager() != null) {
            final Page page = getPeoplbrainViewPager().getCurrentPage();
            if (page != null && page.getDuration() != null && !getPicomtoPlayerFragment().isOptionOperatorView()) {
                timer.updateTimer(page.getDuration());
            } else {
                // Set timer visibility to GONE if is not configurable
                timer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Setting an adapter again rebuilds the pager's pages and can reset its position.
     * updateCurrentLanguage therefore saves the index before this call and moves back to it
     * afterwards.
     */
    private void applyAdapter() {
        if (getPeoplbrainViewPager() != null) {
            getPeoplbrainViewPager().setAdapter(getAdapter());
        }
    }

    /**
     * Clears earlier listeners first, so calling render more than once does not stack page-change
     * callbacks.
     */
    private void setupPageListener() {
        if (getPeoplbrainViewPager() == null)  {
            return;
        }

        getPeoplbrainViewPager().clearOnPageChangeListeners();
        getPeoplbrainViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When the pager becomes idle, any drag is finished off first, then onPageChanged
                // refreshes the new page.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    boolean dragEnded = dragStartPage != null;
                    if (dragStartPage != null) {
                        if (pendingPageRequest) {

                            // isForwardAllowed is false only after a backward drag away from a
                            // form page. In that case the pager is not moved back, so such a drag
                            // is kept. Any other refused drag moves back to the start page, and
                            // that page is asked to show its required fields.
                            if (isForwardAllowed()) {
                                gotoPage(dragStartPage, false, false, false);
                                if(getPeoplbrainViewPager() != null && getPeoplbrainViewPager().getPeoplbrainPlayerView() != null &&
                                    getPeoplbrainViewPager().getPeoplbrainPlayerView()
                                        .getPageFragment(getPeoplbrainViewPager().getCurrentPageIndex()) != null) {
                                    getPageFragment(getPeoplbrainViewPager().getCurrentItem()).onPageRequired();
                                }
                            }

                            pendingPageRequest = false;
                        }
                        dragStartPage = null;
                    }

                    // onPageChanged runs before pageScrolling is cleared. It is set again here
                    // when a drag ended, since onPageSelected may have cleared it. While it is
                    // set, onPageChanged pauses playback after a user drag.
                    if (dragEnded) {
                        pageScrolling = true;
                    }
                    onPageChanged();
                    pageScrolling = false;
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (getPeoplbrainViewPager() != null) {
                        dragStartPage = getPeoplbrainViewPager().getCurrentPage();
                    }

                    if (!canGoToPage(false)) {
                        pendingPageRequest = true;
                    }

                    pageScrolling = true;
                    try {
                        TransformerHolder th = transformers.get("Depth");

                        getPeoplbrainViewPager().setPageTransformer(false, th.transformerClass.newInstance());
                        getPeoplbrainViewPager().setTransitionDuration(0);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // Call onPageLeft when a action have been started to move to another page
                    PageFragment pf = getCurrentPageFragment();
                    if (pf != null) {
                        pf.onPageLeft();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Acts only on selections made during a drag, and only when previousPage is set.
                // pageScrolling is cleared here and set again at idle by onPageScrollStateChanged.
                if (!pageScrolling)
                    return;

                pageScrolling = false;
                if (previousPage == null)
                    return;

                // The move is classified by Page positions. If the previous position was 3,
                // current 4 means next, current 2 means previous, and any other value such as 7
                // means a jump. Next and previous also save the page left as the last page
                // visited.
                if (previousPage.getPosition() != null) {
                    if (previousPage.getPosition() + 1 == getPeoplbrainViewPager().getCurrentPage().getPosition()) {
                        Log.e("onPageSelected", "NEXT : Position précédente " + previousPage.getPosition());
                        getPicomtoPlayerFragment().listenerOnPageNextPage(getPeoplbrainViewPager().getCurrentPage());
                        Log.e("onPageSelected", "Position : " + getPeoplbrainViewPager().getCurrentPage().getPosition());
                        if (getPicomtoPlayerFragment() != null) {
                            getPicomtoPlayerFragment().setLastPageVisited(previousPage.getReference());
                        }
                    } else if (previousPage.getPosition() - 1 != getPeoplbrainViewPager().getCurrentPage().getPosition()) {
                        Log.e("onPageSelected", "GOTOSLIDE : Position précédente : " + previousPage.getPosition());
                        getPicomtoPlayerFragment().listenerOnPageGotoSlide(getPeoplbrainViewPager().getCurrentPage());
                        Log.e("onPageSelected", "Position : " + getPeoplbrainViewPager().getCurrentPage().getPosition());
                    } else {
                        Log.e("onPageSelected", "PREVIOUS : Position précédente : " + previousPage.getPosition());
                        getPicomtoPlayerFragment().listenerOnPagePrevPage(getPeoplbrainViewPager().getCurrentPage());
                        Log.e("onPageSelected", "Position : " + getPeoplbrainViewPager().getCurrentPage().getPosition());
                        if (getPicomtoPlayerFragment() != null) {
                            getPicomtoPlayerFragment().setLastPageVisited(previousPage.getReference());
                        }
                    }
                }

                updateNavbar();

                previousPage = null;
            }
        });
    }

    /**
     * Returns false only when the drag began on a "form" page and the current page's position is
     * lower than the start page's position. In every other case it returns true.
     */
    private boolean isForwardAllowed() {

        if (dragStartPage != null && getPeoplbrainViewPager() != null) {
            Page start = dragStartPage;
            Page current = getPeoplbrainViewPager().getCurrentPage();

            /** Prevent wild dragging **/
            if (start != null && start.getType() != null && start.getType().equals("form")) {

                /** Backward move away from a form page **/
                if (current != null && start.getPosition() > current.getPosition()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void setAdapter(GuideAdapter adapter) {
        this.adapter = adapter;
    }

    private void setCurrentLanguage(String locale) {
        if (getPicomtoPlayerFragment() != null) {
            getPicomtoPlayerFragment().setCurrentLanguage(locale);
        }
    }

    private void setInited(boolean inited) {
        this.inited = inited;
    }

    private void setPeoplbrainViewPager(PeoplbrainViewPager _pv) {
        this.viewPager = _pv;
    }

    /**
     * Forces a redraw and layout pass, then refreshes the navbar buttons.
     */
    void refreshView() {
        // refresh layout
        invalidate();
        requestLayout();
        refreshDrawableState();

        updateNavbar();
    }

    /**
     * Determine if the player can go to the next page
     */
    public boolean canGoToPage(boolean autorizedForced) {
        // Asks the current page's view whether it can be left, and autorizedForced is passed
        // through to it. If the fragment is not found, the answer is true. A view that is not a
        // PageView blocks the move. With no howto or pager, the answer is false.
        if (getHowto() != null && getPeoplbrainViewPager() != null) {
            PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());

            if (pf != null) {
                View view = pf.getPageView();
                if (!(view instanceof PageView) || !((PageView) view).canLeavePage(autorizedForced)) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Tells the player fragment that the guide was completed on this page. next() calls it on a
     * finished end page.
     */
    public void completed(Page current_page) {
        Log.i("Action", "completed(Page page)");

        getPicomtoPlayerFragment().onCompletedPlayer(current_page);
    }

    /**
     * Destroys the current page fragment and drops the pager reference. After this, methods that
     * check the pager for null skip their work. Exceptions are printed, not thrown.
     */
    public void destroy() {
        try {
            if (getPeoplbrainViewPager() != null) {
                PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
                if (pf != null) {
                    pf.onDestroy();
                }

            }
            setPeoplbrainViewPager(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayNavigationOverlay(boolean b) {
        displayNavigationOverlay(b, false);
    }

    public void displayNavigationOverlay(boolean b, boolean userAction) {
        if (navigationLayout != null) {
            navigationLayout.displayNavigationOverlay(b, userAction);
        }
    }

    /**
     * Determine if the picto button should be displayed or not
     */
    public void displayPictoButton() {
        // The first argument is true only when pictograms are turned on for the server and the
        // howto contains pictograms. The second argument, true, asks for the button to be shown,
        // and hidePictoButton passes false.
        getPicomtoPlayerFragment().listenerPictogramEvents(
            GlobalUtils.isPictogramActivated(getServer()) && getHowto().containsPictograms(), true);
    }

    /**
     * Determine if the current page is disable or not
     * Formpage is disable, when there is no connection link to the secondary password feature
     */
    public boolean formPageMustBeDisable(Page _p) {
        // All three conditions must hold: the secondary password feature is on, the device is
        // offline, and the page requires a password. A null page gives false.
        return GlobalUtils.isFdaSecondaryPasswordActivated(getContext()) &&
            !UtilsOffline.isOnline(getContext()) &&
            _p != null && _p.getRequirePass() != null && _p.getRequirePass();
    }

    /**
     * Checks to see if all required fields by the current page have
     * been filled.
     */
    public boolean formsPageIsCompleted(boolean formChecked) {
        // Returns true when the current fragment cannot be found. It returns false when there is
        // no howto, when the page view is not a FormPageView, or when checkAllFieldForPage reports
        // a missing field.
        boolean isComplete = true;
        if (getHowto() != null) {

            PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
            if (pf != null) {

                View view = pf.getPageView();
                if (!(view instanceof FormPageView) || !((FormPageView) view).checkAllFieldForPage(formChecked, pf.getPage(), true)) {
                    isComplete = false;
                }
            }

        } else {
            isComplete = false;
        }

        return isComplete;
    }

    /**
     * The fallback 0 looks the same as being on the first page.
     */
    public int getCurrentItemPosition() {
        if(getPeoplbrainViewPager() != null)
            return getPeoplbrainViewPager().getCurrentItem();
        else
            return 0;
    }

    public String getCurrentLanguage() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getCurrentLanguage();
        }
        return null;
    }

    /**
     * Returns the saved index, not the pager's item. It is −1 until setCurrentPage is called or
     * render finds a resumed cycle.
     */
    public int getCurrentPage() {
        return this.currentPageIndex;
    }

    public ArrayList<PeoplbrainPlayerEventListener> getEventListener() {
        return getPicomtoPlayerFragment().getEventListener();
    }

    public HowTo getHowto() {
        if(getPicomtoPlayerFragment() != null)
            return getPicomtoPlayerFragment().getHowTo();
        else
            return null;
    }

    public ViewGroup getNavbarButtonContainer() {
        return navigationLayout;
    }

    public int getOptionAnnotationEvents() {
        if (getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionAnnotationEvents();
        }
        return ANNOTATION_EVENTS_PAGE;
    }

    public boolean getOptionAuthorPage() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionAuthorPage();
    }

    public boolean getOptionDisplayNavbar() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionDisplayNavbar();
    }

    public boolean getOptionDisplayTimer() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionDisplayTimer();
    }

    public boolean getOptionIsEmbed() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionIsEmbed();
    }

    public boolean getOptionIsShareable() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionIsShareable();
    }

    public boolean getOptionWorkflow() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().getOptionWorkflow();
    }

    /**
     * Matches a PageFragment by the root view tag "page_fragment_" plus idx. A negative index, or
     * a page whose fragment view is not created, gives null.
     */
    public PageFragment getPageFragment(int idx) {
        if (idx < 0)
            return null;

        if (getFragmentManager() != null) {
            List<Fragment> fs = getFragmentManager().getFragments();
            if (fs != null) {

                for (Fragment f : fs) {
                    if (f instanceof PageFragment) {

                        PageFragment pf = ((PageFragment) f);
                        if (pf.getView() != null && pf.getView().getTag() != null && pf.getView().getTag().equals("page_fragment_" + idx)) {
                            return pf;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Compares Page objects by identity, so a different Page instance with the same content does
     * not match.
     */
    public PageFragment getPageFragmentByPage(Page p) {
        if (getFragmentManager() != null) {
            List<Fragment> fs = getFragmentManager().getFragments();
            if (fs != null) {
                for (Fragment f : fs) {
                    if (f instanceof PageFragment) {

                        PageFragment pf = ((PageFragment) f);
                        if (pf.getPage() == p) {
                            return pf;
                        }
                    }
                }
            }
        }
        return null;
    }

    public List<Page> getPages() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getPages();
        }
        return null;
    }

    public PeoplbrainViewPager getPeoplbrainViewPager() {
        return viewPager;
    }

    public PicomtoPlayerFragment getPicomtoPlayerFragment() {
        if (getPicomtoPlayerPageFragment() != null) {
            return getPicomtoPlayerPageFragment().getPicomtoPlayerFragment();
        }
        return null;
    }

    public Page getPreviousPage() {
        return previousPage;
    }

    public WorkflowCycle getResultPage() {
        if(getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getResultPage();
        }
        return null;
    }

    public Server getServer() {
        if(getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getServer();
        }
        return null;
    }

    public TimerView getTimerView() {
        return timer;
    }

    public PeoplbrainUserSession getUserSession() {
        return PeoplbrainUserSession.getInstance();
    }

    public String getYoutubeKey() {
        if(getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().getYoutubeKey();
        }
        return null;
    }

    public boolean gotoSlide(int pos) {
        return gotoSlide(pos, false, true);
    }

    public boolean gotoSlide(int pos, boolean b1) {
        return gotoSlide(pos, b1, true);
    }

    public boolean gotoSlide(int pos, boolean b1, boolean b2) {
        return gotoSlide(pos, b1, b2, true);
    }

    public boolean gotoSlide(int pos, boolean b1, boolean b2, boolean b3) {
        return gotoSlide(pos, b1, b2, b3, true);
    }

    /**
     * b1 runs onPageChanged right away, b2 is passed to animateToIndex, b3 tells the goto-slide
     * listener, and b4 saves the page being left as last visited. The shorter overloads default to
     * b1 false and the rest true. Playback is paused before the move.
     */
    public boolean gotoSlide(int pos, boolean b1, boolean b2, boolean b3, boolean b4) {
        if (getPages() != null && pos <= getPages().size() && canGoToPage(true)) {
            internalPause();
            animateToIndex(pos, b2, b4);

            if (b1)
                onPageChanged();

            if (b3) {
                getPicomtoPlayerFragment().listenerOnPageGotoSlide(getPeoplbrainViewPager().getCurrentPage());
            }

            return true;
        }
        // When the move is refused, the page shown is asked to show what it still requires.
        if(getPeoplbrainViewPager() != null && getPeoplbrainViewPager().getPeoplbrainPlayerView() != null &&
                getPeoplbrainViewPager().getPeoplbrainPlayerView().getPageFragment(getPeoplbrainViewPager()
                        .getCurrentPageIndex()) != null) {
            getPageFragment(getPeoplbrainViewPager().getCurrentItem()).onPageRequired();
        }
        return false;
    }

    /**
     * Moves by reference within the current page path, with b1 false, b2 true and b3 true. It
     * returns false if the page is not on that path.
     */
    public boolean gotoSlide(Page p) {
        return gotoPage(p, false, true, true);
    }

    public void handleVideoPlayer(boolean _b) {
        PageFragment pf = getCurrentPageFragment();
        if (pf != null) {
            pf.handleVideoPlayer(_b);
        }
    }

    public void hidePictoButton() {
        getPicomtoPlayerFragment().listenerPictogramEvents(
            GlobalUtils.isPictogramActivated(getServer()) && getHowto().containsPictograms(), false);
    }

    public void initNext(ImageView next) {
        if (navigationLayout != null && next != null) {
            navigationLayout.initNext(next);
        }
    }

    /**
     * Clears the adapter so the next render builds a new one. The language is set before the timer
     * receives it. The timer must already be found, because it is used directly here.
     */
    public void initPicomtoPlayerView() {
        setAdapter(null);
        initLanguage();
        timer.setCurrentLanguage(getCurrentLanguage());
        timer.setDisplayTimerOption(true);
    }

    public void initPrev(ImageView prev) {
        if (navigationLayout != null && prev != null) {
            navigationLayout.initPrev(prev);
        }
    }

    public void initStop(ImageView stop) {
        if (navigationLayout != null && stop != null) {
            navigationLayout.initStop(stop);
        }
    }

    /**
     * A page is an end page when its end flag is set, or when its reference equals that of the
     * last page in getPages. For example, with pages [A, B, C], C is an end page even without the
     * flag.
     */
    public boolean isEndPage(Page _p) {
        if (_p.getEnd() != null && _p.getEnd()) {
            return true;
        }
        if (getPages() != null) {
            Page lastPage = getPages().get(getPages().size() - 1);

            if (lastPage != null) {
                return lastPage.getReference().equals(_p.getReference());
            }
        }
        return false;
    }

    public boolean isFinished() {
        if (getPicomtoPlayerFragment() != null) {
            return getPicomtoPlayerFragment().isFinished();
        }
        return false;
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * False when there is no pager or no current page.
     */
    public boolean isLastPage() {
        return getPeoplbrainViewPager() != null && getPeoplbrainViewPager().getCurrentPage() != null &&
            isEndPage(getPeoplbrainViewPager().getCurrentPage());
    }

    public boolean isOptionOperatorPlayerOnly() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().isOptionOperatorPlayerOnly();
    }

    public boolean isOptionOperatorView() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().isOptionOperatorView();
    }

    public boolean isOptionPlayerOnly() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().isOptionPlayerOnly();
    }

    public boolean isOptionSimulation() {
        return getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPicomtoPlayerFragment() != null &&
            getPicomtoPlayerPageFragment().getPicomtoPlayerFragment().isOptionSimulation();
    }

    /** Go to the last page viewed**/
    public void last() {
        Log.i("Action", "last()");
        // The saved reference is looked up twice. The move goes through gotoSlide(Page), so the
        // page must be on the current path to be reached.
        if (getPicomtoPlayerFragment().getLastPageVisited() != null &&
            getHowto().findPageByReference(getPicomtoPlayerFragment().getLastPageVisited()) != null) {

            gotoSlide(getHowto().findPageByReference(getPicomtoPlayerFragment().getLastPageVisited()));
        }
    }
    public void next() {
        Log.i("Action", "next()");
        // next() leaves the page only when canGoToPage(true) allows it. Otherwise it hides the
        // overlay and asks the page to show its required fields.
        if (canGoToPage(true)) {
            internalPause();

            boolean isLastPage = isEndPage(getPeoplbrainViewPager().getCurrentPage());
            // On the end page, a single page or a non-form page counts as finished
            if (isLastPage) {
                if (getPages() != null && getPages().size() == 1) {
                    setFinished(true);
                }
                if (getPeoplbrainViewPager() != null &&
                    getPeoplbrainViewPager().getCurrentPage() != null &&
                    getPeoplbrainViewPager().getCurrentPage().getType() != null &&
                    !getPeoplbrainViewPager().getCurrentPage().getType().equals("form")) {
                    setFinished(true);
                }
            }

            // A finished end page completes the guide instead of moving. On a form end page in a
            // guide of several pages, finished is not set here; validateForm sets it before
            // calling next, and that is how a form end page completes.
            if (isLastPage && isFinished()) {
                completed(getPeoplbrainViewPager().getCurrentPage());
            } else {
                internalNext();
                // The next-page listener is told the page that is current after internalNext. On
                // the last index that is the same page.
                getPicomtoPlayerFragment().listenerOnPageNextPage(getPeoplbrainViewPager().getCurrentPage());
            }
        }else {
            if(getPeoplbrainViewPager() != null && getPeoplbrainViewPager().getPeoplbrainPlayerView() != null &&
                getPeoplbrainViewPager().getPeoplbrainPlayerView()
                    .getPageFragment(getPeoplbrainViewPager().getCurrentPageIndex()) != null) {
                displayNavigationOverlay(false);
                getPageFragment(getPeoplbrainViewPager().getCurrentItem()).onPageRequired();
            }
        }
    }


    /**
     * Handles the result of the upload screen. The element and file come back as serializable
     * extras. Every element of every page with the same reference gets the new file in its
     * PreviewForm, its page is asked to refresh, and onFormChange marks the current page as
     * changed. The break ends only the element loop, so later pages are still searched.
     */
    public void onFileUploaded(Intent _intent) {
        if (_intent != null && _intent.hasExtra("upload.activity.result.page.element")) {
            PageElement pe = (PageElement) _intent.getSerializableExtra("upload.activity.result.page.element");
            File _file = (File)_intent.getSerializableExtra("upload.activity.result.file");

            if (pe != null && _file != null) {

                if (getPages() != null && getPages().size() > 0) {
                    for (Page p : getPages()) {
                        if (p.getElements() != null && p.getElements().size() > 0) {
                            for (PageElement e : p.getElements()) {
                                if (pe.getReference() != null && e.getReference() != null && e.getReference().equals(pe.getReference())) {
                                    ((PreviewForm) e.getPreview()).updateFile(_file);

                                    // On page required
                                    if (getPageFragmentByPage(p) != null) {
                                        getPageFragmentByPage(p).onPageRequired();
                                    }

                                    onFormChange();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A change on a form makes the current page unanswered again and editable. Its required fields
     * are then re-checked and the navbar is refreshed.
     */
    @Override
    public void onFormChange() {
        if (getCurrentPageFragment() != null) {
            getCurrentPageFragment().getPage().setLocalAnswered(false);
            getCurrentPageFragment().getPage().setEditable(true);
            getCurrentPageFragment().onPageRequired();
        }

        updateNavbar();
    }

    public void onPageFormValidated() {
        if(getCurrentPageFragment() != null)
            getCurrentPageFragment().onPageFormValidated();
    }

    /** Use for page that does not have a scrollable system **/
    @Override
    public void onSwipeWithNonScrollbar() {

        // Called by the pager when a swipe lands on a page without a scroll bar. The result of
        // canLeavePage(true) is not used; afterwards the page is asked to show its required
        // fields.
        PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
        if (pf != null) {
            if (pf.getView() instanceof PageView) {
                PageView view = (PageView) pf.getView();

                // check if the page can be left (forms)
                if (view != null) {
                    view.canLeavePage(true);
                }
            }
            pf.onPageRequired();
        }
    }

    /**
     * Only the first path in the list is uploaded. An empty list, or a null first entry, does
     * nothing.
     */
    public void onUploadFile(PageElement pe, ArrayList<String> _files, PicomtoPlayerFragment _pf) {
        if (_files != null && _files.size() > 0 && _files.get(0) != null) {
            File _file = new File(_files.get(0));

            uploadFile(pe, _file, _pf);
        }
    }

    /**
     * Pauses playback locally first, then tells the player fragment.
     */
    public void pause(Page current_page) {
        Log.i("Action", "pause(Page page)");
        internalPause();

        getPicomtoPlayerFragment().onPausePlayer(current_page);
    }

    public void play(Page current_page) {
        Log.i("Action", "play(Page page)");
        startPlayback();

        getPicomtoPlayerFragment().listenerOnPlayerPlay(current_page);
    }

    /**
     * The previous-page listener is called even on page 0, where the pager does not move.
     */
    public void previous() {
        Log.i("Action", "previous()");
        internalPause();

        internalPrevious();

        if (getPicomtoPlayerFragment() != null) {

            if (getPeoplbrainViewPager() != null) {
                getPicomtoPlayerFragment().listenerOnPagePrevPage(getPeoplbrainViewPager().getCurrentPage());
            }
        }
    }

    /**
     * When no adapter exists, or update is false, it builds a new adapter and listener, applies
     * them, sets up markers and tells the player fragment that the player is ready. With an
     * existing adapter and update true, only the performance trace runs.
     */
    public void render(boolean update, boolean manual) {
        Trace t01 = FirebasePerformance.startTrace("on_render_player");

        if (getAdapter() == null || !update) {
            setAdapter(new GuideAdapter(getFragmentManager(), getPeoplbrainViewPager()));

            setupPageListener();

            applyAdapter();
            initMarkers();

            if (!update) {
                // The playing state and timer value are saved first, because the gotoSlide below
                // calls internalPause, which clears playing and resets the timer. They are
                // restored afterwards, so playback resumes where it was.
                boolean playing = this.playing;
                long time = timer.getCurrentTimer();

                // Resume on the page saved by the workflow cycle
                if (getResumedCycle() != null) {
                    // The start page is the page whose reference matches the cycle's navigation
                    // reference. Its index is stored in currentPageIndex.
                    for (Page p : getPicomtoPlayerFragment().getPages()) {

                        if (p != null && p.getReference() != null) {

                            if (getResumedCycle().getNavigation() != null &&
                                p.getReference().equals(getResumedCycle().getNavigation().getPageReference())) {

                                currentPageIndex = getPicomtoPlayerFragment().getPages().indexOf(p);
                                break;
                            }
                        }
                    }
                }

                // Starts on the saved index or on 0. The goto listener is told only when manual is
                // true, and b4 false keeps the last page visited from being overwritten by this
                // start move.
                gotoSlide((getCurrentPage() > -1) ? getCurrentPage() : 0, false, false, manual, false);
                timer.setCurrentTimer(time);
                if (getOptionIsAutoStart() || playing) {
                    play(getPeoplbrainViewPager().getCurrentPage());
                }
            }

            setInited(true);
            updateNavbar();
            updateTimer();

            getPicomtoPlayerFragment().listenerOnPlayerInited();

            // When offline mode is on and the device is online, a sync is started for this howto
            // and user. Any failure is printed and skipped.
            if (getOptionOffline() && UtilsOffline.isOnline(getContext())) {
                try {
                    SyncPlayerOffline spo = SyncPlayerOffline.getInstance();

                    Intent _syncIntent = new Intent();

                    _syncIntent.putExtra("EXTRA_HOWTO_ID_SERVICE", getHowto().getId());
                    _syncIntent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", getUserSession().getUser(getContext()).getId());

                    spo.startService(getContext(), _syncIntent);
                } catch (Exception e) {
                    System.out.println("PLAYER - Offline lib is not available" + e.getMessage());
                }
            }

            // Runs last so the adapter rebuilds its pages after the listener and start page are in
            // place.
            getAdapter().notifyDataSetChanged();
        }

        t01.stop();
    }

    public void resizeNavigationsItems(String resolution, float factor) {
        if (navigationLayout != null) {
            navigationLayout.resizeNavigationsItems(factor);
        }
    }

    public void resume() {
        if (getPeoplbrainViewPager() != null) {
            PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
            if (pf != null) {
                pf.resume();
            }
        }
    }

    public void setCurrentPage(int p) {
        this.currentPageIndex = p;
    }

    public void setFinished(boolean finished) {
        if (getPicomtoPlayerFragment() != null) {
            getPicomtoPlayerFragment().setFinished(finished);
        }
    }

    /**
     * Scales the timer text in pixels as the navbar size times factor, divided by the width that
     * SizeUtils derives from the resolution string.
     */
    public void setNavbarSize(String resolution, float factor) {
        if (getPeoplbrainViewPager() != null && getPeoplbrainViewPager().getRootView() != null) {
            // Set bar size
            if (timer != null) {
                float navbar_size = ScreenUtils.getNavBarSize(resolution);
                timer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (navbar_size*factor)/SizeUtils.getWidthFromResolution(resolution));
            }
        } else {
            System.err.println("ERROR : CANNOT FIND ROOT VIEW");
        }
    }

    public void setPicomtoPlayerPageFragment(PicomtoPlayerPageFragment pf) {
        this.playerPageFragment = pf;
    }

    public void setPreviousPage(Page _p) {
        previousPage = _p;
    }

    public void setResultPage(WorkflowCycle wc) {
        if(getPicomtoPlayerFragment() != null) {
            getPicomtoPlayerFragment().updateResultPage(wc);
        }
    }

    public void setTimerView(TimerView _timer) {
        timer = _timer;
    }

    public void stop(Page current_page) {
        Log.i("Action", "stop(Page page)");

        getPicomtoPlayerFragment().onStopPlayer(current_page);
    }

    /**
     * The index is saved before applyAdapter, which rebuilds the pages in the new language. The
     * pager then moves back to that index without notifying the goto-slide listener.
     */
    public void updateCurrentLanguage(String _lang) {
        setCurrentLanguage(_lang);
        int current_index = getPeoplbrainViewPager().getCurrentPageIndex();
        applyAdapter();
        // return to the good page
        if (getPeoplbrainViewPager() != null) {
            gotoSlide(current_index, false, false, false);
        }
    }

    public void updateNavbar() {
        if (navigationLayout != null) {
            navigationLayout.updateNavbar();
        }

    }

    public void updateNavbar(ImageView prev, ImageView next, ImageView stop, ImageView play, ImageView pause) {
        if (navigationLayout != null) {
            navigationLayout.updateNavbar(prev, next, stop, play, pause);
        }

    }


    /**
     * Set answers to an formPage
     * @param pageIndex index of the form page
     * @param answers element holding the answers
     */
    public void updatePagePreviewForm(int pageIndex, PageElement answers) {
        // Only a "form" page with elements is updated. The element with the same reference as
        // answers is replaced in the page's element list, and that field index is then passed to
        // the fragment currently shown. If no element matches, nothing changes.
        if (getPeoplbrainViewPager() != null && getHowto() != null &&  getPages().size() > pageIndex) {

            Page p = getPages().get(pageIndex);

            if (p != null && p.getType() != null && p.getType().equals("form") && p.getElements() != null && p.getElements().size() > 0) {


                // find field in page element
                int e_index = 0;
                boolean found = false;
                for (PageElement e: p.getElements()) {
                    if (e.getReference().equals(answers.getReference())) {
                        found = true;
                        break;
                    }
                    ++e_index;
                }

                // found guards the case where the loop ran through the whole list without a match,
                // which leaves e_index equal to the list size.
                if (p.getElements().size() > e_index && found) {
                    p.getElements().set(e_index, answers);

                    // apply update to all

                    if (getPages().get(pageIndex) != null) {
                        if (getPages().get(pageIndex).getReference() != null) {
                            if (getPages().get(pageIndex).getReference().equals(p.getReference())) {
                                getPages().set(pageIndex, p);
                            }
                        }
                    }

                    if (getPageFragment(getPeoplbrainViewPager().getCurrentItem()) != null) {
                        getPageFragment(getPeoplbrainViewPager().getCurrentItem()).updateFormField(e_index, answers);
                    }
                }
            }
        }
    }

    /**
     * The statistics object records the upload and returns a task id. The upload screen receives
     * that id along with the session, user, howto, element and file. When there is no statistics
     * object, no upload screen starts, but the form is still marked as changed.
     */
    public void uploadFile(PageElement element, File _file, PicomtoPlayerFragment pcpf) {
        if (_file != null && element != null) {
            if (getStatistics() != null) {
                long taskId = getStatistics().upload(element, _file);

                Intent intent = new Intent(getContext(), UploadActivity.class);
                intent.putExtra("upload.activity.extra.session", getUserSession().getUser(getContext()).getSessionId());
                intent.putExtra("upload.activity.extra.task.id", taskId);
                intent.putExtra("upload.activity.extra.user.id", getUserSession().getUser(getContext()).getId());
                intent.putExtra("upload.activity.extra.howto.id", getHowto().getId());
                intent.putExtra("upload.activity.extra.page.element", element);
                intent.putExtra("upload.activity.extra.file.uploaded", _file);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // One upload screen: for the player's result when there is one, else a plain start.
                if (pcpf != null && pcpf.getActivity() != null) {
                    pcpf.getActivity().startActivityForResult(intent, UploadActivity.RESULT_CODE_UPLOAD_ACTIVITY);
                } else {
                    getContext().startActivity(intent);
                }
            }

            if (getPeoplbrainViewPager().getPeoplbrainPlayerView() != null) {
                getPeoplbrainViewPager().getPeoplbrainPlayerView().onFormChange();
            }

            // Update PageElement file when offline
            if (!UtilsOffline.isOnline(getContext())) {
                Log.i("PeoplbrainWorkflow", "onUploadFile Offline");
                if (element.getPreview() != null) {
                    ((PreviewForm)element.getPreview()).updateFile(_file);
                }

                if (getPeoplbrainViewPager().getPeoplbrainPlayerView().
                    getPageFragment(getPeoplbrainViewPager().getCurrentItem()) != null) {

                    getPeoplbrainViewPager().getPeoplbrainPlayerView().
                        getPageFragment(getPeoplbrainViewPager().getCurrentItem()).onPageRequired();
                }


                if (getCurrentPageFragment() != null) {
                    getCurrentPageFragment().onPageRequired();
                }
            }
        }
    }

    /**
     * Each event listener is told about the form on the current page. An end page is marked
     * finished so that the next() call that follows completes the guide instead of moving on.
     */
    public void validateForm() {
        List<PeoplbrainPlayerEventListener> events = getEventListener();
        if (events != null) {
            for (PeoplbrainPlayerEventListener event: events) {
                if (getPeoplbrainViewPager() != null) {
                    event.onForm(getPeoplbrainViewPager().getCurrentPage());

                }
            }
        } else {
            System.err.println("PLAYER - Click, but listener undefined");
        }

        if (isEndPage(getPeoplbrainViewPager().getCurrentPage())) {
            setFinished(true);
        }

        next();
    }

    /**
     * After the secondary password is accepted, the current page becomes editable and re-checks
     * its required fields.
     */
    public void validatedSecondaryPassword() {
        PageFragment pf = getPageFragment(getPeoplbrainViewPager().getCurrentItem());
        if (pf != null && pf.getPage() != null) {
            pf.getPage().setEditable(true);
            pf.onPageRequired();
        }
    }


    /**
     * Holds a transformer class instead of an instance, so a fresh transformer is created each
     * time one is applied.
     */
    private static final class TransformerHolder {
        final Class<? extends ViewPager.PageTransformer> transformerClass;

        TransformerHolder(Class<? extends ViewPager.PageTransformer> tc) {
            transformerClass = tc;
        }
    }

    static {
        // Names are case-sensitive. The code in this class applies only "fade", for moves made in
        // code, and "Depth", for drags.
        transformers.put("Depth", new TransformerHolder(DepthPageTransformer.class));
        transformers.put("FlipHorizontalTransformer", new TransformerHolder(FlipHorizontalTransformer.class));
        transformers.put("AccordionTransformer", new TransformerHolder(AccordionTransformer.class));
        transformers.put("explode", new TransformerHolder(RotateUpTransformer.class));
        transformers.put("fade", new TransformerHolder(FadeTransformer.class));
        transformers.put("default", new TransformerHolder(DefaultTransformer.class));
    }
}
