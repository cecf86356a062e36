/*
 * Shows a guide embedded inside a page by driving a nested player fragment. initPage finds the
 * child player fragment. Only when the outer player allows an included inner player does it pick
 * the page element whose preview is a String and start a HowToLoadTask; otherwise it hides the
 * player area and shows a warning. loadHowTo runs off the UI thread: it looks up the Embed and its
 * HowTo in the offline store, then falls back to a server request by slug, keeping any request
 * exception in loadError. Back on the UI thread, onHowToLoaded either configures and initializes
 * the nested player or shows an error text. Of the listener callbacks, only click events are
 * passed on to the nested player.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.HowToService;

import java.io.File;

public class InnerPlayerPageView extends PageView implements PeoplbrainPlayerEventListener {

    /**
     * Nested player looked up in initPage; while it is null, resizeTimebar and onClickEvent do
     * nothing.
     */
    private PicomtoPlayerFragment playerFragment = null;
    /**
     * Set only by onHowToLoaded when a load returns a non-null guide.
     */
    private HowTo howTo;
    /**
     * Written on the background thread by a failed server request and read on the UI thread by
     * onHowToLoaded; errors from the offline lookup are never stored here.
     */
    private Exception loadError = null;
    private LinearLayout loaderLayout;

    /**
     * Loads the embedded guide: offline copy first, then from the server by its slug.
     */
    private class HowToLoadTask extends AsyncTask<PageElement, Void, HowTo> {
        /**
         * Runs loadHowTo off the UI thread; onPostExecute then hands the result, possibly null, to
         * onHowToLoaded on the UI thread.
         */
        @Override
        protected HowTo doInBackground(PageElement... params) {
            return loadHowTo(params);
        }
        @Override
        protected void onPostExecute(HowTo howTo) {
            super.onPostExecute(howTo);
            onHowToLoaded(howTo);
        }
    }
    /**
     * Resolves the guide for params[0] in two stages. The offline store is keyed by simple class
     * name plus id and scoped by the current user's id: an element with id 12 gives "Embed/12",
     * and an embed whose howto id is 34 then gives "HowTo/34". Only when that yields nothing is
     * the server queried. Returns null when params or its first entry is null, when no slug can be
     * derived, or when the server returns no result.
     */
    protected HowTo loadHowTo(PageElement[] params) {
        String slugOfGuide;
        HowTo guide = null;
        HowToService service;
        if (params != null && params[0] != null) {
            PageElement pageElement = params[0];
            // Any exception here, including one from a missing user, is only logged, so control
            // falls through to the server lookup with guide still null.
            try {
                Embed embed = (Embed) SyncOffline.getInstance().get(pageFragment.getContext(), Embed.class.getSimpleName()+"/"+pageElement.getId(), PeoplbrainUserSession.getInstance().getUser(pageFragment.getContext()).getId());
                if(embed!=null)
                    guide = (HowTo) SyncOffline.getInstance().get(pageFragment.getContext(), HowTo.class.getSimpleName()+"/"+embed.getHowtoId(), PeoplbrainUserSession.getInstance().getUser(pageFragment.getContext()).getId());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PicomtoListFragment2", " Error : "+e.getMessage());
            }
            // The server is queried only when the offline store gave no guide.
            if (guide == null && pageElement != null) {
                slugOfGuide = GlobalUtils.getSlugOfGuideFromPageElement(pageElement, pageFragment.getPeoplbrainPlayerView().getServer());
                // With no slug, no request is made and loadError stays unchanged, so the caller
                // shows the generic message.
                if(slugOfGuide != null) {
                    service = new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()));

                    PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
                    try {
                        PeoplbrainCollection<HowTo> collection = service.get()
                                .setSlug(slugOfGuide)
                                .setUserSession(session.getUser(getContext()))
                                .setCallbackParameterContext(getContext())
                                .execute();
                        // Only the first match is used; an empty result leaves guide null without
                        // setting loadError.
                        if(collection.getResult().size() > 0) {
                            guide = collection.getResult().get(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Kept so showLoadError can tell a permission failure from other request
                        // errors.
                        loadError = e;
                    }
                }
            }
        }
        return guide;
    }

    /**
     * On success, stores the guide, configures the nested player and hides the loader. On failure,
     * shows the stored error or the generic text; the loader layout stays as it was, and
     * showMessage hides only the progress bar.
     */
    protected void onHowToLoaded(HowTo howTo) {
        if(howTo != null) {
            this.howTo = howTo;
            resizeTimebar();
            if(loaderLayout != null) {
                loaderLayout.setVisibility(View.GONE);
            }
        } else {
            if(loadError != null) {
                showLoadError(loadError);
            } else {
                showMessage(getResources().getString(R.string.error_loading_inner_player));
            }
        }
    }

    public InnerPlayerPageView(Context context) {
        super(context);
    }

    public InnerPlayerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerPlayerPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always writes the generic error text first. A PeoplbrainRequestException whose response code
     * equals WRONG_PERMISSION then replaces it with the missing-permission text, and every other
     * exception keeps the generic text.
     */
    private void showLoadError(Exception e) {
        if(e != null) {
            showMessage(getResources().getString(R.string.error_loading_inner_player));
            if(e instanceof PeoplbrainRequestException) {
                PeoplbrainRequestException cause = (PeoplbrainRequestException) e;
                if(cause.getResponse().getErrorCode() == PeoplbrainError.WRONG_PERMISSION.getCode()) {
                    showMessage(getResources().getString(R.string.missing_permission_loading_inner_player));
                }
            }
        }
    }

    /**
     * Configures the nested player and initializes it with the loaded guide, which requires both
     * playerFragment and howTo; if either is null, nothing happens.
     */
    private void resizeTimebar() {
        if (playerFragment != null && howTo != null) {

            playerFragment.setOptionAutoStart(false);
            playerFragment.setOptionDisplayTimer(true);
            playerFragment.setOptionIsShareable(true);
            playerFragment.setOptionIsEmbed(false);
            playerFragment.setOptionDisplayNavbar(true);
            playerFragment.setOptionOffline(true);
            playerFragment.setEventListener(this);
            playerFragment.setOptionUsePaths(true);

            // The path is computed from the user session and the guide, and the player is told to
            // use it by setOptionUsePaths above.
            playerFragment.setPath(GlobalUtils.getPath(getContext(), PeoplbrainUserSession.getInstance(), howTo, true));
            playerFragment.setOptionIncludeInnerPlayer(false);
            PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
            // Workflow is enabled with the session only for a user with an id above zero; with no
            // session, no user or id 0, the variant without a session is used.
            if (userSession!=null && userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
                playerFragment.setOptionWorkflow(true, userSession);
            } else {
                playerFragment.setOptionWorkflow(true);
            }
            playerFragment.setOptionAnnotationEvents(PicomtoPlayerFragment.ANNOTATION_EVENTS_ALL);
            // Server and language are copied from the outer player view so the nested player talks
            // to the same server in the same language.
            playerFragment.setServer(pageFragment.getPeoplbrainPlayerView().getServer());
            playerFragment.setCurrentLanguage(pageFragment.getPeoplbrainPlayerView().getCurrentLanguage());
            playerFragment.setEventListener(this);
            playerFragment.setYoutubeKey(getResources().getString(R.string.youtube_key));
            // Called last, after every option, the path and the listener have been set.
            playerFragment.initialize(howTo, getContext());

        }
    }

    /**
     * Either view may be missing from the inflated layout; a missing one is skipped.
     */
    private void showMessage(String message) {
        TextView helpView =  (TextView) findViewById(R.id.textview_information_embed_player);
        if(helpView != null) {
            helpView.setText(message);
        }
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.loader_progress_bar_embed_player);
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getDescriptionId() {
        return R.id.description_inner_player;
    }

    @Override
    public void notifyConnectivityChanged(boolean connectivity) {

    }

    public PicomtoPlayerFragment getPicomtoPlayerFragment() {
        return playerFragment;
    }


    @Override
    public void initPage(PageFragment pageFragment) {
        super.initPage(pageFragment);
        // The nested player is a child fragment of the page fragment, so it is found through that
        // fragment's child manager rather than the activity's.
        playerFragment = (PicomtoPlayerFragment) pageFragment.getChildFragmentManager().findFragmentById(R.id.player_fragment);

        loaderLayout = (LinearLayout) findViewById(R.id.layout_loader_embed_picomto_player);
        // Shown until onHowToLoaded succeeds or the else branch below hides it.
        if(loaderLayout != null) {
            loaderLayout.setVisibility(View.VISIBLE);
        }
        // Nested playback happens only when the outer player exists and has inner-player inclusion
        // turned on; resizeTimebar sets that option to false on the nested player.
        if(pageFragment.getPeoplbrainPlayerView() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().isOptionIncludeInnerPlayer()) {
            if (playerFragment != null && pageFragment.getPage().getElements() != null) {
                PageElement mainElement = null;
                // The loop does not stop at a match, so the last element with a String preview
                // wins: for elements A (String), B (map) and C (String), C is loaded.
                for (PageElement element : pageFragment.getPage().getElements()) {
                    if (element.getPreview() instanceof String) {
                        mainElement = element;
                    }
                }
                // With no such element no task starts and the loader stays visible.
                if (mainElement != null) {
                    new HowToLoadTask().execute(mainElement);
                }
            }
        } else {
            // Inner players are disabled here, so the player area and loader are hidden and the
            // warning text is shown instead.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.player_layout);
            if(layout != null) {
                layout.setVisibility(View.GONE);
            }
            TextView textView = (TextView) findViewById(R.id.textview_warning);
            if(textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
            if(loaderLayout != null) {
                loaderLayout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onBeforePageChanged(Page page) {
    }

    @Override
    public void onAfterPageChanged(Page page) {
    }

    @Override
    public void onClickEvent(int id, String data, PageElement pageElement, Page page) {
        // Clicks are delegated to the nested player's default handling; the other player callbacks
        // in this class take no action.
        if(playerFragment != null) {
            playerFragment.onClickEventDefault(id, data, pageElement, page);
        }
    }

    @Override
    public void onClickRoomEvent(RoomExpertFormObject pageElement) {
    }

    @Override
    public boolean onTextPageClick(Page page) {
        return false;
    }
    @Override
    public void onPageNextPage(Page page) {

    }

    @Override
    public void onCloseDialog() {

    }
    @Override
    public void onPagePrevPage(Page page) {

    }

    @Override
    public void onPlayerClosed() {
    }

    @Override
    public void onPlayerPlay(Page page) {

    }

    @Override
    public void onPlayerPause(Page page, Long position) {

    }

    @Override
    public void onPlayerInited() {

    }

    @Override
    public void onPlayerFinished() {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerStop(Page page) {

    }

    @Override
    public void onPlayerResume(Page page) {

    }

    @Override
    public void onPlayerResized() {

    }

    @Override
    public void onPlayerExpanded() {

    }

    @Override
    public void onPlayerAutoplay(Page page) {

    }

    @Override
    public void onPlayerHideNavBar() {

    }

    @Override
    public void onPlayerShowNavBar() {

    }

    @Override
    public void onPlayerCompleted(Page page) {

    }

    @Override
    public void onPlayerCanceled(Page nbPage) {

    }

    @Override
    public void onPlayerDiscarded(Page nbPage) {

    }

    @Override
    public void onFragmentLoaded() {

    }
    @Override
    public void onPageGotoSlide(Page nbPage) {

    }

    @Override
    public boolean operatorInformationsAreDisplayed() {
        return false;
    }

    @Override
    public void openingGuideInPlayer(String guideIsinCode) {

    }

    @Override
    public void onUpdateSpentTime(long seconds) {

    }

    @Override
    public void onUpdatePauseTime(long seconds) {

    }

    @Override
    public void onUpdateDiscrepanciesTime(long seconds) {

    }

    @Override
    public void onDisplayNavigationLayout(boolean visible) {

    }

    @Override
    public void onForm(Page page) {

    }

    @Override
    public void onInputValidated() {

    }

    @Override
    public void onNavigationUpdate() {

    }

    @Override
    public void onStartNewCycle() {

    }

    @Override
    public void onFinishCurrentCycle() {

    }

    @Override
    public void onLoginEvent() {

    }

    @Override
    public void pictogramEvents(boolean nextButtonBlocked, boolean prevButtonBlocked) {

    }

    @Override
    public long onFileUpload(PageElement pageElement, File file) {
        // No upload is performed and 0 is always returned.
        return 0;
    }

    @Override
    public void onTrainingVersionRequested() {

    }

    @Override
    public void onLangChange(String langCode) {

    }

    @Override
    public void onUpdateGlobalDifferenceTime(long seconds) {

    }
}
