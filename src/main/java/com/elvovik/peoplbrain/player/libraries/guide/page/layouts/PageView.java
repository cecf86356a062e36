/*
 * Builds and runs one page of the guide player inside a ConstraintLayout. initPage reads the Page
 * held by a PageFragment and handles each PageElement by its type: images, SVGs, triggers, videos,
 * YouTube containers, form rows and pictogram grids. It also renders the page's localized
 * description as HTML with clickable &, @ and # annotations. On each measure pass, onMeasure takes
 * this page's layout object from PicomtoPlayerLayout and resizes texts, navigation buttons and
 * elements from its offsets, sizes and ratio. The lifecycle calls onPageShown, onPagePause,
 * onPageResume and onPageLeft start, pause, rebuild and release ExoPlayer or YouTube playback,
 * finding views by the "page_", "VIDEO_", "SVG_" and "TRIGGER_" tags set during setup. Clicks,
 * annotation links, trigger buttons and form validation go to the PeoplbrainPlayerView and its
 * event listeners.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.model.LocalElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.PicomtoPlayerLayout;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.exoplayer.ZoomableExoPlayerView;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.DatacaptureAdapter;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.TriggerView;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.YoutubeSupportFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass.PicomtoAnnotationButton;
import com.elvovik.peoplbrain.player.libraries.pictogram.PictogramListAdapter;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ManufacturerUtil;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PeoplbrainClickableSpan;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PeoplbrainLinkMovementMethod;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PeoplbrainTagHandler;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PicomtoWyswygHandler;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.glass.AnnotationInterface;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.glass.LinkPicomto;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.glass.PicomtoTagHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;
import com.caverock.androidsvg.SVGParseException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.otaliastudios.zoom.ZoomLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstraction of the pages used in the player
 */

public class PageView extends ConstraintLayout implements View.OnClickListener, ListScrollerListener, AnnotationInterface, Player.EventListener{
    /**
     * URI of the source last handed to a player by initUriPlayer. A new player is built only when
     * the resolved URI differs from this one. onPagePause and releasePlayer set it back to null,
     * so the next initialization always builds a fresh player, even for the same clip.
     */
    Uri videoUri = null;
    /**
     * Fragment that supplies the page, the owning PeoplbrainPlayerView and the fragment's root
     * view. It is set by initPage. Most methods return early while it is null, but onClick,
     * handleRoomEvent, onPageFormValidated and handleVideoPlayer dereference it directly, so
     * initPage must have run before they are reached.
     */
    PageFragment pageFragment;
    /**
     * Playback position and play flag restored from a saved Bundle. Every player initialization
     * seeks to videoPosition when it is above zero and then applies videoPlay, so a view with no
     * saved state starts at 0 and plays.
     */
    private long videoPosition = 0;
    private boolean videoPlay = true;
    /**
     * Largest layout ratio seen by onMeasure so far. It starts at 0 and only ever grows, so the
     * pictogram reload and the description rebuild happen once per new maximum instead of on every
     * measure pass.
     */
    private float maxRatio = 0;
    /**
     * Recycler listing the data-capture rows. initPage finds it only for pages of type form. The
     * scroll helpers look it up from the root view when it is still null, and it can also be
     * replaced through setFormRecyclerView.
     */
    private RecyclerView formRecyclerView;
    /**
     * Whether the pictogram scroll view should be visible. onPictoAction toggles it,
     * resizeNavigation applies it to the current page, and it is saved and restored under the key
     * pictoDisplayed.
     */
    private boolean pictoDisplayed = true;
    /**
     * Scroll component found in the page layout. Once initPage registers this view with it, it
     * calls onScrollUp, onScrollDown, onScrollTop and onScrollBottom.
     */
    private ListScrollerComponent scrollerComponent;
    /**
     * Navbar size copied from the layout object on each onMeasure and passed on to the element
     * resize methods.
     */
    private float navbarSize;

    // related to exoplayer
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * DASH player built by initMpdPlayer. It is kept here so later MPD initializations reuse it
     * instead of building a second one, and releasePlayer sets it back to null. Players built for
     * plain URIs are attached to the view but never stored in this field.
     */
    private SimpleExoPlayer player;

