package com.elvovik.peoplbrain.player.libraries.event;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;

import java.io.File;

/**
 * Callbacks the player invokes on the host for navigation, timing, state and UI events. Every
 * method must be implemented because none has a default body. Three methods return values to the
 * caller: onFileUpload returns a request id, operatorInformationsAreDisplayed reports whether
 * operator informations are shown, and onTextPageClick reports whether the click was handled. The
 * pause time in onPlayerPause is a boxed Long, which the language allows to be null, so
 * implementations should check it before unboxing.
 */
public interface PeoplbrainPlayerEventListener {

    /**
     * Callback for Peoplbrain Player before page is changed in cycle
     * 
     * @param page
     */
    public void onBeforePageChanged(Page page);

    /**
     * Callback for Peoplbrain Player after page is changed in cycle
     * 
     * @param page
     */
    public void onAfterPageChanged(Page page);

    /**
     * Callback for retrieving file to upload
     * 
     * @param pe
     * @param file
     * @return request id
     */
    public long onFileUpload(PageElement pe, File file);

    /**
     * Callback for manage player stop event
     * 
     * @param page
     *            the current page
     */
    public void onPlayerStop(Page page);

    /**
     * Callback for manage player play event
     * 
     * @param page
     *            the current page
     */
    public void onPlayerPlay(Page page);

    /**
     * Callback for manage player start event
     */
    public void onPlayerStart();

    /**
     * Callback for manage player button click event
     * 
     * @param type
     *            the event type
     * @param action
     * @param element
     * @param page
     */
    public void onClickEvent(int type, String action, PageElement element, Page page);

    /**
     * Callback for manage player go to slide event
     * 
     * @param page
     * 
     */
    public void onPageGotoSlide(final Page page);

    /**
     * Callback for manage player form event
     * 
     * @param page
     */
    public void onForm(final Page page);

    /**
     * Callback for manag peoplbrain Player login
     */
    public void onLoginEvent();

    /**
     * Callback for manage operator room join
     * 
     * @param form
     */
    public void onClickRoomEvent(RoomExpertFormObject form);

    /**
     * @param currentLang
     *            code of current lang (ie. FR, EN, ...)
     */
    public void onLangChange(String currentLang);

    /**
     * Allow to manage next module click
     */
    public void onPageNextPage(final Page page);

    /**
     * Allow to manage prev. module click
     * 
     * @param page
     */
    public void onPagePrevPage(final Page page);

    /**
     * Allow to manage player display
     * 
     * @param state
     */
    public void onDisplayNavigationLayout(boolean state);

    /**
     * Allow to manage waiting time countdown
     * 
     * @param time
     */
    public void onUpdatePauseTime(final long time);

    /**
     * Allow to manage spent time countdown
     * 
     * @param time
     */
    public void onUpdateSpentTime(final long time);

    /**
     * Allow to manage discrepancies time countdown
     * 
     * @param time
     */
    public void onUpdateDiscrepanciesTime(final long time);

    /**
     * Allow to manage global discrepancies time countdown
     * 
     * @param time
     */
    public void onUpdateGlobalDifferenceTime(final long time);

    /**
     * Allow to manage operator informations display
     * 
     * @return whether operator informations are displayed
     */
    public boolean operatorInformationsAreDisplayed();

    /**
     * Allow to manage start of new cycle
     */
    public void onStartNewCycle();

    /**
     * Allow to manage current page update
     */
    public void onNavigationUpdate();

    /**
     * Allow to manage autoplay event
     * 
     * @param page
     */
    public void onPlayerAutoplay(final Page page);

    /**
     * Allow to manage finish event
     */
    public void onPlayerFinished();

    /**
     * Allow to manage close event
     */
    public void onPlayerClosed();

    /**
     * Allow to manage pause event
     */
    public void onPlayerPause(final Page page, final Long time);

    /**
     * Allow to manage resume event
     */
    public void onPlayerResume(final Page page);

    /**
     * Allow to manage dialog close event
     */
    public void onCloseDialog();

    /**
     * Allow to manage player state to completed
     * 
     * @param page
     */
    public void onPlayerCompleted(Page page);

    /**
     * Allow to manage player state to discarded
     * 
     * @param page
     */
    public void onPlayerDiscarded(Page page);

    /**
     * Allow to manage player state to canceled
     * 
     * @param page
     */
    public void onPlayerCanceled(Page page);

    /**
     * Opening Guide in player
     * 
     * @param html
     */
    public void openingGuideInPlayer(String html);

    /**
     * Allow to play training version
     */
    public void onTrainingVersionRequested();

    /**
     * Allow to hide navigation bar
     */
    public void onPlayerHideNavBar();

    /**
     * Allow to show navigation bar
     */
    public void onPlayerShowNavBar();

    /**
     * Allow to display pictogram HAVE_TO_BE_DISPLAYED and HAVE_TO_BE_DEMANDED events to change UI
     * 
     * @param have_to_be_displayed
     * @param have_to_be_demanded
     */
    public void pictogramEvents(final boolean have_to_be_displayed, final boolean have_to_be_demanded);

    /**
     * Allow to manage click on fragment
     * 
     * @param page
     * @return whether the click was handled
     */
    public boolean onTextPageClick(Page page);

    /**
     * Allow to manage connectivity changement
     * 
     * @param state
     */
    public void notifyConnectivityChanged(boolean state);

    /**
     * Allow to manage Fragment loaded
     */
    public void onFragmentLoaded();

    /**
     * Allow to manage next page request when an input is not validated
     */
    public void onInputValidated();

    /**
     * Allow to close current cycle
     */
    public void onFinishCurrentCycle();

    /**
     * Allow to manage player initialization
     */
    public void onPlayerInited();

    /**
     * Allow to expand player
     */
    public void onPlayerExpanded();

    /**
     * Allow to resize player
     */
    public void onPlayerResized();
}
