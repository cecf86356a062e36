/*
 * Hosts a step editor, a step list and a step player as child fragments, looked up by id, and
 * keeps them in line with the current page held by the host PeoplbrainEditorActivity. updatePage,
 * first run from onViewCreated, refreshes editor and list, then configures and initializes the
 * player with the activity's howto and registers this fragment as its event listener. When the
 * player reports a page change, the activity's current page is updated and editor and list are
 * refreshed again. A local broadcast carrying a selected Page moves player and list to that page,
 * and tapping a text page opens a popup editor for the page name.
 */
package com.elvovik.peoplbrain.editor.libraries.steps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditWYSIWYGActivity;
import com.elvovik.peoplbrain.editor.libraries.steps.editor.StepEditorFragment;
import com.elvovik.peoplbrain.editor.libraries.steps.list.StepListFragment;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;

import java.io.File;
import java.util.HashMap;

public class StepsTabFragment extends Fragment implements PeoplbrainPlayerEventListener {

    ///////////////////////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////////////////////

    private CommentReceiver commentReceiver;
    /**
     * Set only by the register and unregister helpers, so the receiver is registered at most once
     * between onCreate and onDestroy.
     */
    private boolean receiverRegistered = false;
    /**
     * Set in onAttach, which runs before onCreate and onViewCreated, so later callbacks can use
     * it; the cast throws ClassCastException if the host is any other activity.
     */
    private PeoplbrainEditorActivity editorActivity;

