/*
 * Shows the editor's current Howto in an embedded player fragment as a live preview, hosted by the
 * editor activity. update() looks up the child player under the preview id. It sets the preview
 * options (simulation and author page on, all annotation events, embed, offline, workflow and
 * paths off), the activity's language, server and YouTube key, registers this fragment as the
 * event listener, and initializes the player with the activity's Howto. refresh() only hands a new
 * Howto to that existing player. As listener, the fragment sends language changes back to the
 * activity, resets the player when it is closed or finished, and passes clicks to the player's
 * default handling; the other player events have empty bodies.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.preview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;

import java.io.File;

public class InfosPreviewFragment extends Fragment implements PeoplbrainPlayerEventListener
{
    /**
     * Set in onAttach and read only by refresh(); the other methods reach the host through
     * getActivity() instead.
     */
    private PeoplbrainEditorActivity editorActivity;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast ties this fragment to a PeoplbrainEditorActivity host; attaching it to any
        // other activity throws ClassCastException here.
        editorActivity = (PeoplbrainEditorActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.peoplbrain_editor_infos_preview_fragment, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //On back button release, reset the requested orientation (the key event is not consumed)
        if (getView() != null && getActivity() != null)
        {
            // The root view has to be focusable and hold focus to receive key events, otherwise
            // the key listener below is never called.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener()
            {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onLangChange(String langCode)
    {
        // getActivity() is null once the fragment is detached, so a language change reported then
        // is dropped instead of reaching the activity.
        if (getActivity() != null)
        {
            ((PeoplbrainEditorActivity) getActivity()).setCurrentLang(langCode);
            ((PeoplbrainEditorActivity) getActivity()).updateData();
        }
    }

    /**
     * Unlike update(), this sets none of the options, the listener or the language; it only passes
     * the activity's Howto to the player. isAdded() is checked first because
     * getChildFragmentManager() throws IllegalStateException on a fragment that is not attached.
     */
    public void refresh()
    {
        if (isAdded())
        {
            PicomtoPlayerFragment peoplbrainPlayerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_player_fragment_preview);

            if (peoplbrainPlayerFragment != null && editorActivity != null && editorActivity.getHowto() != null)
            {
                peoplbrainPlayerFragment.updateHowtoAndRefresh(editorActivity.getHowto());
            }
        }
    }

    /**
     * The options, listener, language, server and YouTube key are all set before initialize()
     * receives the Howto. Any exception, including a failed cast or a detached fragment, is
     * printed and swallowed, so callers never see a failure.
     */
    public void update()
    {
        try
        {
            PicomtoPlayerFragment peoplbrainPlayerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_player_fragment_preview);
            // The instanceof test also rejects a null activity. A detached fragment already fails
            // on the line above, and the catch below absorbs that failure.
            if (peoplbrainPlayerFragment != null && getActivity() instanceof PeoplbrainEditorActivity)
            {
                //Reinitialize the player with the current Howto
                peoplbrainPlayerFragment.clearEventListeners();
                peoplbrainPlayerFragment.setOptionIsEmbed(false);
                peoplbrainPlayerFragment.setOptionSimulation(true);
                peoplbrainPlayerFragment.setOptionAuthorPage(true);
                peoplbrainPlayerFragment.setOptionAnnotationEvents(PicomtoPlayerFragment.ANNOTATION_EVENTS_ALL);
                peoplbrainPlayerFragment.setOptionOffline(false);
                peoplbrainPlayerFragment.setOptionWorkflow(false);
                peoplbrainPlayerFragment.setOptionUsePaths(false);
                peoplbrainPlayerFragment.setEventListener(this);
                peoplbrainPlayerFragment.setCurrentLanguage(((PeoplbrainEditorActivity) getActivity()).getCurrentLang());
                peoplbrainPlayerFragment.setServer(((PeoplbrainEditorActivity) getActivity()).getServer());
                peoplbrainPlayerFragment.setYoutubeKey(getResources().getString(R.string.youtube_key));
                peoplbrainPlayerFragment.initialize(((PeoplbrainEditorActivity) getActivity()).getHowto(), getContext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            System.out.println("UPDATE INFO HOWTO " + ex.getMessage());
        }
    }

    //Update the Player View
    public void updatePeoplbrainPlayerView()
    {
        PicomtoPlayerFragment peoplbrainPlayerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_player_fragment_preview);

        // Does nothing when no fragment is found under this id, or before its player view exists.
        if (peoplbrainPlayerFragment != null && peoplbrainPlayerFragment.getPeoplbrainView() != null)
        {
            peoplbrainPlayerFragment.getPeoplbrainView().resume();
        }
    }

    @Override
    public void onPlayerStop(Page page)
    {

    }

    @Override
    public void onPlayerExpanded()
    {

    }

    @Override
    public void onPlayerResized()
    {

    }

    @Override
    public void onPlayerInited()
    {

    }

    @Override
    public void onPlayerStart()
    {

    }

    @Override
    public void onPlayerResume(Page page)
    {

    }

    @Override
    public void onPlayerPause(Page page, Long id)
    {

    }

    @Override
    public void onPlayerPlay(Page page)
    {

    }

    @Override
    public void onPlayerCompleted(Page page)
    {

    }

    @Override
    public void onPlayerClosed()
    {
        // Same handling as onPlayerFinished: the preview player is reset, and any exception, such
        // as a missing child fragment manager after detaching, is printed and dropped.
        try
        {
            PicomtoPlayerFragment playerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_player_fragment_preview);
            if (playerFragment != null)
            {
                playerFragment.reset();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlayerFinished()
    {
        try
        {
            PicomtoPlayerFragment playerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_player_fragment_preview);
            if (playerFragment != null)
            {
                playerFragment.reset();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlayerCanceled(Page page)
    {

    }

    @Override
    public void onPlayerShowNavBar()
    {

    }

    @Override
    public void onPlayerHideNavBar()
    {

    }

    /**
     * Always reports that no operator information is displayed.
     */
    @Override
    public boolean operatorInformationsAreDisplayed()
    {
        return false;
    }

    @Override
    public void onPageNextPage(Page page)
    {

    }

    @Override
    public void onPagePrevPage(Page page)
    {

    }

    @Override
    public void onAfterPageChanged(Page page)
    {

    }

    @Override
    public void onBeforePageChanged(Page page)
    {

    }

    @Override
    public void onStartNewCycle()
    {

    }

    @Override
    public void onFinishCurrentCycle()
    {

    }

    @Override
    public void onPageGotoSlide(Page page)
    {

    }

    /**
     * Returns false for every text page click.
     */
    @Override
    public boolean onTextPageClick(Page page)
    {
        return false;
    }

    @Override
    public void openingGuideInPlayer(String pageId)
    {

    }

    @Override
    public void onPlayerDiscarded(Page page)
    {

    }

    @Override
    public void onPlayerAutoplay(Page page)
    {

    }

    @Override
    public void onNavigationUpdate()
    {

    }

    @Override
    public void onFragmentLoaded()
    {

    }

    @Override
    public void onClickEvent(int id, String contextId, PageElement el, Page page)
    {
        // No try/catch here, unlike the close and finish handlers, so a click delivered while
        // detached throws from getChildFragmentManager().
        PicomtoPlayerFragment playerFragment = (PicomtoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.peoplbrain_editor_player_fragment_preview);
        if (playerFragment != null)
        {
            playerFragment.onClickEventDefault(id, contextId, el, page);
        }
    }

    @Override
    public long onFileUpload(PageElement el, File file)
    {
        // No upload is made; every file gets 0 as its result.
        return 0;
    }

    @Override
    public void onInputValidated()
    {

    }

    @Override
    public void onCloseDialog()
    {

    }

    @Override
    public void onTrainingVersionRequested()
    {

    }

    @Override
    public void onForm(Page page)
    {

    }

    @Override
    public void pictogramEvents(boolean updateCurrentPict, boolean updatePositions)
    {

    }

    @Override
    public void notifyConnectivityChanged(boolean isConnected)
    {

    }

    @Override
    public void onUpdateSpentTime(long time)
    {

    }

    @Override
    public void onDisplayNavigationLayout(boolean active)
    {

    }

    @Override
    public void onUpdatePauseTime(long time)
    {

    }

    @Override
    public void onUpdateDiscrepanciesTime(long time)
    {

    }

    @Override
    public void onLoginEvent()
    {

    }

    @Override
    public void onClickRoomEvent(RoomExpertFormObject room)
    {
    }

    @Override
    public void onUpdateGlobalDifferenceTime(long time)
    {

    }

}
