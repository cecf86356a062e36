/*
 * A fragment that shows one page of the guide held by the player view, found by its position in
 * the player's page list. onCreateView takes the player view from the enclosing
 * PeoplbrainViewPager and picks a layout resource from the page's type and layout. It then either
 * returns the inflated PageView directly or nests it inside a numbered template container when
 * templating is on. Pager events such as shown, left, refresh and form updates are forwarded to
 * whichever PageView getPageView finds, and several act only when this page is the pager's current
 * page. Position, view state and form list scroll state are saved in the bundle and restored at
 * creation and on resume.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.PageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.TemplatePageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.ThreeDimensionPageView;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainViewPager;

/**
 * Represent one page of Peoplbrain
 */

public class PageFragment extends Fragment {

    /**
     * Taken from the pager in onCreateView; it is null before that, and most forwarding methods
     * then do nothing.
     */
    private PeoplbrainPlayerView playerView;
    private int position;
    /**
     * Scroll state of the form list read from the saved bundle; it is applied once in onResume and
     * then cleared.
     */
    private Parcelable recyclerViewState = null;
    private PeoplbrainViewPager viewPager;


    /**
     * Determine if given page have slug to other guide
     * @param page page to check
     * @return true if found slug
     */
    private boolean hasGuideSlug(Page page){

        // Only elements whose preview is a String are checked, and the first one that yields a
        // non-empty slug for the player's server answers true.
        for(PageElement pageElement : page.getElements()){

            if(pageElement.getPreview() instanceof String) {
                String slug = GlobalUtils.getSlugOfGuideFromPageElement(pageElement, getPeoplbrainPlayerView().getServer());

                if(slug != null && slug.length() > 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Create an instance of PageFragment of page at given position
     *
     * @param position position of wanted page
     * @return new PageFragment
     */
    public static PageFragment newInstance(int position) {

        PageFragment f = new PageFragment();

        // Position is kept in a plain field rather than in arguments, so after the fragment is
        // recreated it comes back only through the page_position entry written in
        // onSaveInstanceState.
        f.position = position;

        return f;
    }

    public int getAdapterPosition() {
        return position;
    }

    public HowTo getHowTo() {
        if (playerView != null)
            return playerView.getHowto();

        return null;
    }

    public Page getPage() {
        // Returns null when the position lies past the end of the list; for example, position 5
        // with 5 pages gives null.
        if (playerView != null && playerView.getPages() != null && playerView.getPages().size() > position)
            return playerView.getPages().get(position);

        return null;
    }

    public PageView getPageView() {

        View view = getView();

        if (view != null) {

            // For a template container, the page view is the first child of its player_layout,
            // which is where onCreateView places it.
            if(view instanceof ThreeDimensionPageView)
                return (ThreeDimensionPageView) view;
            else if(view instanceof PageView){
                return (PageView) view;
            } else if(view instanceof TemplatePageView){

                RelativeLayout rLLayoutContainer = view.findViewById(R.id.player_layout);

                return (PageView) rLLayoutContainer.getChildAt(0);
            }
        }

        return null;
    }

    public PeoplbrainPlayerView getPeoplbrainPlayerView() {
        return playerView;
    }

    public void handleVideoPlayer(boolean isVisible) {
        if (getPageView() != null)
            getPageView().handleVideoPlayer(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this is unused at this point but still nice to have
        super.onCreateView(inflater, container, savedInstanceState);

        // The plain text layout is the fallback used by every early return below and by pages with
        // an unknown type.
        int resId = R.layout.peoplbrain_player_page_layout_text;

        // Restoring the position here is what lets a recreated fragment find its page again,
        // because newInstance sets the field directly.
        if (savedInstanceState != null) {

            position = savedInstanceState.getInt("page_position");
            recyclerViewState = savedInstanceState.getParcelable("recycler_view_state");
        }

        // The player view is reached only through the pager container; any other parent makes this
        // fragment return no view at all.
        if (container instanceof PeoplbrainViewPager) {
            viewPager = (PeoplbrainViewPager) container;
            playerView = viewPager.getPeoplbrainPlayerView();
        } else {
            System.err.println("PLAYER - PageFragment container is not ViewPager");
            System.out.println("PLAYER - NULL Page fragment !");
            return null;
        }

        if (playerView == null) {
            System.err.println("PLAYER - Empty view");
            return inflater.inflate(resId, container, false);
        }

        if (getHowTo() == null) {
            System.err.println("PLAYER - Empty Howto");
            return inflater.inflate(resId, container, false);
        }

        // Any position outside the page list falls back to the text layout. For example, position
        // 3 with three pages lands here.
        if (playerView != null && (playerView.getPages() == null || playerView.getPages().size() <= position || position < 0 || playerView.getPages().size() == 0)) {
            System.err.println("PLAYER - Empty pages " + position);
            return inflater.inflate(resId, container, false);
        }

        // Get page type and fill main layout
        Page page = getPage();

        String type = page.getType();
        // A null type skips the switch entirely and keeps the text layout.
        if (type != null) {
            switch (type) {
                case "embed":
                    // layoutRight is true only when the page layout string equals the TEXT_RIGHT
                    // value. This case and each media case below then choose their right-column
                    // variant on that test.
                    final boolean layoutRight = page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue());

                    // Embeds that point to another guide use an inner player layout when the
                    // include-inner-player option is on, and a locked player layout otherwise.
                    if(hasGuideSlug(page)){

                        if(getPeoplbrainPlayerView() != null && getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null && getPeoplbrainPlayerView().getPicomtoPlayerFragment().isOptionIncludeInnerPlayer())
                            resId = layoutRight ? R.layout.peoplbrain_player_page_inner_player_right_column : R.layout.peoplbrain_player_page_inner_player;
                        else
                            resId = layoutRight ? R.layout.peoplbrain_player_page_layout_lock_player_right_column : R.layout.peoplbrain_player_page_layout_lock_player;
                    }
                    else
                        resId = layoutRight ? R.layout.peoplbrain_player_page_embed_right_column : R.layout.peoplbrain_player_page_embed;
                    break;
                case "table":
                    resId = R.layout.peoplbrain_player_page_table;
                    break;
                case "youtube":
                    resId = page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue()) ? R.layout.peoplbrain_player_page_layout_youtube_right_column : R.layout.peoplbrain_player_page_layout_youtube;
                    break;
                case "form":

                    resId = R.layout.peoplbrain_player_page_layout_form;
                    break;
                case "image":
                    resId = page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue()) ? R.layout.peoplbrain_player_page_layout_image_right_column : R.layout.peoplbrain_player_page_layout_image;

                    break;
                case "video":
                    resId = page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue()) ? R.layout.peoplbrain_player_page_layout_video_right_column : R.layout.peoplbrain_player_page_layout_video;
                    break;
                case "3d":
                    resId = page.getLayout() != null && page.getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue()) ? R.layout.peoplbrain_player_page_three_dimension_right_column : R.layout.peoplbrain_player_page_three_dimension;
                    break;
                case "text":
                default:
                    resId = R.layout.peoplbrain_player_page_layout_text;
                    break;
            }
        }

        // Both flags must hold for the page to be wrapped in a template; otherwise the page layout
        // is returned on its own.
        if(getPeoplbrainPlayerView().getPicomtoPlayerFragment().isTemplatedActivated() && getPeoplbrainPlayerView().getPicomtoPlayerFragment().isTemplated()){

            //Inflating here the page view into the layout of our template
            int templateResId = R.layout.picomto_template_0;

            // Template numbers 1 to 3 pick their own layout; any other number, or a page without a
            // template, keeps template 0.
            if(getPage() != null && getPage().getTemplate() != null) {

                if (getPage().getTemplate().getTemplate() == 1)
                    templateResId = R.layout.picomto_template_1;
                else if (getPage().getTemplate().getTemplate() == 2)
                    templateResId = R.layout.picomto_template_2;
                else if (getPage().getTemplate().getTemplate() == 3)
                    templateResId = R.layout.picomto_template_3;
            }

            // The template's root must be a TemplatePageView for this cast to succeed.
            TemplatePageView templateContainer = (TemplatePageView) inflater.inflate(templateResId, container, false);

            if(templateContainer != null) {

                RelativeLayout rLLayoutContainer = templateContainer.findViewById(R.id.player_layout);
                PageView pageView = null;
                //Here we check if we already have a view inflated into our template page view
                if (rLLayoutContainer != null) {

                    // An empty player_layout gets a freshly inflated page view. Otherwise the else
                    // branch reuses a PageView already present as its first child.
                    if (rLLayoutContainer.getChildCount() == 0) {

                        // Inflated without attaching, then added to player_layout only after
                        // initPage and state restore have run.
                        pageView = (PageView) inflater.inflate(resId, container, false);

                        if(getPeoplbrainPlayerView() != null && getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null && getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null)
                        {
                            // Registers the template container to receive layout-change callbacks
                            // from the player layout, when that layout exists.
                            getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout().setLayoutChangeInterface(templateContainer);
                        }

                        // initPage runs before restoreInstanceState, so restored state is applied
                        // to a view that is already initialized.
                        pageView.initPage(this);
                        if (savedInstanceState != null)
                            pageView.restoreInstanceState(savedInstanceState.getParcelable("view_state"));
                        rLLayoutContainer.addView(pageView);

                    } else {


                        pageView = (rLLayoutContainer.getChildAt(0) instanceof PageView?(PageView)rLLayoutContainer.getChildAt(0):null);

                        if(pageView != null) {

                            pageView.initPage(this);
                            if (savedInstanceState != null)
                                pageView.restoreInstanceState(savedInstanceState.getParcelable("view_state"));
                        }
                    }
                }

                // The template container is initialized only after its inner page view has been
                // set up.
                templateContainer.initPage(this);

                return templateContainer;
            }

            System.out.println("PLAYER - NULL Page fragment !");
            return null;

        } else {

            // Without templates, the page layout's root must itself be a PageView, as this cast
            // requires.
            PageView pageView = (PageView) inflater.inflate(resId, container, false);

            pageView.initPage(this);
            if (savedInstanceState != null)
                pageView.restoreInstanceState(savedInstanceState.getParcelable("view_state"));

            return pageView;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Leaving the page is signalled on destroy. Any exception is printed and swallowed so
            // that super.onDestroy still runs.
            onPageLeft();
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void onPageFormValidated() {
        if (getPageView() != null)
            getPageView().onPageFormValidated();
    }

    public void onPageLeft() {
        if (getPageView() != null)
            getPageView().onPageLeft();
    }

    public void onPageRequired() {
        if (getPageView() != null)
            getPageView().reloadPage();
    }

    public void onPageShown() {

        // Acts only when this fragment's page is the same object as the pager's current page, so
        // neighbouring pages kept off screen ignore the call.
        if (getView() == null || playerView == null || playerView.getPeoplbrainViewPager() == null || !(getPage() == playerView.getPeoplbrainViewPager().getCurrentPage()))
            return;

        if (getPageView() != null)
            getPageView().onPageShown();

        // The navbar is updated after the page view has reacted to being shown.
        playerView.updateNavbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageView() != null)
            getPageView().onPagePause();
    }

    public void onPictoClick() {

        if (getPageView() != null)
            getPageView().onPictoAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        //recuperation state
        if (recyclerViewState != null && getPageView() != null && getPageView().getFormRecyclerView() != null) {

            // State is restored only for the current page; otherwise recyclerViewState is kept for
            // a later resume.
            if (playerView == null || playerView.getPeoplbrainViewPager() == null || !(getPage() == playerView.getPeoplbrainViewPager().getCurrentPage()))
                return;

            // Restoration is delayed by 100 ms and checks the page view and list again when it
            // runs, since either may have changed meanwhile. The saved state is cleared after this
            // single attempt.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getPageView() != null && getPageView().getFormRecyclerView() != null)
                        getPageView().getFormRecyclerView().getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    recyclerViewState = null;
                }
            }, 100);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Position is always saved because it is not held in fragment arguments.
        outState.putInt("page_position", position);