    ///////////////////////////////////////////////////////////////////////////
    // Activity
    ///////////////////////////////////////////////////////////////////////////

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.peoplbrain_editor_steps_fragment, container, false);
    }

    @Override public void onViewCreated(View v, Bundle savedInstance) {
        super.onViewCreated(v, savedInstance);
        // Runs once the layout is inflated, so the child fragments looked up by id can be found.
        updatePage();
    }
    
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        editorActivity = (PeoplbrainEditorActivity) context;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Broadcast Receiver
    ///////////////////////////////////////////////////////////////////////////

    public class CommentReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            // The action, the extras and a non-null serializable page must all be present; any
            // other broadcast, or one without the page, is ignored.
            if (intent != null
                && intent.getAction() != null && intent.getAction().equals("peoplbrain.add.comment.action.step.selected")
                && intent.getExtras() != null && intent.hasExtra("peoplbrain.commentview.extra.embed.page")
                && intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.page") != null) {
                // The extra is cast to Page, so a sender must put a Page under this key or the
                // cast throws.
                Page page = (Page) intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.page");
                goToSpecificStep(page);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Construction / Binding
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before registering, because registerCommentReceiver does nothing while the
        // receiver is null.
        commentReceiver = new CommentReceiver();
        registerCommentReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; getActivity is still non-null here, which
        // unregisterCommentReceiver needs.
        unregisterCommentReceiver();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    private void updateStepFragments() {
        if (isAdded()) {
            StepEditorFragment editor = (StepEditorFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_editor_fragment);
            // The editor gets the page from the howto at the current page's position only if that
            // index is in range: with 4 pages, position 4 is skipped and the editor keeps its old
            // page.
            if (editor != null && isAdded() && this.editorActivity.getCurrentPage() != null && this.editorActivity.getHowto().getPages().size() > this.editorActivity.getCurrentPage().getPosition())
                editor.updatePage(this.editorActivity.getHowto().getPages().get(this.editorActivity.getCurrentPage().getPosition()));
            // The list is refreshed even when the editor update was skipped.
            StepListFragment listFragment = (StepListFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_list_fragment);
            if (listFragment != null && isAdded())
                listFragment.updateData();
        }
    }

    private void setReceiverRegistered(boolean registered) {
        receiverRegistered = registered;
    }

    private boolean isReceiverRegistered() {
        return receiverRegistered;
    }

    private void unregisterCommentReceiver() {
        // Needs an activity to obtain the LocalBroadcastManager; clearing the flag afterwards
        // allows a later registration again.
        if (commentReceiver != null && isReceiverRegistered() && getActivity() != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentReceiver);
            setReceiverRegistered(false);
        }
    }

    private void registerCommentReceiver() {
        // Skipped when already registered, so only one filter for the step-selected action is ever
        // attached to this receiver.
        if (commentReceiver != null && !isReceiverRegistered() && getActivity() != null) {
            final IntentFilter commentIntentFilter = new IntentFilter();
            commentIntentFilter.addAction("peoplbrain.add.comment.action.step.selected");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentReceiver, commentIntentFilter);
            setReceiverRegistered(true);
        }
    }

    /**
     * Returns null while this fragment is not added, even if the child fragment manager still
     * holds the editor.
     */
    public StepEditorFragment getStepEditorFragment() {
        StepEditorFragment editor = (StepEditorFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_editor_fragment);
        if (editor != null && isAdded())
            return editor;
        return null;
    }

    public StepListFragment getStepListFragment() {
        StepListFragment stepListFragment = (StepListFragment) getChildFragmentManager()
        .findFragmentById(R.id.peoplbrain_editor_step_list_fragment);
        if (stepListFragment!= null && isAdded())
            return stepListFragment;
        return null;
    }

    /**
     * Moves both the player and the list to the page's position; nothing happens when the page is
     * null or the player or its view is missing, and the list is scrolled only if it exists.
     */
    public void goToSpecificStep(Page targetPage) {
        PicomtoPlayerFragment stepPlayer = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_player_fragment);
        if (stepPlayer != null && targetPage != null && stepPlayer.getPeoplbrainView() != null) {
            stepPlayer.getPeoplbrainView().gotoSlide(targetPage.getPosition(), true, false);
            if (this.getStepListFragment() != null)
              this.getStepListFragment().scrollToPosition(targetPage.getPosition());
        }
    }

    /**
     * Editor and list are refreshed first, then the player is set up as a player-only simulation
     * without navbar, authoring, workflow, offline mode or paths, given language, server and howto
     * from the activity, and moved to the current page; each call repeats the whole setup.
     */
    public void updatePage() {
        updateStepFragments();
        PicomtoPlayerFragment stepPlayer = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_player_fragment);
        // The whole player setup is skipped when the player is missing or the current page or its
        // position is null, since the final gotoSlide needs that position.
        if (stepPlayer != null && editorActivity.getCurrentPage() != null && editorActivity.getCurrentPage().getPosition() != null) {
            stepPlayer.clearEventListeners();
            stepPlayer.setOptionDisplayNavbar(false);
            stepPlayer.setOptionAuthorPage(false);
            stepPlayer.setOptionWorkflow(false);
            stepPlayer.setOptionOffline(false);
            stepPlayer.setOptionSimulation(true);
            stepPlayer.setOptionUsePaths(false);
            stepPlayer.setOptionPlayerOnly(true);
            stepPlayer.setEventListener(this);
            stepPlayer.setCurrentLanguage(editorActivity.getCurrentLang());
            stepPlayer.setServer(editorActivity.getServer());
            stepPlayer.setYoutubeKey(getResources().getString(R.string.youtube_key));
            stepPlayer.initialize(editorActivity.getHowto(), getContext());
            if (stepPlayer.getPeoplbrainView() != null)
                stepPlayer.getPeoplbrainView().gotoSlide(editorActivity.getCurrentPage().getPosition(), true, false);
        }
    }

    public void updatePeoplbrainPlayerView() {
        if (isAdded()) {
            PicomtoPlayerFragment stepPlayer = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_player_fragment);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Player Event handling
    ///////////////////////////////////////////////////////////////////////////

    @Override public void onAfterPageChanged(Page page) {
        final PicomtoPlayerFragment stepPlayer = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_player_fragment);
        // The activity's current page changes only once the player's page fragment reports
        // initialized, so page events that arrive earlier leave it as it is; editor and list are
        // refreshed in both cases.
        if (stepPlayer != null && page != null &&  stepPlayer.getPicomtoPlayerPageFragment() != null && stepPlayer.getPicomtoPlayerPageFragment().initialized) {
            editorActivity.setCurrentPage(page);
        }
        updateStepFragments();
    }

    @Override public boolean onTextPageClick(Page page) {
        // Reads the activity through getActivity, shadowing the field, so nothing is opened when
        // the fragment is detached; the click is reported as handled either way.
        PeoplbrainEditorActivity editorActivity = (PeoplbrainEditorActivity) getActivity();
        if (editorActivity != null) {
            Intent intent = new Intent(getContext(), PopupEditWYSIWYGActivity.class);
            intent.putExtra("FIELD_ID", FormFieldUpdater.FORM_FIELD_ID_PAGE_NAME);
            intent.putExtra("lang", editorActivity.getCurrentLang());
            intent.putExtra("field_name", getString(R.string.peoplbrain_editor_step_page_name));
            // The page name is cast to HashMap<String, String>, so it must be that type at run
            // time or the cast throws.
            intent.putExtra("data", (HashMap<String, String>) page.getName());
            intent.putExtra("howto", editorActivity.getHowto());
            intent.putExtra("server", editorActivity.getServer());
            intent.putExtra("session", editorActivity.getSession());
            // Started from the activity, so the result with request code FORM_FIELD_UPDATED is
            // delivered to the activity's onActivityResult, not to this fragment.
            editorActivity.startActivityForResult(intent, FormFieldUpdater.FORM_FIELD_UPDATED);
        }
        return true;
    }

    /**
     * Pushes the activity's current howto into the player without repeating the option setup done
     * in updatePage; skipped when not added or when the activity or howto is missing.
     */
    public void refresh() {
        if (isAdded()) {
            PicomtoPlayerFragment stepPlayer = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_player_fragment);
            if (stepPlayer != null && editorActivity != null && editorActivity.getHowto() != null) {
                stepPlayer.updateHowtoAndRefresh(editorActivity.getHowto());
            }
        }
    }
    
    /**
     * This and the listener callbacks below take no action; the player events this fragment reacts
     * to are page changes and text page clicks.
     */
    @Override
    public void openingGuideInPlayer(String stuff) {

    }

    @Override public void pictogramEvents(boolean forward, boolean cancel) {
        
    }
    
    /**
     * Answers false, so the player is told that operator information is not shown.
     */
    @Override public boolean operatorInformationsAreDisplayed() {
        return false;
    }

    @Override public void onDisplayNavigationLayout(boolean display) {

    }

    @Override public void onNavigationUpdate() {

    }

    @Override public void onPageNextPage(Page page) {

    }

    @Override public void onPagePrevPage(Page page) {

    }

    @Override public void onPageGotoSlide(Page page) {

    }

    @Override public void onLangChange(String s) {

    }

    @Override public void onClickEvent(int i, String s, PageElement pageElement, Page page) {

    }

    @Override public void onFinishCurrentCycle() {

    }

    @Override public void onStartNewCycle() {

    }

    /**
     * Returns 0 without uploading the file.
     */
    @Override public long onFileUpload(PageElement pageElement, File file) {
        return 0;
    }

    @Override public void onForm(Page page) {

    }

    @Override public void onLoginEvent() {

    }

    @Override public void onFragmentLoaded() {

    }

    @Override public void onClickRoomEvent(RoomExpertFormObject roomExpertFormObjectObject) {

    }

    @Override public void onTrainingVersionRequested() {

    }

    @Override public void onCloseDialog() {

    }

    @Override public void onUpdatePauseTime(long l) {

    }

    @Override public void onUpdateDiscrepanciesTime(long l) {

    }

    @Override public void onUpdateSpentTime(long l) {

    }

    @Override public void onUpdateGlobalDifferenceTime(long l) {

    }

    @Override public void onInputValidated() {

    }

    @Override public void onPlayerFinished() {

    }

    @Override public void onPlayerPlay(Page page) {

    }

    @Override public void onPlayerResume(Page page) {

    }

    @Override public void onPlayerPause(Page page, Long aLong) {

    }

    @Override public void onPlayerStop(Page page) {

    }

    @Override public void onPlayerExpanded() {

    }

    @Override public void onPlayerInited() {

    }

    @Override public void onPlayerShowNavBar() {

    }

    @Override public void onPlayerHideNavBar() {

    }

    @Override public void onPlayerClosed() {

    }

    @Override public void onPlayerResized() {

    }

    @Override public void onPlayerStart() {

    }

    @Override public void onPlayerCompleted(Page page) {

    }

    @Override public void onPlayerDiscarded(Page page) {

    }

    @Override public void onPlayerAutoplay(Page page) {

    }

    @Override public void onPlayerCanceled(Page page) {

    }

    @Override public void onBeforePageChanged(Page page) {

    }

    /**
     * Connectivity changes are ignored.
     */
    @Override
    public void notifyConnectivityChanged(boolean isOnline) {

    }
}
