/*
 * Renders one templated guide page as a ConstraintLayout: a pictogram list built from the page's
 * "json" elements, an HTML description with clickable annotations, and a row of navigation
 * buttons. initPage stores the PageFragment, tags the view with the page's position in the current
 * path, then fills the pictograms, the description and the navigation, in that order. Nearly every
 * lookup goes through the PageFragment to its player view and player fragment, so the fragment
 * must be set before any other method runs. A button click runs either an action string defined by
 * the page template or the player's default navigation. Measure changes rescale the buttons by a
 * ratio.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.TemplateButton;
import com.elvovik.peoplbrain.model.TemplateButtons;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.interfaces.LayoutChangeInterface;
import com.elvovik.peoplbrain.player.libraries.pictogram.listview.PictogramRecyclerAdapter;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainCustomTab;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PeoplbrainClickableSpan;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PeoplbrainLinkMovementMethod;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PeoplbrainTagHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class TemplatePageView extends ConstraintLayout implements View.OnClickListener, PeoplbrainPlayerEventListener, LayoutChangeInterface {

    // Templated controls
    private AppCompatImageView prevButton;
    private AppCompatImageView nextButton;
    private AppCompatImageView summaryButton;
    private AppCompatImageView finishButton;
    /**
     * Shown only when the how-to offers more than one language; its click opens the operator
     * language choice and never navigates.
     */
    private AppCompatImageView langButton;

    /**
     * Source of the page, the how-to and the player used by every helper below. It is
     * package-private, and setting it alone does not redraw anything.
     */
    PageFragment pageFragment;


    /**
     * None of the constructors look up child views. Each child is found by id when needed, and
     * each lookup is null-checked, so a template layout without a given widget simply skips that
     * part.
     */
    public TemplatePageView(Context context) {
        super(context);
    }

    public TemplatePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplatePageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Retourne les éléments JSON d'une page
     */
    private ArrayList<PageElement> getJsonElements(Page object) {
        // A new list is always returned, so a page with no elements or no "json" elements gives an
        // empty list rather than null.
        ArrayList<PageElement> listElement = new ArrayList<PageElement>();
        List<PageElement> elements = object.getElements();
        if (elements != null && elements.size() > 0) {
            for(PageElement element : elements) {
                try {
                    // The comparison is case-sensitive, and it is called on getType(), so an
                    // element whose type is null throws here. That element is skipped after the
                    // stack trace is printed, and the loop goes on.
                    if (element.getType().equals("json")) {
                        listElement.add(element);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return listElement;
    }

    /**
     * Refreshes the description first so it picks up the current text size, then makes each
     * navigation button a square of side = size resource × measureUnity. For example, a resource
     * of 40 and a unit of 1.5 give 60 px sides. Margins scale by the same unit and are truncated
     * by the int casts, so 4 × 1.3 = 5.2 becomes 5 px.
     */
    private void resizeNavigationButtons(float textWidth, final float measureUnity) {

        if (getPageFragment() != null && getPageFragment().getPage() != null) {
            Page page = getPageFragment().getPage();
            initDescription(page);
        }

        ImageView button_prev = (ImageView) TemplatePageView.this.findViewById(R.id.button_prev_templated);
        if (button_prev  != null) {
            // The cast expects each button's parent to be a LinearLayout; any other parent type
            // makes this throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button_prev.getLayoutParams();
            params.height = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.width = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.setMargins((int) (4 * measureUnity), 0, (int) (4 * measureUnity), (int) (8 * measureUnity));
        }
        // This id is the summary button (see initButtons), so it gets equal 6-unit side margins as
        // the middle control.
        ImageView button_one = (ImageView) TemplatePageView.this.findViewById(R.id.button_one_templated);
        if (button_one  != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button_one.getLayoutParams();
            params.height = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.width = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.setMargins((int) (6 * measureUnity), 0, (int) (6 * measureUnity), (int) (8 * measureUnity));
        }

        ImageView button_next = (ImageView) TemplatePageView.this.findViewById(R.id.button_next_templated);
        if (button_next != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button_next.getLayoutParams();
            params.height = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.width = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            // Next sits at the trailing edge, so its right margin is 8 units against 4 on the
            // left.
            params.setMargins((int) (4 * measureUnity), 0, (int) (8 * measureUnity), (int) (8 * measureUnity));
        }

        ImageView button_Finish = (ImageView) TemplatePageView.this.findViewById(R.id.button_finish_templated);
        if (button_Finish  != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button_Finish.getLayoutParams();
            params.height = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.width = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.setMargins((int) (4 * measureUnity), 0, (int) (8 * measureUnity), (int) (8 * measureUnity));
        }

        // The language button has 8 units on both sides.
        ImageView button_Lang = (ImageView) TemplatePageView.this.findViewById(R.id.button_lang_templated);
        if (button_Lang != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button_Lang.getLayoutParams();
            params.height = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.width = (int) (getResources().getInteger(R.integer.picomto_template_size_navigation_button) * measureUnity);
            params.setMargins((int) (8 * measureUnity), 0, (int) (8 * measureUnity), (int) (8 * measureUnity));
        }
    }

    /**
     * The flag pairs follow one pattern: prev and next choose the enabled look and whether a click
     * reaches onClick, and prevVisible and nextVisible choose visibility. summary and finish set
     * both at once. A visibility flag set on the page template overrides the passed visibility for
     * previous, summary and next.
     */
    private void updateButtons(boolean prev, boolean prevVisible, boolean next, boolean nextVisible, boolean summary, boolean finish) {

        // The same vector drawable is resolved against one of two styles, so the enabled and
        // disabled looks come only from these themes.
        ContextThemeWrapper contextThemeEnable = new ContextThemeWrapper(getContext(), R.style.EnableButton);
        ContextThemeWrapper contextThemeDisable = new ContextThemeWrapper(getContext(), R.style.DisableButton);
        if (prevButton != null) {
            // A custom previous action keeps the button enabled even on the first page
            if (getTemplateButtons() != null && getTemplateButtons().getPrevious() != null && getTemplateButtons().getPrevious().getAction() != null && !getTemplateButtons().getPrevious().getAction().equals("&prev") && !prev) {
                prev = !prev;
            }
            // The check above can switch prev from false to true. The drawable and listener
            // therefore reflect the adjusted value, not the caller's argument.
            Drawable buttonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_prev_circle_filled_24dp, prev ? contextThemeEnable.getTheme() : contextThemeDisable.getTheme());
            prevButton.setBackgroundDrawable(buttonDrawable);
            prevButton.setImageDrawable(null);
            prevButton.setVisibility(prevVisible ? View.VISIBLE : View.GONE);
            // With a null listener the button stays on screen, but tapping it does nothing.
            prevButton.setOnClickListener (prev ? this : null);
            if (getTemplateButtons() != null && getTemplateButtons().getPrevious() != null) {
                // This runs after the prevVisible decision and wins over it. A template previous
                // marked visible stays visible even when updateNavigation passes all-false flags
                // to hide the bar.
                prevButton.setVisibility(getTemplateButtons().getPrevious().isVisible() ? View.VISIBLE : View.GONE);
            }
        }
        if (summaryButton != null) {
            summaryButton.setVisibility(summary ? View.VISIBLE : View.GONE);
            summaryButton.setOnClickListener (summary ? this : null);
            if (getTemplateButtons() != null && getTemplateButtons().getSummary() != null) {
                summaryButton.setVisibility(getTemplateButtons().getSummary().isVisible() ? View.VISIBLE : View.GONE);
            }
        }
        if (nextButton != null) {
            Drawable buttonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_next_circle_filled_24dp, next ? contextThemeEnable.getTheme() : contextThemeDisable.getTheme());
            nextButton.setBackgroundDrawable(buttonDrawable);
            nextButton.setImageDrawable(null);
            nextButton.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
            nextButton.setOnClickListener (next ? this : null);
            if (getTemplateButtons() != null && getTemplateButtons().getNext() != null) {
                nextButton.setVisibility(getTemplateButtons().getNext().isVisible() ? View.VISIBLE : View.GONE);
            }
        }
        if (finishButton != null) {
            // Finish has no template override; only the end-page flag decides it.
            finishButton.setVisibility( finish ? View.VISIBLE : View.GONE);
            finishButton.setOnClickListener (finish ? this : null);
        }
        if (langButton != null) {
            // Depends only on the how-to's language list, not on the flags. For example, one
            // language gives GONE and two languages give VISIBLE.
            langButton.setVisibility( getHowto() != null && getHowto().getLangs() != null && getHowto().getLangs().size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Re-resolves the buttons on every call, which resets each found button's listener to this,
     * and then lets updateButtons decide again which listeners stay.
     */
    private void updateNavigation() {
        if (getPicomtoPlayerFragment() != null) {
            initButtons();

            // Hide every button when the navigation bar is completely hidden
            if ( getPicomtoPlayerFragment().getHowTo() != null && getPicomtoPlayerFragment().getHowTo().getNavigationBar() != null && getPicomtoPlayerFragment().getHowTo().getNavigationBar().equals(HowTo.NavigationBarType.COMPLETELY_HIDDEN.getValue())) {
                updateButtons(false, false, false, false, false, false);
                return;
            }

            // Only state 3 shows the navigation; other known states hide it, unknown ones leave it as is
            switch (getPicomtoPlayerFragment().getCurrentState()) {
                case PicomtoPlayerFragment.STATE_AUTHOR_PAGE:
                case PicomtoPlayerFragment.STATE_INPUT_PAGE:
                case PicomtoPlayerFragment.STATE_RESULT_PAGE:
                case PicomtoPlayerFragment.STATE_PAUSE_PAGE:
                case PicomtoPlayerFragment.STATE_STOP_PAGE:
                    updateButtons(false, false, false, false, false, false);
                    break;
                case PicomtoPlayerFragment.STATE_PLAYER_PAGE:
                    if (getPeoplbrainPlayerView() != null) {
                        // isEndPage swaps next for finish. On the last page next is hidden and
                        // disabled and finish is shown; on any other page it is the reverse.
                        boolean isEndPage = getPeoplbrainPlayerView().isEndPage(getPageFragment().getPage());

                        // The first page in the path keeps previous visible but disabled. Page 0
                        // that is not an end page therefore gives: prev disabled, next enabled,
                        // summary shown, finish hidden.
                        if ( getPicomtoPlayerFragment().getIndexOfPage(getPageFragment().getPage()) == 0) {
                            updateButtons(false, true, !isEndPage, !isEndPage, true, isEndPage);
                        } else {
                            updateButtons(true, true, !isEndPage, !isEndPage, true, isEndPage);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes a template button's action string and either navigates the player or opens a tab. For
     * example, "&summary" gives param "summary" and calls gotoSummary, "&intro" looks for a page
     * whose reference is "intro", and text without a leading ampersand is passed whole to
     * PeoplbrainCustomTab.launchTab.
     */
    private void handleAction(String action) {
        String param;
        int operation;
        // "&..." is a navigation command, anything else is opened as a link
        if ( action.matches ("^&(.*)$") ) {
            param = action.substring(1);
            operation = PeoplbrainPlayerEvent.EVENT_TYPE_AMP;
        } else {
            param = action;
            operation = PeoplbrainPlayerEvent.EVENT_TYPE_STRING;
        }
        // An empty param, from "" or a lone "&", does nothing.
        if ( param.length () > 0)
        {
            switch (operation) {
                case PeoplbrainPlayerEvent.EVENT_TYPE_STRING:
                    PeoplbrainCustomTab.launchTab(getContext(), param);
                    break;
                case PeoplbrainPlayerEvent.EVENT_TYPE_AMP:
                    switch (param) {
                        case "last":
                            getPicomtoPlayerFragment().getPeoplbrainView().last();
                            break;
                        case "next":
                            getPicomtoPlayerFragment().getPeoplbrainView().next();
                            break;
                        case "prev":
                            getPicomtoPlayerFragment().getPeoplbrainView().previous();
                            break;
                        case "summary":
                            gotoSummary();
                            break;
                        default:
                            // Any other word is taken as a page reference. The first page whose
                            // reference equals it is shown; the break leaves only the for loop.
                            // When no reference matches, nothing happens.
                            for (Page iobject : getPicomtoPlayerFragment().getHowTo().getPages()) {
                                if (iobject.getReference().equals(param)) {
                                    getPicomtoPlayerFragment().getPeoplbrainView().gotoSlide(iobject);
                                    break;
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Goes to the page named by the how-to's summary reference when that reference resolves to a
     * page; otherwise it falls back to slide 0.
     */
    private void gotoSummary() {
        if (getHowto().getSummary() != null && getHowto().findPageByReference(getHowto().getSummary()) != null)
        {
            getPicomtoPlayerFragment().getPeoplbrainView().gotoSlide(getHowto().findPageByReference(getHowto().getSummary()));
        } else {
            getPicomtoPlayerFragment().getPeoplbrainView().gotoSlide(0);
        }
    }

    /**
     * This view registers no behaviour for the listener callbacks from here on. Each one is empty
     * or returns a fixed value, and the view reacts only through its own click and measure
     * handlers.
     */
    @Override
    public void onLoginEvent() {
    }

    /**
     * Reads through pageFragment with no null check, so it expects the fragment to be set; a null
     * fragment throws here.
     */
    private HowTo getHowto() {
        return getPageFragment().getHowTo();
    }

    private PeoplbrainPlayerView getPeoplbrainPlayerView() {
        return getPageFragment().getPeoplbrainPlayerView();
    }

    private PicomtoPlayerFragment getPicomtoPlayerFragment() {
        // Chains through the fragment and its player view. The null checks callers make on the
        // result cover only the last link, not a missing fragment or player view.
        return getPageFragment().getPeoplbrainPlayerView().getPicomtoPlayerFragment();
    }

    /**
     * Returns null when any link from fragment to page to template to buttons is missing. Callers
     * treat null as "no template override" and use the default behaviour.
     */
    private TemplateButtons getTemplateButtons() {
        if (getPageFragment() != null && getPageFragment().getPage() != null && getPageFragment().getPage().getTemplate() != null && getPageFragment().getPage().getTemplate().getButtons() != null ){
            return getPageFragment().getPage().getTemplate().getButtons();
        }
        return null;
    }

    /**
     * Caches the five buttons for updateButtons and for the identity checks in onClick. The
     * summary field is bound to button_one_templated.
     */
    public void initButtons() {
        prevButton = (AppCompatImageView) TemplatePageView.this.findViewById(R.id.button_prev_templated);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        nextButton = (AppCompatImageView) TemplatePageView.this.findViewById(R.id.button_next_templated);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        summaryButton = (AppCompatImageView) TemplatePageView.this.findViewById(R.id.button_one_templated);
        if ( summaryButton != null) {
            summaryButton.setOnClickListener(this);
        }
        finishButton = (AppCompatImageView) TemplatePageView.this.findViewById(R.id.button_finish_templated);
        if (finishButton != null) {
            finishButton.setOnClickListener(this);
        }
        langButton = (AppCompatImageView) TemplatePageView.this.findViewById(R.id.button_lang_templated);
        if ( langButton != null) {
            langButton.setOnClickListener(this);
        }
    }

    /**
     * Only non-text pages fill the description: they get the player's text size, an optional click
     * handler, and the page name in the current language rendered as HTML with annotation spans. A
     * page of type "text" only has its description cleared.
     */
    public void initDescription(final Page page) {
        TextView descriptionPicto = (TextView) TemplatePageView.this.findViewById(R.id.description_pictogram);
        if (descriptionPicto == null) {
            return;
        }
        if ( !page.getType().equals ("text") ) {
            // The size is applied in raw pixels, so it is used exactly as the player layout
            // reports it.
            descriptionPicto.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getPicomtoPlayerFragment().getPicomtoPlayerLayout().getTextSize() );
            if ( getPicomtoPlayerFragment ().isOptionSimulation() ) {
                descriptionPicto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        // In simulation mode a tap is offered to each registered listener in
                        // order, and the loop stops at the first one that returns true from
                        // onTextPageClick.
                        List<PeoplbrainPlayerEventListener> listeners = getPicomtoPlayerFragment ().getPeoplbrainView().getEventListener();
                        if ( listeners != null ) {
                            for (PeoplbrainPlayerEventListener listener : listeners) {
                                if ( listener.onTextPageClick(page) ) {
                                    break;
                                }
                            }
                        }
                    }
                });
            }
            // The name is a map keyed by language. A missing entry for the current language gives
            // null, which takes the branch that hides the text.
            String text = page.getName().get( getPicomtoPlayerFragment().getCurrentLanguage() );
            if ( text != null && text.length () > 0 )
            {
                PeoplbrainTagHandler peoplbrainTagHandler = new PeoplbrainTagHandler(getContext(), 1.f);
                Spanned result;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and above the div separator flag renders each div as its own line.
                    result = Html.fromHtml( text, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, peoplbrainTagHandler );
                } else {
                    // Older platforms need the markup rewritten first. Empty divs are dropped, a
                    // break followed by a div boundary becomes one "<br />", and every div tag is
                    // renamed "picomto" so the custom tag handler receives it. The leading opening
                    // tag is then removed. For example, "<div>A</div><div>B</div>" becomes
                    // "A</picomto><picomto>B</picomto>".
                    text = text.replaceAll("<div(( )+([^>]*))?>( +)?</div>", "" );
                    text = text.replaceAll("<br(( )+([^>]*))?/?></div><div(( )+([^>]*))?>", "<br />" );
                    text = text.replaceAll("(</?)div\\b", "$1picomto");
                    text = text.replaceFirst( "^(<picomto(( )?([^>]*))?>)", "" );
                    result = Html.fromHtml( text, null, peoplbrainTagHandler );
                }
                // The parsed text goes through PageView.trimTrailingWhitespace and is copied into
                // a SpannableString so clickable spans can be attached below.
                Spannable spannable = new SpannableString(PageView.trimTrailingWhitespace(result));
                // Each annotation kind is controlled by its own bit in the option mask, so any
                // combination of the three can be active.
                if ((getPicomtoPlayerFragment ().getOptionAnnotationEvents() & PeoplbrainPlayerView.ANNOTATION_EVENTS_PAGE) != 0) {
                    // Matches "&" plus digits at a line start, after a space, or after one of
                    // ";,.!?>". The span starts one character past the match, which skips the
                    // leading space or sign. For example, "see &12" matches " &12" at 3 and spans
                    // "&12" from 4 to 7. At a line start, "&12" matches at 0, so the span covers
                    // only "12".
                    Pattern patternSearch = Pattern.compile( "(^(&([0-9]+))\\b)|( (&([0-9]+))\\b)|([;,.!?>](&([0-9]+))\\b)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
                    Matcher m = patternSearch.matcher(spannable);
                    while (m.find()) {
                        PeoplbrainClickableSpan peoplbrainClickableSpan = new PeoplbrainClickableSpan(m.group(), PeoplbrainPlayerEvent.EVENT_TYPE_AMP);
                        // The span gets the whole match, including any leading space or sign,
                        // while the highlighted range starts one character later.
                        spannable.setSpan(peoplbrainClickableSpan, m.start() + 1, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    }
                }
                if ((getPicomtoPlayerFragment ().getOptionAnnotationEvents() & PeoplbrainPlayerView.ANNOTATION_EVENTS_USER) != 0) {
                    // Mentions are recognised only at a line start or after a space. Punctuation
                    // before "@" does not count, unlike the other two patterns.
                    Pattern patternAction = Pattern.compile( "(^(@([.\\-_a-zA-Z0-9]*))\\b)|( (@([.\\-_a-zA-Z0-9]*))\\b)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
                    Matcher p2 = patternAction.matcher(spannable);
                    while (p2.find()) {
                        PeoplbrainClickableSpan peoplbrainClickableSpan = new PeoplbrainClickableSpan(p2.group(), PeoplbrainPlayerEvent.EVENT_TYPE_AT );
                        spannable.setSpan(peoplbrainClickableSpan, p2.start() + 1, p2.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                if ((getPicomtoPlayerFragment ().getOptionAnnotationEvents() & PeoplbrainPlayerView.ANNOTATION_EVENTS_SEARCH) != 0) {
                    // A hashtag must begin with a letter, "-" or "_", so "#12" gets no span, while
                    // "#a12" does.
                    Pattern patternLink = Pattern.compile( "(^(#([-_a-zA-Z]+[-_a-zA-Z0-9]*))\\b)|( (#([-_a-zA-Z][-_a-zA-Z0-9]*))\\b)|([;,.!?>](#([-_a-zA-Z][-_a-zA-Z0-9]*))\\b)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE );
                    Matcher p3 = patternLink.matcher(spannable);
                    while (p3.find()) {
                        PeoplbrainClickableSpan peoplbrainClickableSpan = new PeoplbrainClickableSpan(p3.group(), PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG );
                        spannable.setSpan(peoplbrainClickableSpan, p3.start() + 1, p3.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                descriptionPicto.setVisibility(View.VISIBLE);
                descriptionPicto.setText(spannable);
                PeoplbrainLinkMovementMethod peoplbrainLinkMovementMethod = PeoplbrainLinkMovementMethod.getInstance();
                // The link movement method is a shared instance, so each call points it at the
                // current player view before it is attached.
                peoplbrainLinkMovementMethod.setPeoplbrainViewer(getPicomtoPlayerFragment ().getPeoplbrainView());
                descriptionPicto.setMovementMethod(peoplbrainLinkMovementMethod);
            }
            else if ( !page.getType().equals ("text") )
            {
                // An empty or missing name hides the text with INVISIBLE rather than GONE, so its
                // space in the layout is kept.
                descriptionPicto.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            // On text pages only the content is cleared; the visibility left by an earlier page
            // stays as it was.
            descriptionPicto.setText("");
        }
    }

    /**
     * Entry point for showing a page. A null fragment leaves the view untouched, and the order
     * pictograms, description, navigation matches the dependencies of each step on the stored
     * fragment.
     */
    public void initPage(PageFragment fragment) {
        setPageFragment(fragment);
        if ( getPageFragment() != null ) {
            if ( getPageFragment().getHowTo().getPageCurrentPath () != null ) {
                // The tag is "page_fragment_" plus the page's index in the current path, for
                // example "page_fragment_2". A page absent from the path yields
                // "page_fragment_-1".
                setTag ("page_fragment_" + getPageFragment().getHowTo().getPageCurrentPath ().indexOf(getPageFragment().getPage()));
            }
            initPictogram(getPageFragment().getPage());
            initDescription(getPageFragment().getPage());
            updateNavigation();
        }
    }

    /**
     * Shows the page's "json" elements through a new PictogramRecyclerAdapter. Template 1 gets a
     * vertical list and adapter mode 1; any other template gets a horizontal list and mode 0. This
     * branch reads page.getTemplate() without a null check, so a page with json elements needs a
     * template.
     */
    public void initPictogram(Page page) {
        ArrayList<PageElement> pageElements = getJsonElements(page);
        if ( getHowto() != null ) {
            RecyclerView recyclerViewPicto = (RecyclerView) TemplatePageView.this.findViewById(R.id.recycler_view_templated_picto);
            if ( recyclerViewPicto != null ) {
                if ( pageElements != null && pageElements.size () > 0 && getPicomtoPlayerFragment() != null ) {
                    recyclerViewPicto.setVisibility(View.VISIBLE);
                    // Child views left from an earlier adapter are cleared before the new adapter
                    // is set.
                    recyclerViewPicto.removeAllViewsInLayout();
                    final PictogramRecyclerAdapter pictogramRecyclerAdapter =
                            new PictogramRecyclerAdapter( page, getPicomtoPlayerFragment(), getPicomtoPlayerFragment().getServer(), getPicomtoPlayerFragment().getCurrentLanguage(), pageElements, page.getTemplate().getTemplate () == 1 ? 1 : 0 );
                    recyclerViewPicto.setAdapter(pictogramRecyclerAdapter);
                    final LinearLayoutManager layoutManager;
                    if (page.getTemplate().getTemplate () == 1) {
                        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    } else {
                        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    }
                    recyclerViewPicto.setLayoutManager(layoutManager);
                } else {
                    // Without elements or a player fragment the list is removed from the layout
                    // with GONE.
                    recyclerViewPicto.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onFragmentLoaded() {
    }

    @Override
    public void onForm(Page object) {
    }

    @Override
    public long onFileUpload( PageElement element, File file ) {
        // A fixed zero is returned because this view takes no part in uploads.
        return 0L;
    }

    @Override
    public void onTrainingVersionRequested() {
    }

    @Override
    public void onPlayerStart() {
    }


    @Override
    public void onClickEvent(int eventId, String value, PageElement extra, Page page) {
    }


    @Override
    public void onClickRoomEvent(RoomExpertFormObject object) {
    }


    @Override
    public void onCloseDialog() {
    }

    @Override
    public void onPlayerCompleted(Page page) {
    }

    @Override
    public void onInputValidated() {
    }

    @Override
    public void onPageNextPage(final Page page) {
    }

    @Override
    public void onPlayerDiscarded(final Page page) {
    }

    @Override
    public void onPlayerStop(final Page page) {
    }

    @Override
    public void onPlayerCanceled(final Page page) {
    }

    @Override
    public void onPlayerPause(final Page page, final Long timePause) {
    }

    @Override
    public void onPageGotoSlide(Page page) {
    }

    @Override
    public void onNavigationUpdate() {
    }

    @Override
    public void onFinishCurrentCycle() {
    }

    @Override
    public void onStartNewCycle() {
    }

    @Override
    public void onBeforePageChanged(final Page nextPage) {
    }

    @Override
    public void onAfterPageChanged(final Page prevPage) {
    }

    @Override
    public boolean onTextPageClick( final Page page ) {
        // Returning false never consumes the tap, so the simulation loop in initDescription moves
        // on to the next listener.
        return false;
    }

    @Override
    public void pictogramEvents( final boolean longPictoTouch ,boolean longPictoMove ) {
    }

    @Override
    public void onLangChange(String lang) {
    }

    @Override
    public void onUpdateSpentTime( long time ) {
    }

    @Override
    public void onUpdatePauseTime( long time ) {
    }

    @Override
    public void onUpdateGlobalDifferenceTime( long time ) {
    }

    @Override
    public void onUpdateDiscrepanciesTime(long time) {
    }

    @Override
    public void onPlayerInited() {
    }

    @Override
    public void onPlayerClosed() {
    }

    @Override
    public void onPlayerShowNavBar() {
    }

    @Override
    public void onPlayerHideNavBar() {
    }

    @Override
    public void onPlayerExpanded() {
    }

    @Override
    public void onPlayerFinished() {
    }

    @Override
    public void onPlayerResized() {
    }

    @Override
    public void onPlayerPlay(final Page page) {
    }

    @Override
    public void onPlayerResume(final Page page) {
    }

    @Override
    public void onPagePrevPage(final Page page) {
    }

    @Override
    public void onPlayerAutoplay(final Page page) {
    }

    @Override
    public void notifyConnectivityChanged(boolean isOnline) {
    }

    @Override
    public void openingGuideInPlayer(String slug) {
    }

    @Override
    public boolean operatorInformationsAreDisplayed() {
        return false;
    }

    @Override
    public void onDisplayNavigationLayout(boolean navigationlistSelected) {
    }

    public PageFragment getPageFragment() {
        return pageFragment;
    }

    /**
     * Only stores the reference. Call initPage to render the page and refresh the buttons.
     */
    public void setPageFragment(PageFragment pageFragment) {
        this.pageFragment = pageFragment;
    }

    /**
     * Matches the tapped view by identity against the cached buttons. For previous, next and
     * summary, a button defined on the template runs its action through handleAction; otherwise
     * the default previous, next or summary navigation runs. Finish always moves the player
     * forward with next().
     */
    @Override
    public void onClick(View v) {
        if (v != null && getPicomtoPlayerFragment() != null ) {
            // The language check stands apart from the else-if chain below. A language tap calls
            // onOperatorLanguage and then matches none of the navigation buttons.
            if ( v == langButton ) {
                getPicomtoPlayerFragment().onOperatorLanguage();
            }
            if ( getPicomtoPlayerFragment().getPeoplbrainView() != null ) {
                TemplateButton button = null;
                if ( v == prevButton ) {
                    if ( getTemplateButtons() != null && getTemplateButtons().getPrevious() != null )
                    {
                        button = getTemplateButtons().getPrevious();
                        handleAction(button.getAction());
                    } else {
                        getPicomtoPlayerFragment().getPeoplbrainView().previous ();
                    }
                } else if ( v == nextButton ) {
                    if ( getTemplateButtons() != null && getTemplateButtons().getNext() != null )
                    {
                        button = getTemplateButtons().getNext();
                        handleAction(button.getAction());
                    } else {
                        getPicomtoPlayerFragment().getPeoplbrainView().next ();
                    }
                } else if ( v == summaryButton ) {
                    if ( getTemplateButtons() != null && getTemplateButtons().getSummary() != null )
                    {
                        button = getTemplateButtons().getSummary();
                        handleAction(button.getAction());
                    } else {
                        gotoSummary();
                    }
                } else if ( v == finishButton ) {
                    getPicomtoPlayerFragment().getPeoplbrainView().next ();
                }
            }
        }
    }

    @Override
    public void onMeasureChanged(float xDec, float yDec, float newH, float newW, float ratio, float textSize, float navbarSize, String resolution) {
        // ratio is used as the size unit for the navigation buttons.
        resizeNavigationButtons(textSize, ratio );
    }
}
