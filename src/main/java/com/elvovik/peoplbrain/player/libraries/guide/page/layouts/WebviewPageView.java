/*
 * Base for pages drawn in a WebView: subclasses implement load() to push the page into their HTML,
 * can act on links given to onLinkAction, and get a size ratio for the page from getRatio.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;

import com.elvovik.peoplbrain.model.Page;

/**
 * <p>
 * <code>WebviewPageView</code>
 * </p>
 */
public abstract class WebviewPageView extends PageView
{
    public WebviewPageView(Context context)
    {
        super(context);
    }

    public WebviewPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WebviewPageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Asks the player layout for the right-column ratio when the page layout is TEXT_RIGHT, and
     * for the page's normal ratio otherwise. It returns 1.0f when the fragment, player view,
     * player fragment or layout is null.
     */
    public float getRatio(){
        if(pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null
                && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null
                && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null){

            if(pageFragment.getPage() != null && pageFragment.getPage().getLayout() != null && pageFragment.getPage().getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())){
                return pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout().getRatioRightColumn(pageFragment.getPage());
            }

            return pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout().getRatio(pageFragment.getPage());
        }

        return 1.0f;
    }

    /**
     * Load webview
     */
    public abstract void load();

    /**
     * Handle link action.
     *
     * @param link the link to handle.
     */
    public void onLinkAction(final String link)
    {

    }
}
