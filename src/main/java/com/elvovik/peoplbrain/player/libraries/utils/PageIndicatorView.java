/*
 * Draws a row of page markers for the player and lets the user jump between pages by tapping or
 * sliding across it. setPeoplbrainPlayerView must be called first: it sizes the grid to one column
 * per page and installs MarkerAdapter, and with no player attached the touch, click and sync paths
 * do nothing. Marker colours come from the grid's checked states, which syncCheckedItems rewrites
 * after a click, when the player is initialised and after each page change, so markers up to the
 * current page look selected. Jumping only happens when the how-to's navigation bar type is
 * DEFAULT.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;

import java.io.File;

/**
 * Classe de gestion de l'indicateur de pages
 */
public class PageIndicatorView extends GridView implements GridView.OnItemClickListener, PeoplbrainPlayerEventListener {
    /**
     * Peoplbrain player associé à l'indicateur de pages
     */
    private PeoplbrainPlayerView playerView = null;

    /** Variables utilisées pour gérer le slide sur les slides */
    private boolean dragging = false;
    /**
     * Last slide reached by touching the bar; while sliding, gotoSlide is only called again when
     * the finger reaches a different marker.
     */
    private int currentSlide = 0;

    /**
     * One item per page; each item is its own position, and its view only carries a background.
     */
    private class MarkerAdapter extends BaseAdapter {
        private final Context context;
        final int count;

        MarkerAdapter(Context context, int count) {
            this.context = context;
            this.count = count;
        }

        /**
         * Methode qui permet de trouver l'index d'une vue enfant.
         * @param view     vue recherchée
         * @return index de la vue, ou -1 si elle n'est pas trouvée
         */
        int indexOfChild(View view) {
            // Scans the grid's attached children, not adapter items, so the index equals the page
            // number only while the first visible position is 0, as with all markers on one row; a
            // null view matches nothing and gives -1.
            for (int i = 0; i < getChildCount(); i++) {
                if(getChildAt(i) == view) return i;
            }

            return -1;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            // Inflates a marker only when no recycled view is offered; a recycled view is reused
            // and just gets a new background below.
            if (view == null) {
                final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = layoutInflater.inflate(R.layout.peoplbrain_player_navbar_marker, viewGroup, false);
            }

            // Background follows the grid's checked state for this position, so setItemChecked
            // followed by the grid's re-layout is what recolours a marker.
            view.setBackground(isItemChecked(i) ?
                    getResources().getDrawable(R.drawable.peoplbrain_player_navbar_markers_selected_background)
                    : getResources().getDrawable(R.drawable.peoplbrain_player_navbar_markers_default_background));

            return view;
        }
    }