    /**
     * From API 23 the two-argument getColor is used with a null theme; older platforms use the
     * single-argument form, which does not take a theme.
     */
    private int getColorCompat(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(id, null);
        } else {
            return getResources().getColor(id);
        }
    }

    /**
     * The constructors only pass through to ConstraintLayout. Nothing is built until initPage
     * receives a PageFragment, so an inflated PageView stays as its layout file describes it.
     */
    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    static {
        // Runs once, when the class is loaded and before any PageView exists, so that AppCompat
        // can use vector drawables referenced through resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * This method is initialize the current page into the main layout.
     * the view is rebuild with the content specified by the current {@link PageFragment}
     *
     * @param pageFragment the fragment that contain the current page you want to show
     */
    public void initPage(PageFragment pageFragment) {
        // The fragment is stored before the checks below. The lifecycle and save methods therefore
        // see it even when a check stops the setup early and the page stays empty.
        this.pageFragment = pageFragment;

        // check differents routines to validate the pageFragment
        if (pageFragment.getHowTo() == null) {
            return;
        }

        if (pageFragment.getPage() == null) {
            return;
        }

        if (pageFragment.getPeoplbrainPlayerView() == null) {
            return;
        }

        // All lookups in this class are scoped to this view's subtree. Without the contain layout
        // there is no place to build into, so the page is left as inflated.
        ViewGroup contain = (ViewGroup) findViewById(R.id.contain);

        if (contain == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        Page page = pageFragment.getPage();

        // onPageShown, onPagePause, onPageResume, onPageLeft, saveInstanceState and
        // onPlayerStateChanged all search for this tag before touching media. A page whose setup
        // stopped before this point therefore never starts, pauses, saves or releases a player.
        contain.setTag("page_" + page.getId());

        if (pageFragment.getHowTo().getPageCurrentPath() != null) {
            // The tag carries the page's index in the how-to's current path; for example, the
            // third page of the path gets page_fragment_2.
            setTag("page_fragment_" + pageFragment.getHowTo().getPageCurrentPath().indexOf(page));
        }
        // attribute to playerview the id of the page
        if (page.getId() != null) {
            setId((int) (page.getId() * 1000));
        } else if (page.getPosition() == null) {
            setId(0);
        } else {
            setId((int) (page.getPosition() * 1000));
        }

        // Pages with the author layout show the player's loading screen. That screen is looked up
        // on the player view, not inside this page.
        if (page.getLayout() == PeoplbrainPlayerView.PAGE_LAYOUT_AUTHOR) {
            LinearLayout playerLoadingScreen = (LinearLayout) pageFragment.getPeoplbrainPlayerView().findViewById(R.id.player_loading_screen);
            if (playerLoadingScreen != null) {
                playerLoadingScreen.setVisibility(View.VISIBLE);
            }
        }

        // Registering this view lets the scroll component drive the form scroll helpers further
        // down.
        scrollerComponent = (ListScrollerComponent) findViewById(R.id.scroll_component_form);
        if (scrollerComponent != null) {
            scrollerComponent.setScrollerComponentInterface(this);
        }
        // Form pages get a vertical, non-reversed LinearLayoutManager so the data-capture rows
        // stack top to bottom. The adapter is attached only after the loop below has collected the
        // form elements.
        if (page.getType().equals("form")) {
            formRecyclerView = (RecyclerView) findViewById(R.id.data_capture_elements);

            if (formRecyclerView != null) {
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                formRecyclerView.setLayoutManager(mLayoutManager);
            }
        }

        // add listener on Description to display navigation to mobile players
        if (!pageFragment.getPeoplbrainPlayerView().isOptionOperatorView() && !pageFragment.getPeoplbrainPlayerView().isOptionPlayerOnly() && !pageFragment.getPeoplbrainPlayerView().isOptionOperatorPlayerOnly()) {
            // In zoomable layouts the zoom container and its SVG and image children each get the
            // same listener as the page itself, so a tap on any of them also reaches onClick. In
            // operator, player-only and operator-player-only modes none of them gets a listener.
            setOnClickListener(this);
            if (findViewById(R.id.contain_zoom) instanceof ZoomLayout) {
                if (findViewById(R.id.svgView) != null) {
                    findViewById(R.id.svgView).setOnClickListener(this);
                }
                if (findViewById(R.id.imageView) != null) {
                    findViewById(R.id.imageView).setOnClickListener(this);
                }
                findViewById(R.id.contain_zoom).setOnClickListener(this);
            }
        }

        // Set the background color
        if (getRootView() != null && page.getBgcolor() != null && !page.getBgcolor().isEmpty() && !page.getType().equals("form")) {
            // Color.parseColor accepts forms such as #RRGGBB. It throws IllegalArgumentException
            // on anything it cannot read, which would end initPage here. Form pages keep the
            // background of their layout.
            getRootView().setBackgroundColor(Color.parseColor(page.getBgcolor()));
        }

        // The description is first built at ratio 1. onMeasure rebuilds it whenever the layout
        // reaches a larger ratio.
        setupDescriptionText(1);

        TextView loadingView = (TextView) findViewById(R.id.loading_text);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // elements stays null on non-form pages, and that null is what stops image and form
        // elements from being collected there.
        ArrayList<PageElement> elements = null;

        if (page.getType().equals("form")) {
            elements = new ArrayList<>();
        }

        // Pictogram elements of type json are gathered in page order and handed to the grid once
        // the loop ends.
        ArrayList<PageElement> jsonElements = new ArrayList<>();

        List<PageElement> pageElements = page.getElements();

        // find differents elements given by the server to return the correct view with correct settings
        if (pageElements != null && pageElements.size() > 0) {

            //for each page element we create a new view given by the PageElement object
            for (PageElement pageElement : pageElements) {

                // Each element is handled inside its own try. An element that throws, for example
                // one whose preview is of an unexpected class, is printed, and the remaining
                // elements are still set up.
                try {
                    switch (pageElement.getType()) {
                        case "image":
                            showImage(pageElement);
                            // On a form page an image element falls through into the form case and
                            // is also added to the form list, so the recycler shows it among the
                            // fields. On any other page the break stops after showImage.
                            if (!page.getType().equals("form") || elements == null) {
                                break;
                            }

                        case "form":
                            // A form element on a non-form page has no list to join and is
                            // skipped.
                            if (elements == null) {
                                break;
                            }
                            elements.add(pageElement);
                            break;
                        case "json":
                            jsonElements.add(pageElement);
                            break;
                        case "trigger":
                            addTriggerView(pageElement);
                            break;
                        case "video":
                            // Video elements only get their view tagged here. Playback starts
                            // later, from onPageShown or onPageResume.
                            setupVideoTag(pageElement);
                            break;
                        case "svg":
                            loadSvg(pageElement);
                            break;
                        case "youtube":
                            setupYoutubeView(pageElement, page);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // if the current page is a form we need to add information to the recyclerview
        if (formRecyclerView != null && elements != null && elements.size() > 0) {
            ConstraintLayout contentLayout = (ConstraintLayout) findViewById(R.id.contain);
            // On form pages the content area toggles the overlay as well, except in operator view.
            if (!pageFragment.getPeoplbrainPlayerView().isOptionOperatorView() && contentLayout != null) {
                contentLayout.setOnClickListener(this);
            }

            // The Boolean wrappers are checked for null first. A page counts as closed only when
            // both limitedAnswers and answered are true; the message then replaces the form, and
            // no adapter is built.
            if (page.getLimitedAnswers() != null && page.getLimitedAnswers() && page.getAnswered() != null && page.getAnswered()) {

                formRecyclerView.setVisibility(View.GONE);

                TextView pageAlreadyAnswered = (TextView) findViewById(R.id.data_capture_page_answered);

                if (pageAlreadyAnswered != null) {
                    pageAlreadyAnswered.setVisibility(View.VISIBLE);
                }
            } else {
                //attach an adapter to the recyclerview with the elements of type form
                DatacaptureAdapter dataCaptureAdapter = new DatacaptureAdapter(elements, pageFragment.getPeoplbrainPlayerView(), page);
                formRecyclerView.setAdapter(dataCaptureAdapter);
            }
        }

        // check if the current pageview need to display elements of type json (pictogram)
        setupPictogramGrid(jsonElements);
    }

    /**
     * display the given description into the text view by setting right text
     */
    private void setupDescriptionText(float ratio) {

        // The text view is found through getDescriptionId rather than a fixed id. When the layout
        // has no such view, all text handling is skipped.
        TextView description = (TextView) findViewById(getDescriptionId());

        if (description == null) {
            return;
        }

        // in simulation mode, a click on the description is forwarded to the listeners
        if (pageFragment.getPeoplbrainPlayerView().isOptionSimulation()) {
            description.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners are asked in order. The first one that returns true from
                    // onTextPageClick ends the loop, so later listeners never see that click.
                    List<PeoplbrainPlayerEventListener> listeners = pageFragment.getPeoplbrainPlayerView().getEventListener();
                    if (listeners != null) {
                        for (PeoplbrainPlayerEventListener listener : listeners) {
                            if (listener.onTextPageClick(pageFragment.getPage())) {
                                break;
                            }
                        }
                    }
                }
            });
        } else if (!pageFragment.getPeoplbrainPlayerView().isOptionOperatorView()) {
            // Outside simulation and operator view, a tap on the description toggles the
            // navigation overlay through onClick.
            description.setOnClickListener(this);
        }

        Page page = pageFragment.getPage();
        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        // In a templated player, every page except text pages hides its description. INVISIBLE
        // keeps the view's space in the layout, unlike GONE.
        if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().isTemplated() && !page.getType().equals("text")) {
            description.setVisibility(View.INVISIBLE);
            return;
        }

        // get the content in the correct language and apply to page description
        String descriptionMessage = page.getName().get(peoplbrainPlayerView.getCurrentLanguage());
        if (descriptionMessage != null && descriptionMessage.length() > 0) {

            // The tag handler receives the layout ratio; it is 1 on the first pass and larger when
            // onMeasure rebuilds the text.
            PeoplbrainTagHandler peoplbrainTagHandler = new PeoplbrainTagHandler(getContext(), ratio);

            try {
                // If addBackgroundToPageText throws, the assignment never happens and the text
                // continues unmodified; only the exception message is printed.
                descriptionMessage = PicomtoWyswygHandler.addBackgroundToPageText(descriptionMessage);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            // In glass mode the text is parsed once more, only for what the handler does while
            // parsing. The PicomtoTagHandler receives this view as its AnnotationInterface, whose
            // onLinkFind adds annotation buttons, and the returned Spanned is thrown away. Before
            // API 24 this extra pass uses the PeoplbrainTagHandler instead.
            if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().isOptionWorkOnGlass()) {

                // add a PicomtoTagHandler to text
                PicomtoTagHandler picomtoTagHandler = new PicomtoTagHandler(this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(descriptionMessage, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, picomtoTagHandler);
                } else {
                    Html.fromHtml(descriptionMessage, null, peoplbrainTagHandler);
                }
            }

            if (descriptionMessage != null) {
                Spanned spanned = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 the div line-break flag lets Html.fromHtml separate div blocks
                    // with a single line break itself, so no rewriting is needed.
                    spanned = Html.fromHtml(descriptionMessage, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, peoplbrainTagHandler);
                } else {
                    // Older platforms get the div handling by rewriting the HTML. Empty divs are
                    // removed, a br that closes one div and opens the next becomes a single br,
                    // and every div tag is renamed picomto so it reaches the tag handler. A
                    // leading opening picomto tag is then dropped. For example,
                    // "<div>A</div><div>B</div>" becomes "A</picomto><picomto>B</picomto>".
                    spanned  = Html.fromHtml(descriptionMessage.replaceAll("<div(( )+([^>]*))?>( +)?</div>", "").replaceAll("<br(( )+([^>]*))?/?></div><div(( )+([^>]*))?>", "<br />").replaceAll("(</?)div\\b", "$1picomto").replaceFirst("^(<picomto(( )?([^>]*))?>)", ""), null, peoplbrainTagHandler);
                }

                // Trailing whitespace, such as the newlines that HTML blocks leave at the end, is
                // cut so no empty lines sit below the text. SpannableString makes the result
                // mutable for the click spans added next.
                Spannable spannable = new SpannableString(trimTrailingWhitespace(spanned));

                // add click listeners on each event words
                if ((peoplbrainPlayerView.getOptionAnnotationEvents() & PeoplbrainPlayerView.ANNOTATION_EVENTS_PAGE) != 0) {
                    // event annotation ('&' followed by a number)
                    Pattern pattern = Pattern.compile("(^(&([0-9]+))\\b)|( (&([0-9]+))\\b)|([;,.!?>](&([0-9]+))\\b)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(spannable);
                    while (matcher.find()) {
                        // The span starts one character after the match. For " &12" or ",&12", the
                        // leading space or punctuation mark is therefore left out, and the span
                        // covers "&12".
                        spannable.setSpan(new PeoplbrainClickableSpan(matcher.group(), PeoplbrainPlayerEvent.EVENT_TYPE_AMP), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // Each annotation kind is gated by its own bit in the option mask. With the PAGE
                // and SEARCH bits set but not USER, & and # become clickable while @ stays plain
                // text.
                if ((peoplbrainPlayerView.getOptionAnnotationEvents() & PeoplbrainPlayerView.ANNOTATION_EVENTS_USER) != 0) {
                    // manage navigate annotation
                    Pattern pattern = Pattern.compile("(^(@([.\\-_a-zA-Z0-9]*))\\b)|( (@([.\\-_a-zA-Z0-9]*))\\b)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(spannable);
                    while (matcher.find()) {
                        spannable.setSpan(new PeoplbrainClickableSpan(matcher.group(), PeoplbrainPlayerEvent.EVENT_TYPE_AT), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                if ((peoplbrainPlayerView.getOptionAnnotationEvents() & PeoplbrainPlayerView.ANNOTATION_EVENTS_SEARCH) != 0) {
                    // manage tag annotation
                    Pattern pattern = Pattern.compile("(^(#([-_a-zA-Z]+[-_a-zA-Z0-9]*))\\b)|( (#([-_a-zA-Z][-_a-zA-Z0-9]*))\\b)|([;,.!?>](#([-_a-zA-Z][-_a-zA-Z0-9]*))\\b)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(spannable);
                    while (matcher.find()) {
                        spannable.setSpan(new PeoplbrainClickableSpan(matcher.group(), PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG), matcher.start() + 1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                description.setVisibility(View.VISIBLE);
                description.setLinkTextColor(getColorCompat(R.color.text_link_color));
                description.setText(spannable);
                // The movement method is a shared instance. It is told which player view to report
                // to before it is installed, and without a movement method the clickable spans
                // would not react to taps.
                PeoplbrainLinkMovementMethod pl = PeoplbrainLinkMovementMethod.getInstance();
                pl.setPeoplbrainViewer(peoplbrainPlayerView);
                description.setMovementMethod(pl);
            }
        } else if (!page.getType().equals("text")) {
            // Empty or missing text on a non-text page hides the description but keeps its space;
            // a text page leaves the view as it was.
            description.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuild the description with the given ratio
     */
    private void updateDescriptionSize(float ratio) {
        // The whole description is rebuilt, its listeners and spans included, so the tag handler
        // receives the new ratio.
        setupDescriptionText(ratio);
    }


    /**
     * Display only the image and the associated invisible click listener
     *
     * @param element the element containing the image informations
     */
    private void showImage(PageElement element) {

        // Restores the page image to full opacity; setupYoutubeView dims the same view to 0.5. The
        // picture itself is loaded by loadImage during onMeasure.
        ImageView iv = (ImageView) findViewById(R.id.imageView);
        if (iv != null) {
            iv.setAlpha((float) 1);
        }
    }


    /**
     * Load the svg of the element, from a local file or from its url
     *
     * @param element the element containing the svg informations
     */
    private void loadSvg(final PageElement element) {
        try {
            SVGImageView svgView = (SVGImageView) findViewById(R.id.svgView);
            // getElementUrl gives a Uri for a file on the device or a String for a remote address,
            // and each kind takes its own path below. A null result leaves the SVG view empty.
            final Object url = ScreenUtils.getElementUrl(getContext(), (String) element.getPreview());

            if (url != null) {
                if (url instanceof Uri) {
                    // A local file is parsed on the calling thread. A missing file ends in the
                    // FileNotFoundException catch, and an unreadable document ends in the
                    // SVGParseException catch.
                    File file = new File(((Uri) url).getPath());
                    SVG svg = SVG.getFromInputStream(new FileInputStream(file));
                    if (svg != null) {
                        svgView.setSVG(svg);
                        // resizeSvg finds the view through this SVG_ tag, so an SVG that never
                        // loads is never resized.
                        svgView.setTag("SVG_" + element.getId());
                    }
                }

                if (url instanceof String) {
                    try {
                        final PageView pageView = this;
                        // download the svg outside of the ui thread
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    InputStream stream = null;
                                    try {
                                        // If opening the stream fails, the exception is printed
                                        // and the thread ends without touching the view.
                                        stream = FirebasePerfUrlConnection.openStream(new URL(Uri.parse((String) url).toString()));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    final SVG svg = SVG.getFromInputStream(stream);
                                    // The parsed SVG is applied on the UI thread only when the
                                    // context is an Activity. With any other context the
                                    // downloaded SVG is dropped.
                                    if (PageView.this.getContext() instanceof Activity) {
                                        ((Activity) PageView.this.getContext()).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The view is looked up again inside the UI
                                                // runnable, starting from the PageView captured
                                                // before the thread was started.
                                                SVGImageView view = (SVGImageView) pageView.findViewById(R.id.svgView);
                                                if (svg != null) {
                                                    view.setSVG(svg);
                                                    view.setTag("SVG_" + element.getId());
                                                }
                                            }
                                        });
                                    }
                                } catch (SVGParseException e) {
                                    Log.i("Page View - Load SVG ", "SVGParseException - 1 - " + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                        Log.i("Page View - Load SVG ", "Exception Thread");
                        e.printStackTrace();
                    }
                }
            }
        } catch (SVGParseException e) {
            Log.i("Page View - Load SVG ", "SVGParseException - 2 - " + e.getMessage());
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * When glide fails to load an image, retry with the online url of the element
     */
    private class GlideImageListener implements RequestListener<Drawable> {
        /**
         * The element and the resolution of the failed request are kept so the retry can pick an
         * online URL of the same resolution.
         */
        final PageElement element;
        final String resolution;

        GlideImageListener(PageElement element, String resolution) {
            this.element = element;
            this.resolution = resolution;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, final Target<Drawable> target, boolean isFirstResource) {

            // Without a target there is nothing to retry into, so the failure is left to Glide.
            if (target == null) {
                return false;
            }

            System.out.println("Glide Image Error : Can't load image ");

            if (element != null && element.getUrl() != null) {
                System.out.println("Url : " + element.getUrl());
            }

            if (element != null && element.getPreview() != null) {
                System.out.println("Preview : " + element.getPreview());
            }

            Object url = null;

            // The retry happens only when the player view exists and the device is online. Offline
            // failures just continue with Glide's own failure handling.
            if (pageFragment.getPeoplbrainPlayerView() != null && UtilsOffline.isOnline(getContext())) {
                if (element != null) {

                    if (element.getUrl() != null) {
                        // The online lookup tries the element's url values first and then its
                        // preview map, both for the resolution of the failed load.
                        url = ScreenUtils.getAvailableOnlineElementUrl(resolution, element.getUrl().getValues());
                    }


                    if (url == null) {
                        url = ScreenUtils.getAvailableOnlineElementUrl(resolution, (HashMap) element.getPreview());
                    }

                    // test glide again with the online url
                    final Object availableUrl = url;

                    // image element
                    Handler handler = new Handler(Looper.getMainLooper());

                    // The retry is posted to the main looper because Glide has to start requests
                    // into a target there. The new request carries no listener, so a second
                    // failure does not come back to this method.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (availableUrl != null) {
                                    Glide.with(getContext())
                                            .load(availableUrl)
                                            .apply(new RequestOptions().fallback(new ColorDrawable(Color.BLACK)))
                                            .into(target);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }


            // Returning false lets Glide go on with its normal failure handling for the original
            // request.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            // Returning false leaves Glide to set the drawable on the target as usual.
            return false;
        }
    }


    /**
     * Load into the imageview the image from the webserver adapted to the current resolution
     *
     * @param element the element containing the image informations (id, url, resolutions, etc)
     */
    private void loadImage(final PageElement element, float xDec, float yDec, float ratio, float newW, float newH, String resolution, float textSize, float mNavbarSize) {
        // image element
        final ImageView iv = (ImageView) findViewById(R.id.imageView);

        if (iv == null) {
            return;
        }

        try {
           // The preview is expected to be a HashMap of URLs. Anything else throws
           // ClassCastException, and the catch below only prints its message.
           HashMap previewElement = (HashMap) element.getPreview();

            Object url = null;

            if (element.getUrl() != null) {
                // The element's url values are tried before its preview map, both for the given
                // resolution. This lookup takes the context, unlike the online-only lookup used
                // when retrying.
                url = ScreenUtils.getAvailableElementUrl(getContext(), resolution, element.getUrl().getValues());
            }

            if (url == null) {
                url = ScreenUtils.getAvailableElementUrl(getContext(), resolution, previewElement);
            }

            if (url != null) {
                // Glide loads the chosen URL into the page image view. GlideImageListener retries
                // with an online URL if the load fails.
                Glide.with(getContext())
                        .load(url)
                        .listener(new GlideImageListener(element, resolution))
                        .into(iv);
            }
        } catch (Exception e) {
            System.err.println("PLAYER - ERROR : " + e.getMessage());
        }
    }


    /**
     * prepare the youtube container of the page
     *
     * @param page the page containing the youtube video tu show
     */
    private void setupYoutubeView(PageElement element, Page page) {

        TextView description = (TextView) findViewById(getDescriptionId());
        TextView loading = (TextView) findViewById(R.id.loading_text);
        ImageView iv = (ImageView) findViewById(R.id.imageView);
        LinearLayout containerVideo = (LinearLayout) findViewById(R.id.container_video_youtube);

        if (containerVideo != null) {
            containerVideo.setVisibility(View.VISIBLE);
            // The container is tagged with the page id rather than the element id.
            containerVideo.setTag("YOUTUBE_" + page.getId());
        }

        // the description is only shown when the text is on the right column

        if (page != null && page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) {

            if (description != null) {
                description.setVisibility(View.VISIBLE);
            }
        } else {

            if (description != null) {
                description.setVisibility(View.GONE);
            }
        }

        if (iv != null) {
            // The preview image stays behind the YouTube container at half opacity; showImage and
            // setupVideoTag set it back to 1.
            iv.setAlpha((float) 0.5);
        }
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * Resize the youtube element by updating its preview image
     */
    private void resizeYoutube(PageElement element, float xDec, float yDec, float ratio, float newW, float newH, String resolution, float textSize, float navbarSize) {
        // A YouTube element is resized only through its preview image, which is reloaded for the
        // current resolution.
        loadImage(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
    }


    /**
     * Used in order to display the page picture
     *
     * @param page the page to find the picture
     * @return the first image or video element found
     */
    public static PageElement getPagePicture(Page page) {
        // Returns the first image or video element in list order, so a video listed before an
        // image wins. Elements with a null type are skipped, and null is returned when nothing
        // matches or the list is empty. Being static, it works without a view.
        List<PageElement> elements = page.getElements();

        if (elements != null && elements.size() > 0) {

            for (PageElement pageElement : elements) {
                if (pageElement.getType() != null && (pageElement.getType().equals("image") || pageElement.getType().equals("video"))) {
                    return pageElement;
                }
            }
        }

        return null;
    }

    /**
     * Manage the post-resize before display the new size of the page
     * it can resize each element (size and position)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs first so the subtree has measured sizes. All the resizing
        // below needs the fragment, player view, player fragment and player layout to exist;
        // otherwise the method does nothing more.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (pageFragment != null) {
            if (pageFragment.getPeoplbrainPlayerView() != null) {
                if (pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null) {
                    if (pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null) {

                        PicomtoPlayerLayout picomtoPlayerLayout = pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout();

                        if (picomtoPlayerLayout == null) {
                            return;
                        }

                        Page page = pageFragment.getPage();

                        if (page == null) {
                            return;
                        }

                        // The layout object carries the offsets, target size, scale ratio,
                        // right-column ratio, text size and navbar size computed for this page by
                        // the player layout.
                        PicomtoPlayerLayout.LayoutObject layoutObject = picomtoPlayerLayout.getLayoutObject(page);
                        String resolution = picomtoPlayerLayout.getResolution(page);

                        float xDec = layoutObject.getxDec();
                        float yDec = layoutObject.getyDec();
                        float newH = layoutObject.getNewH();
                        float newW = layoutObject.getNewW();
                        float ratio = layoutObject.getRatio();
                        float ratioRightColumn = layoutObject.getRatioRightColumn();
                        float textSize = layoutObject.getTextSize();
                        navbarSize = layoutObject.getNavbarSize();

                        // Texts and navigation are resized before the elements. The measured width
                        // is passed so the player view can size its navbar for it.
                        resizeTexts(resolution, textSize, MeasureSpec.getSize(widthMeasureSpec));
                        resizeNavigation(resolution, ratio);

                        List<PageElement> elements = page.getElements();
                        // Elements are placed only on pages whose type is known and is not text.
                        if (elements != null && elements.size() > 0 && page.getType() != null && !page.getType().equals("text")) {
                            for (PageElement element : elements) {
                                switch (element.getType()) {
                                    case "image":
                                        loadImage(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
                                        break;
                                    case "youtube":
                                        resizeYoutube(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
                                        break;
                                    case "video":
                                        resizeVideo(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
                                        break;
                                        case "svg":
                                            resizeSvg(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
                                            break;
                                    case "trigger":
                                        // Triggers on text-right pages scale by the right-column
                                        // ratio; all other triggers use the main ratio.
                                        if (page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) {
                                            resizeTrigger(element, xDec, yDec, ratioRightColumn, newW, newH, resolution, textSize, navbarSize);
                                        } else {
                                            resizeTrigger(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }

                        if (findViewById(R.id.contain) != null && findViewById(R.id.contain).getParent() != null && findViewById(R.id.contain).getParent() instanceof ZoomLayout) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.contain).getLayoutParams();
                            // Inside a ZoomLayout the content gets a 16:9 box. For a real width of
                            // 1600 the height is 900, and on text-right pages the width becomes
                            // 0.625 of it, which is 1000.
                            params.height = (int) (layoutObject.getRealWidth() * 9f / 16f);

                            // resize the pictogram correctly
                            if (page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) {
                                params.width = (int) (layoutObject.getRealWidth() * (0.625));
                            } else {
                                params.width = (int) (layoutObject.getRealWidth());
                            }

                        }

                        // The condition amounts to ratio > 1 and ratio > maxRatio. With ratios of
                        // 1.2, 1.1 and then 1.5 over successive passes, the pictograms and
                        // description are rebuilt at 1.2, skipped at 1.1, and rebuilt again at
                        // 1.5.
                        if (ratio > 1 && ratio >= maxRatio && maxRatio != ratio) {
                            maxRatio = ratio;
                            reloadPictogram();
                            updateDescriptionSize(ratio);
                        }

                        if (page.getType() != null && page.getType().equals("form")) {
                            // A form adapter that still reports a ratio of 0 or 1 is refreshed and
                            // scrolled back to its first row. Once it reports any other ratio,
                            // later measure passes leave it alone.
                            if (formRecyclerView != null && formRecyclerView.getAdapter() != null && (((DatacaptureAdapter)formRecyclerView.getAdapter()).getRatio() == 1 || ((DatacaptureAdapter)formRecyclerView.getAdapter()).getRatio() == 0)){
                                formRecyclerView.getAdapter().notifyDataSetChanged();
                                formRecyclerView.scrollTo(0,0);
                                formRecyclerView.scrollToPosition(0);
                            }

                            TextView pageAlreadyAnswered = (TextView) findViewById(R.id.data_capture_page_answered);
                            if (pageAlreadyAnswered != null && pageAlreadyAnswered.getVisibility() == View.VISIBLE) {
                                // The already-answered message is padded by 16 pixels times the
                                // ratio on every side; at ratio 1.5 that is 24.
                                int padding = (int) (16 * ratio);
                                pageAlreadyAnswered.setPadding(padding, padding, padding, padding);
                                // The text size is ratio times the resource integer divided by
                                // 100, times 11.94, in pixels. If the integer were 100 and the
                                // ratio 2, the size would be 23.88.
                                pageAlreadyAnswered.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_already_answer) / (float)100) * 11.94f);
                            }
                        }

                        // need to resize shadow overlay on pictogram
                        ConstraintLayout validateButton = (ConstraintLayout) findViewById(R.id.container_pictogram);

                        // getHeight returns the height from the previous layout, so the
                        // container's minimum height trails a resize by one pass.
                        if (validateButton != null) {
                            validateButton.setMinHeight(getHeight());

                            if (!pageFragment.getPeoplbrainPlayerView().isOptionOperatorView() && !pageFragment.getPeoplbrainPlayerView().isOptionPlayerOnly() && !pageFragment.getPeoplbrainPlayerView().isOptionOperatorPlayerOnly()) {
                                // Outside operator, player-only and operator-player-only modes, a
                                // tap on the pictogram container toggles the overlay like the rest
                                // of the page.
                                validateButton.setOnClickListener(this);
                            }
                        }

                        // resizeTimebar runs on every measure pass, so the timebar follows any
                        // movement of the navbar.
                        resizeTimebar();
                    }
                }
            }
        }
    }



    /**
     * Keeps the video timebar as wide as the content area and above the navbar, then gives the
     * video view the same width as the content area. Once a timebar exists, this relies on the
     * navbar, the video view and the contain view existing as well.
     */
    private void resizeTimebar() {
        TextView description = (TextView) findViewById(getDescriptionId());
        LinearLayout timebar = (LinearLayout) findViewById(R.id.exo_player_timebar);
        View contain = findViewById(R.id.contain);

        if (timebar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timebar.getLayoutParams();

            if (layoutParams != null) {
                layoutParams.width = contain.getWidth();
                // keep the timebar above the navbar
                if (pageFragment.getPeoplbrainPlayerView().findViewById(R.id.navbar).getY() > 0 && timebar.getY() + timebar.getHeight() > pageFragment.getPeoplbrainPlayerView().findViewById(R.id.navbar).getY()) {
                    // The timebar is moved up so its bottom touches the navbar. With the navbar at
                    // y 1000 and a timebar 80 pixels high, newY is 920. A visible description 100
                    // pixels high with a bottom-padding dimension of 32 takes off 116 more, giving
                    // 804.
                    float newY = pageFragment.getPeoplbrainPlayerView().findViewById(R.id.navbar).getY() - timebar.getHeight();

                    // resizing
                    if (description != null && description.getVisibility() == View.VISIBLE && pageFragment != null && pageFragment.getPage() != null && pageFragment.getPage().getLayout() != null && !pageFragment.getPage().getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())){
                        // remove padding bottom too
                        newY -= (description.getHeight() + (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.peoplbrain_player_page_text_description_padding_bottom)/2,
                                getContext().getResources().getDisplayMetrics()
                        ));
                    }
                    timebar.setY(newY);
                }

                timebar.setLayoutParams(layoutParams);
            }

            // Below Lollipop the timebar is adjusted but the video view keeps its width.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            View video = findViewById(R.id.videoView);
            ViewGroup.MarginLayoutParams params;
            // The video view may sit in a RelativeLayout or a FrameLayout depending on the
            // inflated layout. Any other parent is left alone.
            if (video.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                params = (RelativeLayout.LayoutParams) video.getLayoutParams();

                if (params == null) {
                    return;
                }

                params.width = contain.getWidth();

            } else if (video.getLayoutParams() instanceof FrameLayout.LayoutParams) {

                FrameLayout.LayoutParams paramsFrame = (FrameLayout.LayoutParams) video.getLayoutParams();

                if (paramsFrame == null) {
                    return;
                }
                paramsFrame.width = contain.getWidth();
                params = paramsFrame;
            } else {
                return;
            }
            video.setLayoutParams(params);
        }
    }

    /**
     * Adapt the navbar in page view
     * @param resolution the current resolution used (wrt)
     * @param ratio the ratio calculated to resize elements
     */
    private void resizeNavigation(String resolution, float ratio) {
        if (pageFragment.getPeoplbrainPlayerView() != null) {
            // The player view resizes its own navigation items first; then the video control
            // buttons are sized from the same ratio.
            pageFragment.getPeoplbrainPlayerView().resizeNavigationsItems(resolution, ratio);

            resizeControlButtons(ratio);

        }

        PeoplbrainPlayerView peoplbrainPlayerView =  pageFragment.getPeoplbrainPlayerView();
        // Only the page currently shown by the view pager updates the grid visibility and the
        // player view's picto button, so pages measured in the background leave that shared button
        // alone.
        if (peoplbrainPlayerView != null && peoplbrainPlayerView.getPeoplbrainViewPager() != null && pageFragment.getPage() == peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage()) {
            if (containsPictogram()) {
                ((NestedScrollView) findViewById(R.id.nested_scroll_view_pictogramme)).setVisibility(pictoDisplayed ? View.VISIBLE : View.GONE);
                pageFragment.getPeoplbrainPlayerView().displayPictoButton();
            } else {
                pageFragment.getPeoplbrainPlayerView().hidePictoButton();
            }
        }
    }

    /**
     * The five video control buttons, found in the fragment's view or else in the root view, are
     * made square at 120 pixels times the ratio; at ratio 0.5 that is 60 by 60. Each button's
     * params must be LinearLayout params, given the cast.
     */
    private void resizeControlButtons(float ratio) {

        View parent = null;
        if (pageFragment.getView() != null) {
            parent = pageFragment.getView();
        } else {
            parent = getRootView();
        }

        if (parent == null) {
            return;
        }

        if (parent.findViewById(R.id.exo_play) != null) {
            LinearLayout.LayoutParams paramsImageExo = (LinearLayout.LayoutParams) parent.findViewById(R.id.exo_play).getLayoutParams();
            paramsImageExo.width = paramsImageExo.height = (int) (120 * ratio);
        }
        // navigation in video
        if (parent.findViewById(R.id.exo_next_page) != null) {
            LinearLayout.LayoutParams paramsImageExo = (LinearLayout.LayoutParams) parent.findViewById(R.id.exo_next_page).getLayoutParams();
            paramsImageExo.width = paramsImageExo.height = (int) (120 * ratio);
        }
        if (parent.findViewById(R.id.exo_stop) != null) {
            LinearLayout.LayoutParams paramsImageExo = (LinearLayout.LayoutParams) parent.findViewById(R.id.exo_stop).getLayoutParams();
            paramsImageExo.width = paramsImageExo.height = (int) (120 * ratio);
        }
        if (parent.findViewById(R.id.exo_pause) != null) {
            LinearLayout.LayoutParams paramsImageExo = (LinearLayout.LayoutParams) parent.findViewById(R.id.exo_pause).getLayoutParams();
            paramsImageExo.width = paramsImageExo.height = (int) (120 * ratio);
        }
        if (parent.findViewById(R.id.exo_prev_page) != null) {
            LinearLayout.LayoutParams paramsImageExo = (LinearLayout.LayoutParams) parent.findViewById(R.id.exo_prev_page).getLayoutParams();
            paramsImageExo.width = paramsImageExo.height = (int) (120 * ratio);
        }
    }

    /**
     * Resize the texts (label, description, etc.)
     * @param resolution the current resolution used (wrt)
     */
    public void resizeTexts(String resolution, float textSize, float measureWidth) {
        // A null resolution skips the navbar sizing, but the texts are still resized. Sizes are
        // set in raw pixels, so textSize must already include density and ratio.
        if (pageFragment.getPeoplbrainPlayerView() != null) {
            if (resolution != null) {
                pageFragment.getPeoplbrainPlayerView().setNavbarSize(resolution, measureWidth);
            }
        }

        TextView descriptionView = (TextView) findViewById(getDescriptionId());

        if (descriptionView != null) {
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        TextView loadingView = (TextView) findViewById(R.id.loading_text);

        if (loadingView != null) {
            loadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * If the resolution changes, reload the pictogram
     */
    private void reloadPictogram() {
        // need to force the reload of adapter with new images size
        AdapterGridLayout grid = (AdapterGridLayout) findViewById(R.id.grid_layout_pictogram);
        // Rebuilding the grid's child views makes the pictograms load again at the new size.
        if (grid != null) {
            grid.reloadChildViews();
        }
    }

    /**
     * Get the pictogram and add it to the adaptergridlayout
     */
    private void setupPictogramGrid(ArrayList<PageElement> jsonElements) {

        // The grid and its scroll view are shown only when there are json elements and
        // containsPictogram agrees, which it never does on a templated player. Otherwise both are
        // hidden.
        AdapterGridLayout grid = (AdapterGridLayout) findViewById(R.id.grid_layout_pictogram);
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view_pictogramme);

        if (grid == null || pageFragment == null || pageFragment.getPeoplbrainPlayerView() == null) {
            return;
        }

        if (jsonElements != null && jsonElements.size() > 0 && containsPictogram()) {
            grid.setVisibility(View.VISIBLE);
            nestedScrollView.setVisibility(View.VISIBLE);

            // Six columns are used, or four on text-right pages, and the row count is rounded up.
            // Fourteen pictograms fill 3 rows of 6, or 4 rows of 4.
            int columnsSize = 6;
            if (pageFragment.getPage() != null && pageFragment.getPage().getLayout() != null && pageFragment.getPage().getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) {
                columnsSize = 4;
            }

            PictogramListAdapter adapter;

            // An adapter already on the grid is reused as is. Only a grid with no adapter gets a
            // new one built from this call's elements.
            if (grid.getAdapter() == null) {
                adapter = new PictogramListAdapter(pageFragment.getPage(), pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment(), pageFragment.getPeoplbrainPlayerView().getServer(), pageFragment.getPeoplbrainPlayerView().getCurrentLanguage(), jsonElements);
            } else {
                adapter = (PictogramListAdapter) grid.getAdapter();
            }

            int rowsSize = jsonElements.size() / columnsSize;
            if (jsonElements.size() % columnsSize != 0) {
                rowsSize++;
            }

            grid.setOrientation(LinearLayout.HORIZONTAL);
            grid.setColumnCount(columnsSize);
            grid.setRowCount(rowsSize);

            grid.setAdapter(adapter);

            if (!pageFragment.getPeoplbrainPlayerView().isOptionOperatorView() && !pageFragment.getPeoplbrainPlayerView().isOptionPlayerOnly() && !pageFragment.getPeoplbrainPlayerView().isOptionOperatorPlayerOnly()) {
                // Outside operator, player-only and operator-player-only modes, a tap on the grid
                // background toggles the overlay.
                grid.setOnClickListener(this);
            }
        } else {
            grid.setVisibility(View.GONE);
            nestedScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the page is shown: update the form state, the pictogram button and start the media
     */
    public void onPageShown() {

        // Each check below returns before anything is shown, so a page that was never set up does
        // nothing here.
        if (pageFragment == null) {
            return;
        }

        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        Page page = pageFragment.getPage();

        if (page == null) {
            return;
        }

        // a page with limited answers which was already answered shows a message instead of the form
        if (page.getLimitedAnswers() != null && page.getLimitedAnswers() && page.getAnswered() != null && page.getAnswered()) {

            if (formRecyclerView != null) {
                formRecyclerView.setVisibility(View.GONE);
            }

            TextView pageAlreadyAnswered = (TextView) findViewById(R.id.data_capture_page_answered);

            if (pageAlreadyAnswered != null) {
                pageAlreadyAnswered.setVisibility(View.VISIBLE);
            }
        }


        // The first page shown becomes the player's previous page; later pages leave the stored
        // value alone.
        if (peoplbrainPlayerView.getPreviousPage() == null) {
            peoplbrainPlayerView.setPreviousPage(page);
        }

        if (containsPictogram()) {
            peoplbrainPlayerView.displayPictoButton();
        } else {
            peoplbrainPlayerView.hidePictoButton();
        }

        // a form with a file field needs the storage permission
        if (page.getType().equals("form")) {

            // The scan for file fields runs only when this view carries the page tag set by
            // initPage.
            View pageView = findViewWithTag("page_" + page.getId());

            Boolean hasFile = false;
            if (pageView != null) {

                for (PageElement element : page.getElements()) {
                    if (element != null && element.getPreview() != null && element.getType() != null && element.getType().equals("form")) {
                        // The preview of every form element is cast to PreviewForm, and a single
                        // field of type file is enough.
                        PreviewForm preview = (PreviewForm) element.getPreview();
                        if (preview != null && preview.getType().equals("file")) {
                            hasFile = true;
                        }
                    }
                }
            }

            // The permission request is made through the player view's context, which must be an
            // Activity given the cast. The result arrives with PicomtoPlayerPageFragment's
            // REQUEST_READ_STORAGE code.
            if (hasFile && ContextCompat.checkSelfPermission(peoplbrainPlayerView.getContext(),Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) peoplbrainPlayerView.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PicomtoPlayerPageFragment.REQUEST_READ_STORAGE);
            }
        }


        if (page.getType().equals("video")) {

            View pageView = findViewWithTag("page_" + page.getId());
            if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null) {
                // Video pages start with the navigation overlay hidden, using the two-argument
                // form of displayNavigationOverlay.
                pageFragment.getPeoplbrainPlayerView().displayNavigationOverlay(false, true);
            }
            if (pageView != null) {
                for (PageElement element : page.getElements()) {
                    if (element.getType().equals("video")) {
                        // playVideo does not force the start, so a video begins only once its view
                        // is shown; onPageResume forces it instead.
                        playVideo(element);
                    }
                }
            }
        } else if (page.getType() != null && page.getType().equals("youtube")) {

            // exception stays true only when the YouTube player class can be loaded, so builds
            // without that library never configure a player.
            boolean exception = true;
            try {
                Class.forName("com.google.android.youtube.player.YouTubePlayerSupportFragment");
            } catch (Exception e) {
                exception = false;
                System.err.println("PLAYER - Youtube Player API is not available. " + e.getMessage());
            }

            // The player is configured only while online and only for the page at the pager's
            // current position. The video id is the url's simple value when there is one, and the
            // element key otherwise.
            if (exception && UtilsOffline.isOnline(getContext()) && page.getPosition() == peoplbrainPlayerView.getCurrentItemPosition()) {
                try {
                    List<PageElement> elements = page.getElements();
                    for (PageElement pageElement : elements) {
                        if (pageElement.getType().equals("youtube") && pageFragment != null && pageFragment.getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment) != null) {
                            YoutubeSupportFragment youTubePlayerFragment = (YoutubeSupportFragment) pageFragment.getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
                            if (youTubePlayerFragment != null && peoplbrainPlayerView.getYoutubeKey() != null) {
                                youTubePlayerFragment.setConfiguration(peoplbrainPlayerView, pageElement.getUrl() != null ? pageElement.getUrl().getSimpleValue() : pageElement.getKey(), peoplbrainPlayerView.getYoutubeKey());
                            }
                        }
                    }

                } catch (Exception e) {
                    System.err.println("PLAYER - " + e.getMessage());
                }
            }
        }
    }

    /**
     * Called when the page is paused: stop the video
     */
    public void onPagePause() {
        if (pageFragment == null) {
            return;
        }

        if (pageFragment.getPeoplbrainPlayerView() == null) {
            return;
        }

        Page page = pageFragment.getPage();
        if (page == null) {
            return;
        }

        // Pausing keeps the player and its position but clears videoUri. The next initUriPlayer
        // therefore builds a new player even for the same URI.
        if (page.getType() != null && page.getType().equals("video")) {

            View pageView = findViewWithTag("page_" + page.getId());
            if (pageView != null) {

                ZoomableExoPlayerView exoPlayerView;
                for (PageElement element : page.getElements()) {
                    if (element.getType().equals("video")) {
                        exoPlayerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());

                        if (exoPlayerView != null && exoPlayerView.getPlayer() != null) {
                            exoPlayerView.getPlayer().setPlayWhenReady(false);
                            videoUri = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when the page is resumed: restart the media of the current page
     */
    public void onPageResume() {

        Log.d("Log", "OnPage Resume");

        if (pageFragment == null) {
            return;
        }

        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        Page page = pageFragment.getPage();

        if (page == null) {
            return;
        }

        // Only the view pager's current page restarts its media. Its videos are initialized with
        // forceStart, so they start even before the view counts as shown.
        if (peoplbrainPlayerView.getPeoplbrainViewPager() != null && pageFragment.getPage() == peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage()) {
            if (page.getType().equals("video")) {

                View pageView = findViewWithTag("page_" + page.getId());
                if (pageView != null) {

                    List<PageElement> elements = page.getElements();
                    for (PageElement element : elements) {
                        if (element.getType().equals("video")) {
                            initializePlayer(element, true);
                        }
                    }
                }
            } else if (page.getType() != null && page.getType().equals("youtube")) {

                // Same conditions as in onPageShown: the YouTube player class must load, the
                // device must be online, and the page must be the current item.
                boolean exception = true;
                try {
                    Class.forName("com.google.android.youtube.player.YouTubePlayerSupportFragment");
                } catch (Exception e) {
                    exception = false;
                    System.err.println("PLAYER - Youtube Player API is not available. " + e.getMessage());
                }

                if (exception && UtilsOffline.isOnline(getContext()) && page.getPosition() == peoplbrainPlayerView.getCurrentItemPosition()) {
                    try {
                        List<PageElement> elements = page.getElements();
                        for (PageElement pageElement : elements) {
                            if (pageElement.getType().equals("youtube") && pageFragment != null && pageFragment.getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment) != null) {
                                YoutubeSupportFragment youTubePlayerFragment = (YoutubeSupportFragment) pageFragment.getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
                                if (youTubePlayerFragment != null && peoplbrainPlayerView.getYoutubeKey() != null) {
                                    youTubePlayerFragment.setConfiguration(peoplbrainPlayerView, pageElement.getUrl() != null ? pageElement.getUrl().getSimpleValue() : pageElement.getKey(), peoplbrainPlayerView.getYoutubeKey());
                                }
                            }
                        }

                    } catch (Exception e) {
                        System.err.println("PLAYER - " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Called when the page is left: release the media players
     */
    public void onPageLeft() {
        if (pageFragment == null) {
            return;
        }

        if (pageFragment.getPeoplbrainPlayerView() == null) {
            return;
        }

        Page page = pageFragment.getPage();
        if (page == null) {
            return;
        }

        if (page.getType() != null && page.getType().equals("video")) {

            View pageView = findViewWithTag("page_" + page.getId());
            if (pageView != null) {

                ZoomableExoPlayerView exoPlayerView;
                for (PageElement element : page.getElements()) {
                    if (element.getType().equals("video")) {
                        exoPlayerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());

                        // releasePlayer also clears videoUri and the player field, and shows the
                        // preview image again.
                        if (exoPlayerView != null) {
                            System.out.println("exoplayer : RELEASE 2 : " + exoPlayerView.getPlayer());
                            releasePlayer(element);
                        }
                    }
                }
            }
        } else if (page.getType() != null && page.getType().equals("youtube")) {
            for (PageElement pageElement : page.getElements()) {
                // YouTube playback is released through the child fragment's player, but only while
                // the page fragment still has a fragment manager.
                if (pageElement.getType().equals("youtube") && pageFragment != null && pageFragment.getFragmentManager() != null && pageFragment.getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment) != null) {
                    YoutubeSupportFragment youTubePlayerFragment = (YoutubeSupportFragment) pageFragment.getChildFragmentManager().findFragmentById(R.id.youtubeplayerfragment);
                    if (youTubePlayerFragment != null && youTubePlayerFragment.getPlayer() != null) {
                        youTubePlayerFragment.getPlayer().release();
                    }
                }
            }
        }
    }

    /**
     * This listener is used to get all events of clicks in all pages
     */
    @Override
    public void onClick(View v) {
        // toggle the navigation overlay
        if (!pageFragment.getPeoplbrainPlayerView().isOptionOperatorView() && !pageFragment.getPeoplbrainPlayerView().isOptionPlayerOnly() && !pageFragment.getPeoplbrainPlayerView().isOptionOperatorPlayerOnly()) {
            // The navbar button container's visibility decides the direction. Visible means hide
            // the overlay; anything else, including a missing container, means show it.
            if (pageFragment.getPeoplbrainPlayerView().getNavbarButtonContainer() != null && pageFragment.getPeoplbrainPlayerView().getNavbarButtonContainer().getVisibility() == VISIBLE) {
                pageFragment.getPeoplbrainPlayerView().displayNavigationOverlay(false);
            } else {
                pageFragment.getPeoplbrainPlayerView().displayNavigationOverlay(true);
            }
        }
    }

    /**
     * @return the id of the description text view of the page view
     */
    public int getDescriptionId() {
        // The one place that names the description view. setupDescriptionText, setupYoutubeView,
        // resizeTimebar and resizeTexts all look the view up through this method.
        return R.id.description;
    }


    /**
     * refresh the current page
     */
    public void refreshPage() {
        Log.d("Log", "refreshPage");
        if (pageFragment == null) {
            return;
        }

        if (pageFragment.getPeoplbrainPlayerView() == null) {
            return;
        }

        if (pageFragment.getPage() == null) {
            return;
        }

        // initPage runs again on the existing views, so listeners are set again and elements
        // re-added. addTriggerView skips triggers whose tag is already in the container.
        initPage(pageFragment);
    }

    /**
     * Field updates on forms
     * @param index the index of the item to update
     * @param element the new pageElement with value to update
     */
    public void updateFormField(int index, PageElement element) {
        // modify elements in the recyclerview to active them
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.data_capture_elements);
        // The index goes straight to the adapter's updateItem. The player view hears about the
        // change only when an adapter exists.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            ((DatacaptureAdapter)recyclerView.getAdapter()).updateItem(index, element);
            if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null) {
                pageFragment.getPeoplbrainPlayerView().onFormChange();
            }
        }
    }

    /**
     * Validate the form of the current page and go to the next page when it is completed
     */
    public void onPageFormValidated() {

        // pageFragment is dereferenced before any check, so it must already be set.
        PeoplbrainPlayerView peoplbrainPlayerView =  pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        if (formRecyclerView == null) {
            return;
        }

        // The page checked is the view pager's current page, not this view's own page, while the
        // rows come from this view's recycler.
        Page currentPage = peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage();
        if (currentPage == null) {
            return;
        }

        // Validation needs the last row of the form to be a button_validate element.
        if (currentPage.getType().equals("form") && ((DatacaptureAdapter)formRecyclerView.getAdapter()).getItem(formRecyclerView.getAdapter().getItemCount() - 1) != null) {

            PageElement pageElement = ((DatacaptureAdapter)formRecyclerView.getAdapter()).getItem(formRecyclerView.getAdapter().getItemCount() - 1);

            if (pageElement.getType() != null && pageElement.getType().equals("button_validate")) {
                PreviewForm previewForm = (PreviewForm) pageElement.getPreview();

                // A null localAnswered, or one that is already true, ends the validation here
                // without notifying anyone.
                if (currentPage.getLocalAnswered() == null || currentPage.getLocalAnswered()) {
                    return;
                }

                // formsPageIsCompleted(true) decides between moving on and calling onPageRequired
                // on the current page fragment. Every listener receives onForm before the player
                // advances.
                if (peoplbrainPlayerView.formsPageIsCompleted(true)) {

                    List<PeoplbrainPlayerEventListener> listeners = peoplbrainPlayerView.getEventListener();
                    if (listeners != null) {
                        for (PeoplbrainPlayerEventListener listener : listeners) {
                            if (peoplbrainPlayerView.getPeoplbrainViewPager() != null) {
                                listener.onForm(peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage());
                            }
                        }
                    } else {
                        System.err.println("PLAYER - Click, but listener undefined");
                    }

                    if (previewForm != null) {
                        previewForm.setHasError(false);
                    }

                    // goto end page if page is end page
                    if (peoplbrainPlayerView.isEndPage(pageFragment.getPage())) {
                        // End pages are marked finished before next() is called.
                        peoplbrainPlayerView.setFinished(true);
                    }

                    peoplbrainPlayerView.next();

                } else if (peoplbrainPlayerView.getPageFragment(peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPageIndex()) != null) {
                    peoplbrainPlayerView.getPageFragment(peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPageIndex()).onPageRequired();
                }
            }
        }
    }

    protected void handleRoomEvent(PageView pageView, View v, RoomExpertFormObject roomExpertFormObject, String link) {

        List<PeoplbrainPlayerEventListener> listeners = pageFragment.getPeoplbrainPlayerView().getEventListener();

        if (listeners != null) {

            if (roomExpertFormObject != null) {
                for (PeoplbrainPlayerEventListener listener : listeners) {
                    listener.onClickRoomEvent(roomExpertFormObject);
                }
                return;
            } else {

                boolean match = false;

                for (PeoplbrainPlayerEventListener listener : listeners) {

                    if (link != null) {
                        // the first character of the link gives the type of the annotation
                        String actionParam = link;
                        int type = PeoplbrainPlayerEvent.EVENT_TYPE_STRING;
                        // A lone "&" still matches and gives an empty parameter, whereas # and @
                        // need at least one character after them.
                        if (link.matches("^&(.*)$")) {
                            type = PeoplbrainPlayerEvent.EVENT_TYPE_AMP;
                            actionParam = link.substring(1);
                            match = true;
                        } else if (link.matches("^#.+$")) {
                            type = PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG;
                            actionParam = link.substring(1);
                            match = true;
                        } else if (link.matches("^@.+$")) {
                            type = PeoplbrainPlayerEvent.EVENT_TYPE_AT;
                            actionParam = link.substring(1);
                            match = true;
                        }
                        listener.onClickEvent(type, actionParam, null, pageFragment.getPage());
                    }
                }

                if (pageView == null || !match) {
                    if (pageView == null) {
                        return;
                    }
                } else {
                    if (pageView.pageFragment != null && pageView.pageFragment.getPeoplbrainPlayerView() != null) {
                        pageView.pageFragment.getPeoplbrainPlayerView().updateNavbar();
                    }
                    return;
                }
            }
        } else if (pageView == null) {
            return;
        }

        pageView.onClick(v);
    }


    /**
     * Add an annotation button for a link found in the text (glass mode)
     */
    @Override
    public void onLinkFind(LinkPicomto linkPicomto) {

        // Buttons are added only in glass mode. Each becomes a direct child of this layout with
        // default layout params. A null link still gives a button, and clicking it just toggles
        // the overlay.
        if (pageFragment == null || pageFragment.getPeoplbrainPlayerView() == null || pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() == null || !pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().isOptionWorkOnGlass()) {
            return;
        }

        PicomtoAnnotationButton button = new PicomtoAnnotationButton(getContext());

        if (linkPicomto != null) {
            button.setLinkPicomto(linkPicomto);
        }

        button.setOnClickListener(new AnnotationClickListener(button, this));

        addView(button);
    }

    private class AnnotationClickListener implements OnClickListener {

        /**
         * The button whose link is read on click, and the PageView used to route the click.
         */
        final PicomtoAnnotationButton annotationButton;
        final PageView pageView;

        AnnotationClickListener(PicomtoAnnotationButton annotationButton, PageView pageView) {
            this.annotationButton = annotationButton;
            this.pageView = pageView;
        }

        @Override
        public void onClick(View v) {

            if (annotationButton != null && annotationButton.getLinkPicomto() != null && annotationButton.getLinkPicomto().getLink() != null) {

                String link = annotationButton.getLinkPicomto().getLink();

                RoomExpertFormObject roomExpertFormObject = null;

                // A link starting with meeting carries room data after those seven characters,
                // which transformJsonToRoom turns into a room. If the result is null,
                // handleRoomEvent treats the link as a plain string.
                if (link.startsWith("meeting")) {
                    // get room informations
                    roomExpertFormObject = GlobalUtils.transformJsonToRoom(link.substring(7));
                }

                handleRoomEvent(pageView, v, roomExpertFormObject, link);

            } else if (pageView != null) {
                pageView.onClick(v);
            }
        }
    }

    /**
     * restore the video state and the pictogram visibility
     * @param savedInstanceState the current bundle to restore
     * @see PageFragment
     */
    public void restoreInstanceState(Parcelable savedInstanceState) {
        // The Parcelable must be a Bundle like the one saveInstanceState returns. Each key is
        // applied only when present, so without saved video state videoPlay stays true and
        // videoPosition stays 0.
        if (savedInstanceState != null && ((Bundle)savedInstanceState).containsKey("videoPlay")) {
            videoPlay = ((Bundle) savedInstanceState).getBoolean("videoPlay");
        }

        if (savedInstanceState != null && ((Bundle)savedInstanceState).containsKey("videoPosition")) {
            videoPosition = ((Bundle) savedInstanceState).getLong("videoPosition");
        }

        if (savedInstanceState != null && ((Bundle)savedInstanceState).containsKey("pictoDisplayed")) {
            pictoDisplayed = ((Bundle) savedInstanceState).getBoolean("pictoDisplayed");
        }
    }

    /**
     * save the video state and the pictogram visibility
     * @return the bundle containing the saved state
     * @see PageFragment
     */
    public Parcelable saveInstanceState() {
        // An empty Bundle is returned when the page cannot be read; restoreInstanceState accepts
        // it and changes nothing.
        Bundle bundle = new Bundle();
        if (pageFragment == null) {
            return bundle;
        }

        if (pageFragment.getPeoplbrainPlayerView() == null) {
            return bundle;
        }

        Page page = pageFragment.getPage();
        if (page == null) {
            return bundle;
        }

        if (page.getType().equals("video")) {

            View pageView = findViewWithTag("page_" + page.getId());

            if (pageView != null) {
                for (PageElement element : page.getElements()) {
                    if (element.getType().equals("video")) {
                        ZoomableExoPlayerView exoPlayerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());
                        if (exoPlayerView != null && exoPlayerView.getPlayer() != null) {
                            // With several video elements, each tagged view found overwrites the
                            // saved values, so the last one found wins.
                            bundle.putBoolean("videoPlay", exoPlayerView.getPlayer().getPlayWhenReady());
                            bundle.putLong("videoPosition", exoPlayerView.getPlayer().getCurrentPosition());
                        }
                    }
                }
            }
        }

        if (containsPictogram()) {
            // The pictogram flag is saved only for pages that have pictograms.
            bundle.putBoolean("pictoDisplayed", pictoDisplayed);
        }

        return bundle;
    }

    /**
     * called when the user click on picto layout or navbar is required, we can show or hide the grid picto
     */
    public void onPictoAction() {
        NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll_view_pictogramme);
        if (nestedScrollView != null) {
            // pictoDisplayed records the state after the toggle. A visible grid becomes GONE with
            // the flag false; a hidden one becomes visible with the flag true.
            pictoDisplayed = nestedScrollView.getVisibility() != View.VISIBLE;
            nestedScrollView.setVisibility(nestedScrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public void reloadPage() {
    }

    @Override
    public int getItemDecorationHeight() {
        // The scroller component is told there is no item decoration to account for.
        return 0;
    }

    public RecyclerView getFormRecyclerView() {
        return formRecyclerView;
    }

    public void setFormRecyclerView(RecyclerView formRecycler) {
        this.formRecyclerView = formRecycler;
    }


    /**
     * Check if the page contains pictograms (elements of type json)
     *
     * @return if the pictogramme exists on the page
     */
    public boolean containsPictogram() {

        // a templated player never shows the pictograms
        if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().isTemplated()) {
            return false;
        }

        if (pageFragment != null) {
            Page page = pageFragment.getPage();

            if (page == null) {
                return false;
            }

            List<PageElement> elements = page.getElements();

            if (elements != null && elements.size() > 0) {
                for (PageElement pageElement : elements) {
                    // One json element is enough; null elements and elements with a null type are
                    // skipped.
                    if (pageElement != null && pageElement.getType() != null && pageElement.getType().equals("json")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Resize the trigger button with previous ratio
     * @param element the element containing the trigger informations
     * @param xDec the decimal x position of the element in the page
     * @param yDec the decimal y position of the element in the page
     * @param newW new width of the element (can be 0)
     * @param newH new heigth of the element (can be 0)
     * @param ratio the ratio of reduction between the real page size and the current resized size
     */
    private void resizeTrigger(PageElement element, float xDec, float yDec, float ratio, float newW, float newH, String resolution, float textSize, float navbarSize) {

        // Only triggers added by addTriggerView, tagged TRIGGER_ with the element id, can be found
        // and resized.
        TriggerView triggerView = (TriggerView) findViewWithTag("TRIGGER_" + element.getId());

        if (triggerView == null) {
            return;
        }

        // Pages whose template number is above 0 scale their triggers by ratio times 1.1765:
        // 1.1765 at ratio 1, about 2.353 at ratio 2.
        if (pageFragment != null && pageFragment.getPage().getTemplate() != null && pageFragment.getPage().getTemplate().getTemplate() > 0) {
            triggerView.resize(xDec, yDec, ratio * 1.1765f);
        } else {
            triggerView.resize(xDec, yDec, ratio);
        }
    }

/**
 * Walks back from the end while characters are whitespace and keeps what is before. For "ab \n", i
 * stops at index 1 and the result is "ab". Text that is all whitespace gives an empty sequence,
 * and null gives "".
 */
public static CharSequence trimTrailingWhitespace(CharSequence source) {

    if (source == null) {
        return "";
    }

    int i = source.length();

    // loop back to the first non-whitespace character
    while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
    }

    return source.subSequence(0, i + 1);
}


    /*****************************************************************************************************************************************************************************************
     * VIDEO VIEWS MANAGEMENT
     *****************************************************************************************************************************************************************************************/


    /**
     * resize the svg view with previous ratio
     *
     * @param element the element containing the svg informations
     * @param xDec    the decimal x position of the element in the page
     * @param yDec    the decimal y position of the element in the page
     * @param newW    new width of the element (can be 0)
     * @param newH    new heigth of the element (can be 0)
     * @param ratio   the ratio of reduction between the real page size and the current resized size
     */
    private void resizeSvg(final PageElement element, float xDec, float yDec, float ratio, float newW, float newH, String resolution, float textSize, float navbarSize) {
        // Only SVGs that loaded carry the SVG_ tag, so an SVG that failed to load is skipped.
        final View svgView = findViewWithTag("SVG_" + element.getId());

        if (svgView == null) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) svgView.getLayoutParams();

        // A width above zero places the SVG at the rounded-down offsets with the given size; for
        // example, xDec 40.7 and newW 320.9 give a margin of 40 and a width of 320. A width of
        // zero or less makes it fill its parent with no margins.
        if (newW > 0) {
            params.setMargins((int) xDec, (int) yDec, 0, 0);
            params.height = (int) newH;
            params.width = (int) newW;
        } else {
            params.setMargins(0, 0, 0, 0);
            params.height = LayoutParams.MATCH_PARENT;
            params.width = LayoutParams.MATCH_PARENT;
        }
    }


    /**
     * Manage the loading of the media and adapt the surfaceview width the page
     */
    private void initializePlayer(PageElement element, boolean forceStart) {
        Log.e("Log", "initializePlayer");
        // The view tagged by setupVideoTag is made visible even when it is not started below.
        ZoomableExoPlayerView exoPlayerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());
        boolean prepared = false;

        if (exoPlayerView != null) {

            exoPlayerView.setVisibility(View.VISIBLE);

            // forceStart is true from onPageResume. playVideo passes false and relies on isShown,
            // which needs the view and all its ancestors to be visible.
            if (forceStart || exoPlayerView.isShown()) {

                Uri uri = null;

                // API 18 and below ask for the editor resolution, newer platforms for shd.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    uri = resolveVideoUri(element, "editor");
                } else {
                    uri = resolveVideoUri(element, "shd");
                }

                // try to find resolution video according to screen size
                if (uri != null) {
                    // A direct URI wins. A DASH manifest is used only when no URI resolved, which
                    // is always the case for an element that has an mpd.
                    prepared |= initUriPlayer(exoPlayerView, uri);
                } else if (element.getMpd() != null && element.getMpd().length() > 0) {
                    prepared |= initMpdPlayer(element, exoPlayerView);
                }
            }
        }

        TextView loadingView = (TextView) findViewById(R.id.loading_text);

        if (loadingView != null) {
            // When nothing was prepared, the loading text and the preview image stay visible in
            // place of the video.
            if (prepared) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        ImageView image = (ImageView) findViewById(R.id.imageView);

        if (image != null) {
            if (prepared) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Try the resolve correct uri
     *
     * @param element
     * @param wrt
     */
    private Uri resolveVideoUri(PageElement element, String wrt) {
        Uri uri;
        // Elements with an mpd get null here, which leaves them to initMpdPlayer.
        if (element.getMpd() == null || element.getMpd().length() <= 0) {
            if (element.getUrl() != null && element.getUrl().size() > 0) {
                // The resolution key gets a container suffix chosen by ManufacturerUtil's device
                // check: "_mp4" when it is true and "_webm" otherwise, so "shd" becomes "shd_mp4"
                // or "shd_webm".
                Object urlValue = ScreenUtils.getAvailableVideoElementUrl(getContext(), ManufacturerUtil.isSamsungDevice() ? wrt + "_mp4" : wrt + "_webm", element.getUrl().getValues());

                if (urlValue == null) {
                    return null;
                } else if (urlValue instanceof Uri) {
                    uri = (Uri) urlValue;
                } else if (urlValue instanceof String) {
                    uri = Uri.parse((String) urlValue);
                } else {
                    return null;
                }

            } else {
                // Elements without url values fall back to the offline store, matched by the page
                // reference and the element reference. No local copy gives null.
                LocalElement localElement = SyncOffline.getInstance().getLocalElement(pageFragment.getPage().getReference(), element.getReference());

                if (localElement == null) {
                    return null;
                }

                uri = Uri.parse(localElement.getUrl());
            }

            return uri;
        }

        return null;
    }

    /**
     * Start the player by setting data source and prepare the mediaplayer to wait the correct initial position
     */
    private boolean initMpdPlayer(PageElement videoElement, ZoomableExoPlayerView video) {
        // getElementUrl turns the mpd value into a Uri or String. A null result skips the player
        // entirely and makes the method return false.
        Object url = ScreenUtils.getElementUrl(getContext(), videoElement.getMpd());
        boolean prepared = true;
        Uri uri = null;

        if (url != null) {
            if (url instanceof Uri) {
                uri = (Uri) url;
            } else if (url instanceof String) {
                uri = Uri.parse((String) url);
            }

            // hide image
            findViewById(R.id.imageView).setVisibility(View.GONE);

            // The DASH player is built once and kept in the field. Later calls skip construction
            // and only reapply the saved position and play flag.
            if (player == null) {

                // Create a default TrackSelector
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
                DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext(), trackSelectionFactory);

                // data source used to load the adaptive stream
                DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "ExoPlayer"));

                // This is the MediaSource representing the media to be played: a DASH manifest,
                // which needs ExoPlayer's dash module at run time.
                MediaSource mediaSource = new DefaultMediaSourceFactory(mediaDataSourceFactory).createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_MPD).build());
                // The player loops forever with REPEAT_MODE_ALL. This view receives its events,
                // which drive the play and pause buttons in onPlayerStateChanged.
                player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
                player.setPlayWhenReady(true);
                player.addListener(this);
                player.setRepeatMode(Player.REPEAT_MODE_ALL);

                video.setPlayer(player);
                // The controller hides after 1500 ms without interaction.
                video.setControllerShowTimeoutMs(1500);
                // Prepare the player with the source of type video.
                player.setMediaSource(mediaSource);
                player.prepare();
            }

            if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null) {
                // if restore save instance state
                if (videoPosition > 0) {
                    player.seekTo(videoPosition);
                }

                player.setPlayWhenReady(videoPlay);
            }
        } else {
            prepared = false;
        }
        return prepared;
    }

    /**
     * Init a player with uri
     * @param video the correct zoomableadapterview container
     * @param uri the uri to set
     * @return
     */
    private boolean initUriPlayer(ZoomableExoPlayerView video, Uri uri) {
        // The preview image is hidden before any player exists.
        findViewById(R.id.imageView).setVisibility(View.GONE);

        // a new player is only built when the source changes
        if (videoUri == null || !videoUri.equals(uri)) {
            // the player it replaces (one paused with the page) is released
            if (video.getPlayer() != null) {
                video.getPlayer().removeListener(this);
                video.getPlayer().release();
            }
            // Create a default TrackSelector
            SimpleExoPlayer uriPlayer = new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext())).setTrackSelector(new DefaultTrackSelector(getContext())).setLoadControl(new DefaultLoadControl()).build();
            System.out.println("exoplayer : INIT NEW INSTANCE 2: " + uriPlayer);

            uriPlayer.setPlayWhenReady(true);
            uriPlayer.addListener(this);
            video.setPlayer(uriPlayer);
            video.setControllerShowTimeoutMs(1500);

            System.out.println("VIDEO SOURCE CHANGED : " + uri + " ++ " + videoUri);
            videoUri = uri;

            // The data source factory sends the user agent "ua".
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), "ua");

            // This is the MediaSource representing the media to be played.
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
            // Prepare the player with the source.
            uriPlayer.setMediaSource(new LoopingMediaSource(videoSource));
            // LoopingMediaSource repeats the clip without end, and prepare starts loading at once.
            uriPlayer.prepare();

            if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null) {
                // if restore save instance state
                if (videoPosition > 0) {
                    // A restored position above zero is sought before the play flag is applied, as
                    // in initMpdPlayer.
                    uriPlayer.seekTo(videoPosition);
                }
                uriPlayer.setPlayWhenReady(videoPlay);
            }
        }
        // Returns true even when the URI was already playing, so initializePlayer hides the
        // loading text and preview image in that case too.
        return true;
    }

    /**
     * Initialize the player of the video
     */
    private void playVideo(PageElement element) {
        // Used by onPageShown without forcing, so a page that is not visible does not start its
        // video.
        initializePlayer(element, false);
    }

    /**
     * Release the player
     *
     * @param element the element containing the current video player
     */
    private void releasePlayer(PageElement element) {
        // videoUri is cleared first, so the next initUriPlayer always builds a new player.
        videoUri = null;
        ZoomableExoPlayerView exoPlayerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());

        if (exoPlayerView != null) {
            if (exoPlayerView.getPlayer() != null) {
                System.out.println("exoplayer : RELEASE " + exoPlayerView.getPlayer());
                // The listener is removed before release, so this view gets no more events from
                // that player.
                exoPlayerView.getPlayer().removeListener(this);

                exoPlayerView.getPlayer().release();
            }

            exoPlayerView.setPlayer(null);
            // The DASH player field is cleared even when the view held a URI player, so the next
            // MPD initialization builds a new one.
            player = null;

            // display the corresponding image
            ImageView iv = (ImageView) findViewById(R.id.imageView);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tag the video view with the id of the element
     *
     * @param element to show
     */
    private void setupVideoTag(PageElement element) {
        // image element
        final ImageView iv = (ImageView) findViewById(R.id.imageView);

        if (iv != null) {
            // Restores full opacity after setupYoutubeView dimmed the image.
            iv.setAlpha((float) 1);
        }

        // video
        final ZoomableExoPlayerView exoplayerView = (ZoomableExoPlayerView) findViewById(R.id.videoView);
        if (exoplayerView != null) {
            // The resize, pause, release and save methods find the single video view through this
            // tag. With several video elements, the last one processed owns the tag.
            exoplayerView.setTag("VIDEO_" + element.getId());
        }
    }

    /**
     * Resize the video view with previous ratio
     *
     * @param element the element containing the video informations
     * @param xDec    the decimal x position of the element in the page
     * @param yDec    the decimal y position of the element in the page
     * @param newW    new width of the element (can be 0)
     * @param newH    new heigth of the element (can be 0)
     * @param ratio   the ratio of reduction between the real page size and the current resized size
     */
    private void resizeVideo(PageElement element, float xDec, float yDec, float ratio, float newW, float newH, String resolution, float textSize, float navbarSize) {

        // need to update image size for zoom
        loadImage(element, xDec, yDec, ratio, newW, newH, resolution, textSize, navbarSize);
        // The preview image is reloaded first, then the player view is sized.
        final ZoomableExoPlayerView exoPlayerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());

        if (exoPlayerView != null) {

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) exoPlayerView.getLayoutParams();

            // A zero width means no explicit size, so the player fills its parent. The params are
            // edited in place.
            if (newW != 0) {
                params.height = (int) newH;
                params.width = (int) newW;
            } else {
                params.height = LayoutParams.MATCH_PARENT;
                params.width = LayoutParams.MATCH_PARENT;
            }
        }
    }


    /**
     * update the video navigation buttons of the navbar
     *
     * @param root the root view of the page !
     */
    public void updateVideoNavbar(View root) {
        // root is normally the fragment's view; null falls back to this view's root view.
        View parent = null;
        if (root != null) {
            parent = root;
        } else {
            parent = getRootView();
        }

        if (parent == null) {
            return;
        }

        ImageView prev = (ImageView) parent.findViewById(R.id.exo_prev_page);
        ImageView next = (ImageView) parent.findViewById(R.id.exo_next_page);
        ImageView stop = (ImageView) parent.findViewById(R.id.exo_stop);
        ImageView play = (ImageView) parent.findViewById(R.id.exo_play);
        ImageView pause = (ImageView) parent.findViewById(R.id.exo_pause);

        if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null) {

            // remove controls displayed by default

            pageFragment.getPeoplbrainPlayerView().displayNavigationOverlay(false);

            // The five buttons may be null and are passed to updateNavbar as found. Stop, next and
            // prev get their handlers only when present.
            pageFragment.getPeoplbrainPlayerView().updateNavbar(prev, next, stop, play, pause);

            if (stop != null) {
                pageFragment.getPeoplbrainPlayerView().initStop(stop);
            }

            if (next != null) {
                pageFragment.getPeoplbrainPlayerView().initNext(next);
            }

            if (prev != null) {
                pageFragment.getPeoplbrainPlayerView().initPrev(prev);
            }
        }
    }

    /**
     * Scroll the form down by one screen
     */
    private void scrollFormDown() {
        if (pageFragment == null) {
            return;
        }

        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        // Acts only while the view pager's current page is a form.
        Page currentPage = peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage();

        if (currentPage == null) {
            return;
        }

        if (currentPage.getType().equals("form")) {
            NestedScrollView nestedFormScroll = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);

            // The recycler is looked up from the root view when initPage did not set it, since the
            // scroll only runs once an adapter exists.
            if (formRecyclerView == null && getRootView() != null) {
                formRecyclerView = (RecyclerView) getRootView().findViewById(R.id.data_capture_elements);
            }

            if (formRecyclerView != null && formRecyclerView.getAdapter() != null) {
                // Scrolls by exactly one visible height, for example 800 pixels down for an
                // 800-pixel-tall scroll view. The scroll view stops at the end of its content.
                nestedFormScroll.scrollBy(0, nestedFormScroll.getHeight());
            }
        }
    }


    /**
     * Scroll the form up by one screen
     */
    private void scrollFormUp() {
        if (pageFragment == null) {
            return;
        }

        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        Page currentPage = peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage();

        if (currentPage == null) {
            return;
        }

        if (currentPage.getType().equals("form")) {
            NestedScrollView nestedFormScroll = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
            if (formRecyclerView == null && getRootView() != null) {
                formRecyclerView = (RecyclerView) getRootView().findViewById(R.id.data_capture_elements);
            }

            if (formRecyclerView != null && formRecyclerView.getAdapter() != null) {
                // The negative height scrolls up one screen; at the top the position stays at 0.
                nestedFormScroll.scrollBy(0, -nestedFormScroll.getHeight());
            }
        }
    }


    /**
     * Scroll the form to its bottom
     */
    private void scrollFormBottom() {
        if (pageFragment == null) {
            return;
        }

        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        Page currentPage = peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage();

        if (currentPage == null) {
            return;
        }

        if (currentPage.getType().equals("form")) {
            NestedScrollView nestedFormScroll = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
            if (formRecyclerView == null && getRootView() != null) {
                formRecyclerView = (RecyclerView) getRootView().findViewById(R.id.data_capture_elements);
            }

            if (formRecyclerView != null && formRecyclerView.getAdapter() != null && nestedFormScroll != null) {
                // fullScroll with FOCUS_DOWN jumps to the end of the content in one step.
                nestedFormScroll.fullScroll(View.FOCUS_DOWN);
            }
        }
    }


    /**
     * Scroll the form to its top
     */
    private void scrollFormTop() {
        if (pageFragment == null) {
            return;
        }

        PeoplbrainPlayerView peoplbrainPlayerView = pageFragment.getPeoplbrainPlayerView();

        if (peoplbrainPlayerView == null) {
            return;
        }

        Page currentPage = peoplbrainPlayerView.getPeoplbrainViewPager().getCurrentPage();

        if (currentPage == null) {
            return;
        }

        if (currentPage.getType().equals("form")) {
            NestedScrollView nestedFormScroll = (NestedScrollView) findViewById(R.id.nested_scroll_view_datacapture);
            if (formRecyclerView == null && getRootView() != null) {
                formRecyclerView = (RecyclerView) getRootView().findViewById(R.id.data_capture_elements);
            }

            if (formRecyclerView != null && formRecyclerView.getAdapter() != null && nestedFormScroll != null) {
                // fullScroll with FOCUS_UP jumps back to the first row in one step.
                nestedFormScroll.fullScroll(View.FOCUS_UP);
            }
        }
    }

    @Override
    public void onScrollBottom() {
        // The four scroller callbacks map one to one onto the form scroll helpers.
        scrollFormBottom();
    }

    @Override
    public void onScrollDown() {
        scrollFormDown();
    }

    @Override
    public void onScrollTop() {
        scrollFormTop();
    }

    @Override
    public void onScrollUp() {
        scrollFormUp();
    }


    /**
     * Add trigger button on top of the view
     */
    private void addTriggerView(PageElement element) {

        // Only elements whose preview is a PreviewTrigger become buttons.
        if (element.getPreview() != null && element.getPreview() instanceof PreviewTrigger) {

            TriggerView view = new TriggerView(getContext());

            // only add the trigger once
            if (findViewById(R.id.trigger_container) != null && ((ViewGroup) findViewById(R.id.trigger_container)).findViewWithTag("TRIGGER_" + element.getId()) == null) {

                view.setTag("TRIGGER_" + element.getId());
                // The trigger is configured with the player's current language, and
                // hasTriggerTarget reads the URL for that same language.
                view.setConfiguration((PreviewTrigger) element.getPreview(), pageFragment.getPeoplbrainPlayerView().getCurrentLanguage());

                // check if the url is empty and doesn't containe room url
                if (hasTriggerTarget(view)) {
                    // The content descriptions come from voice command strings, chosen by whether
                    // the trigger leads anywhere.
                    view.getTextView().setContentDescription(getResources().getString(R.string.picomto_voice_command_option_button));
                    view.setContentDescription(getResources().getString(R.string.picomto_voice_command_option_button));
                } else {
                    view.getTextView().setContentDescription(getResources().getString(R.string.picomto_voice_command_option_no_overlay));
                    view.setContentDescription(getResources().getString(R.string.picomto_voice_command_option_no_overlay));
                }

                // The click listener goes on the trigger's text view, not on the trigger view
                // itself.
                view.getTextView().setOnClickListener(new TriggerClickListener(view, element, this));
                ((ViewGroup) findViewById(R.id.trigger_container)).addView(view, (new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)));
            }
        }
    }


    /**
     * Manage the trigger click events and put the right url to go
     */
    private class TriggerClickListener implements OnClickListener {
        /**
         * The trigger, its element and the PageView used to route the click.
         */
        final TriggerView triggerView;
        final PageElement element;
        final PageView pageView;

        public TriggerClickListener(TriggerView triggerView, PageElement element, PageView pageView) {
            this.triggerView = triggerView;
            this.element = element;
            this.pageView = pageView;
        }

        @Override
        public void onClick(View v) {
            // A trigger without configuration just toggles the overlay. Otherwise the URL for the
            // trigger's language, or null when there is none, goes to handleRoomEvent with the
            // room, and a non-null room takes precedence there.
            if (triggerView.getConfiguration() != null) {

                String action = null;

                if (triggerView.getConfiguration().getUrl() != null && triggerView.getConfiguration().getUrl().containsKey(triggerView.getLanguage())) {
                    action = triggerView.getConfiguration().getUrl().get(triggerView.getLanguage());
                }

                handleRoomEvent(pageView, v, triggerView.getConfiguration().getRoom(), action);

            } else if (pageView != null) {
                pageView.onClick(v);
            }
        }
    }


    /**
     * check if the trigger button may open dynamic content or ot
     * @param triggerView the view representing the trigger
     * @return the state if the button can open dynamic content or not
     */
    private boolean hasTriggerTarget(TriggerView triggerView) {
        // A URL entry for the trigger's language decides alone: non-blank gives true, and blank or
        // null gives false even when a room is set. Without such an entry, the result is whether a
        // room exists.
        if (triggerView != null && triggerView.getConfiguration() != null && triggerView.getConfiguration().getUrl() != null && triggerView.getConfiguration().getUrl().containsKey(triggerView.getLanguage())) {
            String actionParam = null;
            actionParam = triggerView.getConfiguration().getUrl().get(triggerView.getLanguage());
            if (actionParam == null || actionParam.trim().isEmpty()) {
                return false;
            } else {
                return true;
            }
        } else if (triggerView == null || triggerView.getConfiguration() == null || triggerView.getConfiguration().getRoom() == null) {
            return false;
        } else {
            return true;
        }
    }



    /*****************************************************************************************************************************************************************************************
     * EXOPLAYER IMPLEMENTATION
     *****************************************************************************************************************************************************************************************/


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    /**
     * Like onTimelineChanged above, every player callback except onPlayerStateChanged has an empty
     * body, so only the play flag and readiness affect this view.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Runs for every player this view listens to, whether a URI player or the DASH player.
        if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null) {
            // btn_play is hidden and btn_pause shown while the video should play, and the reverse
            // when paused.
            View playButton = pageFragment.getPeoplbrainPlayerView().findViewById(R.id.btn_play);
            View pauseButton = pageFragment.getPeoplbrainPlayerView().findViewById(R.id.btn_pause);

            if (playButton != null) {
                playButton.setVisibility(playWhenReady ? View.GONE : View.VISIBLE);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(playWhenReady ? View.VISIBLE : View.GONE);
            }
        }

        // the player is ready
        if (playbackState == Player.STATE_READY) {

            // Once the player is ready, the navbar video buttons are wired up through
            // updateVideoNavbar.
            if (pageFragment != null) {
                updateVideoNavbar(pageFragment.getView());
            }

            // When the player is ready but paused, each video controller on the page is hidden 500
            // ms later. The Handler posts to the looper of the thread that calls back.
            if (!playWhenReady) {
                View pageView = findViewWithTag("page_" + pageFragment.getPage().getId());
                if (pageView != null) {
                    for (PageElement element : pageFragment.getPage().getElements()) {
                        if (element.getType().equals("video")) {
                            final ZoomableExoPlayerView playerView = (ZoomableExoPlayerView) findViewWithTag("VIDEO_" + element.getId());
                            if (playerView != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        playerView.hideController();
                                    }
                                }, 500);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // true attaches the shared static BANDWIDTH_METER, so every PageView reports to the same
        // meter; false builds the factories without a transfer listener.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(TransferListener bandwidthMeter) {
        // HTTP requests go out with the user agent "ExoPlayer".
        return new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer").setTransferListener(bandwidthMeter);
    }

    public DataSource.Factory buildDataSourceFactory(TransferListener bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and hands http and
        // https to the given HTTP factory.
        return new DefaultDataSourceFactory(getContext(), bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public boolean canLeavePage(boolean showAlert) {
        // Every page may be left; showAlert does not change the result.
        return true;
    }


    /**
     * Plays or pauses by performing a click on the controller's exo_play or exo_pause button, so
     * the controller's own handling runs. Only video pages react.
     */
    public void handleVideoPlayer(boolean play) {
        View parent = null;
        if (pageFragment.getView() != null) {
            parent = pageFragment.getView();
        } else {
            parent = getRootView();
        }

        Page currentPage = pageFragment.getPage();
        if (currentPage == null) {
            return;
        }

        if (currentPage.getType() != null && currentPage.getType().equals("video")) {
            ImageView playButton = (ImageView) parent.findViewById(R.id.exo_play);
            ImageView pauseButton = (ImageView) parent.findViewById(R.id.exo_pause);

            if (play) {
                if (playButton != null) {
                    playButton.performClick();
                }
            } else {
                if (pauseButton != null) {
                    pauseButton.performClick();
                }
            }
        }
    }

}