        // The page view's own state is read back under view_state and passed to
        // restoreInstanceState in onCreateView.
        if (getPageView() != null)
            outState.putParcelable("view_state", getPageView().saveInstanceState());

        // save state recycler view
        if (getPageView() != null && getPageView().getFormRecyclerView() != null) {
            // Layout manager state of the form list; onCreateView reads it back into
            // recyclerViewState.
            Parcelable listState = getPageView().getFormRecyclerView().getLayoutManager().onSaveInstanceState();
            outState.putParcelable("recycler_view_state", listState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fires onPageShown from here only once per player view, for position 0 or the pager's
        // current index, and sets firstPageInited so later pages skip this step. viewPager is
        // non-null here because playerView is only ever assigned from it.
        if (playerView != null && !playerView.firstPageInited)
            if (position == 0 || position == viewPager.getCurrentPageIndex())
            {
                playerView.firstPageInited = true;
                onPageShown();
            }

    }

    public void refreshPage() {
        // Uses the same current-page guard as onPageShown, so only the visible page refreshes and
        // updates the navbar.
        if( getView() == null
                || playerView == null
                || playerView.getPeoplbrainViewPager() == null
                || !(getPage() == playerView.getPeoplbrainViewPager().getCurrentPage()))
            return;

        if (getPageView() != null)
            getPageView().refreshPage();

        playerView.updateNavbar();
    }

    public void resume() {
        if (getPageView() != null)
            getPageView().onPageResume();
    }

    public void updateFormField(int from, PageElement updateElement) {
        // Form updates reach the page view only on the current page; from and updateElement are
        // passed through unchanged.
        if (playerView == null || playerView.getPeoplbrainViewPager() == null
                || !(getPage() == playerView.getPeoplbrainViewPager().getCurrentPage())) return;

        if (getPageView() != null)
            getPageView().updateFormField(from, updateElement);
    }

    public interface ListenerPlayerReady {

    }
}