    /**
     * Unlike the two-argument constructor, sets no choice mode, layout params, click or touch
     * handling.
     */
    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Full width, with the marker height taken from a dimension resource.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.peoplbrain_player_navbar_marker_height));
        // Multiple choice lets several markers be checked at once, which syncCheckedItems needs to
        // fill every marker up to the current page.
        setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        setOnItemClickListener(this);
        setLayoutParams(params);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touch navigation only runs when a player with a how-to is attached and its
                // navigation bar type is DEFAULT; the drag bookkeeping below runs in every case.
                if((PageIndicatorView.this.playerView != null)
                        && (PageIndicatorView.this.playerView.getHowto() != null)
                        && (PageIndicatorView.this.playerView.getHowto().getNavigationBar() != null)
                        && (PageIndicatorView.this.playerView.getHowto().getNavigationBar().equals(HowTo.NavigationBarType.DEFAULT.getValue()))) {

                    final GridView grid = (GridView) view;
                    // Only the x coordinate matters, y is fixed at 0; outside any marker
                    // pointToPosition returns -1, getChildAt yields null and indexOfChild gives
                    // -1, so nothing moves.
                    View touchView = grid.getChildAt(grid.pointToPosition((int) event.getX(), 0) - grid.getFirstVisiblePosition());
                    int slideNum = ((MarkerAdapter) PageIndicatorView.this.getAdapter()).indexOfChild(touchView);

                    // Skipping the current slide keeps a run of ACTION_MOVE events over one marker
                    // from calling gotoSlide repeatedly.
                    if((slideNum >= 0) && (PageIndicatorView.this.currentSlide != slideNum)) {
                        PageIndicatorView.this.currentSlide = slideNum;
                        PageIndicatorView.this.playerView.gotoSlide(slideNum, false, false, true);
                    }
                }

                // Returning true consumes the event so the grid ignores it. A plain tap sends DOWN
                // and UP while dragging is false, so the grid sees both and onItemClick fires;
                // after a MOVE the UP is still consumed, because handled is read before dragging
                // is reset, so a slide does not also trigger a click.
                boolean handled = PageIndicatorView.this.dragging;

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    handled = PageIndicatorView.this.dragging = true;
                } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                    PageIndicatorView.this.dragging = false;
                }

                return handled;
            }
        });
    }

    /**
     * Like the one-argument constructor, installs none of the handling set up by the two-argument
     * one.
     */
    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void syncCheckedItems() {
        // Nothing to sync until a player and its view pager exist.
        if(this.playerView == null)
            return;

        if(this.playerView.getPeoplbrainViewPager() == null)
            return;

        if (getAdapter() != null) {
            // Checks each marker up to and including the current page and clears the rest: with
            // pages A, B, C, D and C current, indexes 0 and 1 are checked, 2 is checked and sets
            // the flag, 3 is cleared; if the current page is not in the list, every marker stays
            // checked.
            boolean alreadyAffected = false;
            for (int i = 0; i < getAdapter().getCount(); i++) {
                setItemChecked(i, !alreadyAffected);
                // Pages are compared by reference, and the loop relies on the page list being at
                // least as long as the adapter count taken from it in setPeoplbrainPlayerView.
                if(this.playerView != null
                        && this.playerView.getPages() != null
                        && this.playerView.getPages().get(i) == playerView.getPeoplbrainViewPager().getCurrentPage()) {
                    alreadyAffected = true;
                }
            }
        }
    }

    /**
     * Methode permettant de définir le nombre de vues affichées par PageIndicatorView.
     * @param nbViews nombre de marqueurs (une colonne par marqueur)
     */
    private void setNbViews(int nbViews) {
        // One column per marker keeps all markers on a single row; 8 pages give 8 columns.
        setNumColumns(nbViews);

        setAdapter(new MarkerAdapter(getContext(), nbViews));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(this.playerView != null) {
            // In DEFAULT mode, jumps to the tapped page and shows its rank, so the third of 8
            // markers shows 3/8.
            if((this.playerView.getHowto() != null) && (this.playerView.getPages() != null)) {
                if((this.playerView.getHowto().getNavigationBar() != null)
                        && this.playerView.getHowto().getNavigationBar().equals(HowTo.NavigationBarType.DEFAULT.getValue())) {
                    this.playerView.gotoSlide(position);
                    Toast.makeText(getContext(), (position + 1) + "/" + this.playerView.getPages().size(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Runs in every mode: multiple choice mode has already toggled the tapped marker, and this
        // restores the fill up to the current page.
        syncCheckedItems();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Methode permettant d'associer le service du peoplbrain player à PageIndicatorView.
     *
     * @param service vue du peoplbrain player
     */
    public void setPeoplbrainPlayerView(PeoplbrainPlayerView service) {
        // Rebuilds the adapter only when the player has pages; a null player or page list leaves
        // the existing markers in place.
        this.playerView = service;

        if(this.playerView != null) {
            if(this.playerView.getPages() != null) {
                setNbViews(this.playerView.getPages().size());
            }
        }
    }

    @Override
    public void onPlayerInited() {
        // Once the player is ready the current page is known, so the markers are filled up to it.
        syncCheckedItems();
    }
    /**
     * This and the other empty callbacks leave the markers unchanged; only onPlayerInited and
     * onAfterPageChanged touch them, and the three callbacks with results answer false or 0
     * without acting.
     */
    @Override
    public void onPlayerResized() {

    }

    @Override
    public void onPlayerClosed() {

    }

    @Override
    public boolean operatorInformationsAreDisplayed() {
        return false;
    }

    @Override
    public void openingGuideInPlayer(String html) {

    }

    @Override
    public void onNavigationUpdate() {

    }

    @Override
    public void onTrainingVersionRequested() {

    }

    @Override
    public void onPageNextPage(Page destPage) {

    }

    @Override
    public void onPagePrevPage(Page destPage) {

    }

    @Override
    public void onPageGotoSlide(Page destPage) {

    }

    @Override
    public void onForm(Page page) {

    }

    @Override
    public void onBeforePageChanged(Page page) {

    }

    @Override
    public void onAfterPageChanged(Page page) {
        // Refills the markers after any page change reported to this listener, whatever triggered
        // it.
        syncCheckedItems();
    }

    @Override
    public long onFileUpload(PageElement pageElement, File file) {
        return 0;
    }

    @Override
    public boolean onTextPageClick(Page page) {
        return false;
    }

    @Override
    public void pictogramEvents(final boolean lateralPanelShowed, final boolean waitForHiding) {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerExpanded() {

    }

    @Override
    public void onPlayerStop(Page page) {

    }

    @Override
    public void onPlayerPause(Page page, Long elapsedTime) {

    }

    @Override
    public void onPlayerResume(final Page page) {

    }

    @Override
    public void onPlayerFinished() {

    }

    @Override
    public void onPlayerPlay(final Page page) {

    }

    @Override
    public void onPlayerCompleted(Page page) {

    }

    @Override
    public void onPlayerDiscarded(Page page) {

    }

    @Override
    public void onPlayerCanceled(Page page) {

    }

    @Override
    public void onPlayerAutoplay(Page page) {
    }

    @Override
    public void onDisplayNavigationLayout(boolean display) {

    }

    @Override
    public void onPlayerHideNavBar() {

    }

    @Override
    public void onPlayerShowNavBar() {

    }

    @Override
    public void notifyConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onClickEvent(int id, String extra, final PageElement pageElement, final Page page) {

    }

    @Override
    public void onClickRoomEvent(RoomExpertFormObject roomExpertFormObject) {

    }

    @Override
    public void onCloseDialog() {

    }

    @Override
    public void onInputValidated() {

    }

    @Override
    public void onUpdateSpentTime(long aTime) {

    }

    @Override
    public void onUpdatePauseTime(long aTime) {

    }

    @Override
    public void onUpdateGlobalDifferenceTime(long difference) {

    }

    @Override
    public void onUpdateDiscrepanciesTime(long pDiscrepancies) {

    }

    @Override
    public void onLoginEvent() {

    }

    @Override
    public void onStartNewCycle() {

    }

    @Override
    public void onFinishCurrentCycle() {

    }

    @Override
    public void onFragmentLoaded() {

    }

    @Override
    public void onLangChange(String currentLang) {

    }
}
