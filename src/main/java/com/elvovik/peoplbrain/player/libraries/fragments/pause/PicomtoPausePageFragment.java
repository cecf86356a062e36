/*
 * Shows the pause or stop screen of the player: a preview image, a pause timer and a set of action
 * buttons that hand each choice to the parent player fragment. onCreate reads the page and an
 * integer state from the arguments, or from saved state if present, and pushes that state to the
 * parent. It registers the fragment as a player event listener there and removes it in onDetach.
 * onCreateView wires the buttons for the state, then refreshViews and updateButtons decide from
 * connectivity and operator options which ones stay visible. Pause-time updates refresh the timer,
 * layout measure changes rescale the buttons, and a local upload broadcast can close the player.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.pause;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.fragments.PicomtoChildFragment;
import com.elvovik.peoplbrain.player.libraries.interfaces.LayoutChangeInterface;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Of the many listener callbacks below, only onUpdatePauseTime and onMeasureChanged change
 * anything; the rest are empty or return fixed values.
 */
public class PicomtoPausePageFragment extends PicomtoChildFragment implements PeoplbrainPlayerEventListener, LayoutChangeInterface {

    /**
     * Argument keys, also used when reading values back from savedInstanceState in onCreate.
     */
    public static final String ARGS_PAGE = "args_picomto_pause_page";
    public static final String ARGS_STATE = "args_picomto_state";

    /**
     * Passed unchanged to the parent's resume, finished, rebus and mistake handlers.
     */
    private Page pausePage;
    /**
     * Nullable; it is compared with STATE_PAUSE_PAGE and STATE_STOP_PAGE. A null value matches
     * neither, so onCreateView then wires the full set of end-of-cycle buttons.
     */
    private Integer pauseState;

    /**
     * Built in onCreate, registered in onResume and unregistered in onDestroy.
     */
    private PauseUploadReceiver uploadReceiver;

    @Override
    public void onAfterPageChanged(Page page) {

    }

    @Override
    public void onBeforePageChanged(Page page) {

    }

    @Override
    public void onClickEvent(int type, String action, PageElement pageElement, Page page) {

    }

    @Override
    public boolean onTextPageClick(Page page) {
        return false;
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerInited() {

    }

    @Override
    public void onPlayerStop(Page page) {

    }

    @Override
    public void onPlayerClosed() {

    }

    @Override
    public void onPlayerCanceled(Page page) {

    }

    @Override
    public void onPlayerDiscarded(Page page) {

    }

    @Override
    public void onPagePrevPage(Page page) {

    }

    @Override
    public void onPageNextPage(Page page) {

    }

    @Override
    public void onPageGotoSlide(Page page) {

    }

    @Override
    public void onTrainingVersionRequested() {

    }

    @Override
    public void onPlayerPause(Page page, Long time) {

    }

    @Override
    public void onPlayerResume(Page page) {

    }

    @Override
    public void onPlayerFinished() {

    }

    @Override
    public void onPlayerPlay(Page page) {

    }

    @Override
    public void onPlayerAutoplay(Page page) {

    }

    @Override
    public void onPlayerCompleted(Page page) {

    }

    @Override
    public void onPlayerShowNavBar() {

    }

    @Override
    public void onPlayerHideNavBar() {

    }

    @Override
    public void onFinishCurrentCycle() {

    }

    @Override
    public void onStartNewCycle() {

    }

    @Override
    public void onFragmentLoaded() {

    }

    @Override
    public void onPlayerExpanded() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read first. The savedInstanceState block below runs afterwards, so saved
        // values win for a recreated fragment.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARGS_PAGE)) {
                pausePage = (Page) getArguments().getSerializable(ARGS_PAGE);
            }

            if (getArguments().containsKey(ARGS_STATE)) {
                pauseState = getArguments().getInt(ARGS_STATE);
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARGS_PAGE)) {
                pausePage = (Page) savedInstanceState.getSerializable(ARGS_PAGE);
            }

            if (savedInstanceState.containsKey(ARGS_STATE)) {
                pauseState = savedInstanceState.getInt(ARGS_STATE);
            }
        }

        // Hands the state to the parent player fragment before asking its page view to redraw the
        // navbar.
        getPicomtoPlayerFragment().updateCurrentState(pauseState);

        if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getPicomtoPlayerPageFragment() != null && getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().getPeoplbrainView() != null)
            getPicomtoPlayerFragment().getPicomtoPlayerPageFragment().getPeoplbrainView().updateNavbar();


        // Subscribes to player events such as pause-time updates; onDetach removes this
        // registration.
        getPicomtoPlayerFragment().addEventListener(this);

        // Only constructed here; registration waits for onResume, when an activity is available.
        uploadReceiver = new PauseUploadReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes of the layout's root view are
        // not applied.
        View v = inflater.inflate(R.layout.picomto_player_page_layout_pause, null);

        HowTo howTo = getHowto();
        // Without a how-to, the bare layout is returned, with no layout listener, button wiring,
        // preview or connectivity refresh.
        if (getHowto() == null)
            return v;

        // Makes onMeasureChanged reach this fragment so the buttons rescale; onDetach removes it.
        getPlayerLayout().setLayoutChangeInterface(this);

        ImageView aivImageView = (ImageView) v.findViewById(R.id.imageView);
        if (aivImageView != null) {
            try {
                // Any failure while casting the preview map or loading the image is caught and
                // logged, and the image view stays empty.
                HashMap<String, String> graphics = (HashMap<String, String>) howTo.getPreview();

                // Picks the preview URL suited to the player's current resolution; a null result
                // leaves the image unloaded.
                Object imageUrl = ScreenUtils.getAvailableElementUrl(getContext(), getPlayerLayout().getResolution(), graphics);

                if (imageUrl != null) {
                    Glide.with(this)
                            .load(imageUrl)
                            .into(aivImageView);
                }
            } catch (Exception e) {
                System.err.println("PicomtoAuthorPageFragment - GlideError : " + e.getMessage());
            }
        }

        // The resume button is wired in every state, unlike the other buttons.
        Button buttonResume = (Button) v.findViewById(R.id.button_resume);
        if (buttonResume != null) {
            buttonResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (getPicomtoPlayerFragment() != null)
                        getPicomtoPlayerFragment().onClickOnResumeButton(pausePage);

                    updateButtons(view, false);
                }
            });
        }

        // The timer is shown only when the operator view is on and player-only mode is off. It
        // starts from the parent's total pause time, and onUpdatePauseTime refreshes it later.
        TextView pauseTimerTxt = v.findViewById(R.id.pause_timer);
        if (pauseTimerTxt != null) {
            if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().isOptionOperatorView() && !getPicomtoPlayerFragment().isOptionOperatorPlayerOnly()) {
                pauseTimerTxt.setVisibility(View.VISIBLE);
                pauseTimerTxt.setText(pauseTimerTxt.getResources().getString(R.string.picomto_pause_timer_popup_pause, formatTime(getPicomtoPlayerFragment().getTotalPauseTime())));
            } else {
                pauseTimerTxt.setVisibility(View.GONE);
            }
        }

        Button buttonFinished = (Button) v.findViewById(R.id.button_finished);
        Button buttonBackLater = (Button) v.findViewById(R.id.button_back_later);
        Button buttonRebus = (Button) v.findViewById(R.id.button_rebus);
        Button buttonMistake = (Button) v.findViewById(R.id.button_mistake);
        Button buttonQuit = (Button) v.findViewById(R.id.button_quit);
        // Declared final so the rebus and mistake listeners can show it; nothing in this fragment
        // hides it again.
        final LinearLayout layoutLoader = (LinearLayout) v.findViewById(R.id.layout_loader);

        // On a pause page only resume stays available: these four buttons are hidden and get no
        // click listeners.
        if (pauseState != null && pauseState == PicomtoPlayerFragment.STATE_PAUSE_PAGE) {
            if (buttonFinished != null)
                buttonFinished.setVisibility(View.GONE);

            if (buttonBackLater != null)
                buttonBackLater.setVisibility(View.GONE);

            if (buttonRebus != null)
                buttonRebus.setVisibility(View.GONE);

            if (buttonMistake != null)
                buttonMistake.setVisibility(View.GONE);
        } else {
            // Any other state, including a null one, offers finishing, coming back later, rebus
            // and mistake.
            if (buttonFinished != null) {
                buttonFinished.setVisibility(View.VISIBLE);
                buttonFinished.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClickFinishedButton(pausePage);

                        // getRootView lets updateButtons find every action button, so each of them
                        // is disabled and hidden after one tap.
                        updateButtons(view.getRootView(), false);
                    }
                });
            }

            if (buttonBackLater != null) {
                buttonBackLater.setVisibility(View.VISIBLE);
                buttonBackLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClickOnBackLaterButton();

                        updateButtons(view.getRootView(), false);
                    }
                });
            }

            if (buttonRebus != null) {
                buttonRebus.setVisibility(View.VISIBLE);
                buttonRebus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClickOnRebusButton(pausePage);

                        updateButtons(view.getRootView(), false);

                        if (layoutLoader != null)
                            layoutLoader.setVisibility(View.VISIBLE);
                    }
                });
            }

            if (buttonMistake != null) {
                buttonMistake.setVisibility(View.VISIBLE);
                buttonMistake.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClickOnMistakeButton(pausePage);

                        updateButtons(view.getRootView(), false);

                        if (layoutLoader != null)
                            layoutLoader.setVisibility(View.VISIBLE);
                    }
                });
            }

            // Quit is wired only in operator player-only mode. Otherwise it keeps its layout
            // visibility until updateButtons hides it.
            if (buttonQuit != null && getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().isOptionOperatorPlayerOnly()) {
                buttonQuit.setVisibility(View.VISIBLE);
                buttonQuit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClosePlayer();
                    }
                });
            }
        }


        // Applies connectivity last. When offline, updateButtons is called with false, so every
        // action button is disabled and hidden and the offline message is shown.
        refreshViews(v);

        if (getPlayerLayout() != null)
            scaleButtonsAndText(getPlayerLayout().getRatio());

        return v;
    }

    /**
     * Public so it can be called again with null later; it then works on the fragment's current
     * view.
     */
    public void refreshViews(View v) {
        if (v == null)
            v = getView() == null ? null : getView();

        Log.i("PicomtoPausePage", "Refresh Views");
        Log.i("PicomtoPausePage", getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().isConnected() ? "Connected" : "Not Connected");

        if (v != null) {
            if (v.findViewById(R.id.offline_message) != null)
                v.findViewById(R.id.offline_message).setVisibility(getPicomtoPlayerFragment().isConnected() ? View.GONE : View.VISIBLE);

            // Buttons are enabled and visible only while the parent reports a connection; the
            // state rules in updateButtons are then reapplied.
            updateButtons(v, getPicomtoPlayerFragment().isConnected());
        }
    }

    /**
     * Formats whole hours and the remaining minutes and drops seconds. For example, 5,400,000 ms
     * gives 1 hour and 90 − 60 = 30 minutes, so "01:30". 59,999 ms gives "00:00", and 100 hours or
     * more widens the first field.
     */
    private String formatTime(Long aTime) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(aTime),
                TimeUnit.MILLISECONDS.toMinutes(aTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(aTime)));

    }

    @Override
    public void onClickRoomEvent(RoomExpertFormObject roomExpertFormObject) {

    }

    @Override
    public void onForm(Page currentPage) {

    }

    @Override
    public void onCloseDialog() {

    }

    @Override
    public void onInputValidated() {

    }

    @Override
    public void onLoginEvent() {

    }

    @Override
    public void onLangChange(String learnerLang) {

    }

    @Override
    public long onFileUpload(PageElement currentElement, File f) {
        return 0;
    }

    @Override
    public void onNavigationUpdate() {

    }

    @Override
    public void onUpdateGlobalDifferenceTime(long totalTimeDiff) {

    }

    /**
     * Each update checks the operator options again, so the timer's visibility follows them.
     * Nothing happens once the view is gone.
     */
    @Override
    public void onUpdatePauseTime(long totalTime) {
        if (getView() != null) {
            TextView pauseTimerTxt = getView().findViewById(R.id.pause_timer);

            if (pauseTimerTxt != null) {
                if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().isOptionOperatorView() && !getPicomtoPlayerFragment().isOptionOperatorPlayerOnly()) {
                    pauseTimerTxt.setVisibility(View.VISIBLE);
                    pauseTimerTxt.setText(pauseTimerTxt.getResources().getString(R.string.picomto_pause_timer_popup_pause, formatTime(totalTime)));
                } else {
                    pauseTimerTxt.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onUpdateDiscrepanciesTime(long discrepenciesTime) {

    }

    @Override
    public void onUpdateSpentTime(long totalTime) {

    }

    @Override
    public void onPlayerResized() {

    }

    @Override
    public void onStart() {
        super.onStart();

        // Passes the parent's operator-information flag to the inherited
        // hideRealwearInformationsNumbers each time the fragment starts.
        hideRealwearInformationsNumbers(getPicomtoPlayerFragment().operatorInformationsAreDisplayed());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration happens on every resume, while unregistration happens only in onDestroy.
        registerUploadReceiver();
    }

    private void registerUploadReceiver() {
        // Skipped without an activity, because LocalBroadcastManager needs a context; registration
        // errors are printed, not thrown.
        if (uploadReceiver == null || getActivity() == null)
            return;

        // Only local, in-process broadcasts with exactly this action reach PauseUploadReceiver.
        IntentFilter filter = new IntentFilter("com.elvovik.peoplbrain.offline.service.uploaded");

        try {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterUploadReceiver();
    }

    private void unregisterUploadReceiver() {
        // Same guard as registration: with no activity attached, the receiver stays registered.
        if (uploadReceiver == null || getActivity() == null)
            return;

        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Undoes the two registrations made in onCreate and onCreateView. Errors are printed so
        // that super.onDetach always runs.
        try {

            if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null)
                getPicomtoPlayerFragment().getPicomtoPlayerLayout().removeLayoutChangeInterface(this);

            if (getPicomtoPlayerFragment() != null)
                getPicomtoPlayerFragment().removeEventListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    /**
     * Multiplies base sizes from integer resources by the player's ratio and truncates to pixels.
     * With ratio 1.5, padding becomes 18, 12, 18, 12 px, and a base height of 40 becomes 60 px.
     */
    private void scaleButtonsAndText(float ratio) {
        if (getView() != null) {
            ArrayList<Button> allButtons = new ArrayList<>();

            Button buttonResume = getView().findViewById(R.id.button_resume);

            if (buttonResume != null)
                allButtons.add(buttonResume);

            Button buttonFinished = getView().findViewById(R.id.button_finished);

            if (buttonFinished != null)
                allButtons.add(buttonFinished);

            Button buttonBackLater = getView().findViewById(R.id.button_back_later);

            if (buttonBackLater != null)
                allButtons.add(buttonBackLater);

            Button buttonRebus = getView().findViewById(R.id.button_rebus);

            if (buttonRebus != null)
                allButtons.add(buttonRebus);

            Button buttonMistake = getView().findViewById(R.id.button_mistake);

            if (buttonMistake != null)
                allButtons.add(buttonMistake);

            Button buttonQuit = getView().findViewById(R.id.button_quit);

            if (buttonQuit != null)
                allButtons.add(buttonQuit);

            if (allButtons.size() > 0) {
                for (Button b : allButtons) {
                    if (b != null) {
                        // Text size comes from the inherited scaleValue and is applied in raw
                        // pixels, so the ratio fully decides it.
                        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(R.integer.picomto_size_button_text, ratio));
                        b.setPadding((int) (12 * ratio), (int) (8 * ratio), (int) (12 * ratio), (int) (8 * ratio));

                        // The cast requires each button to sit directly in a LinearLayout; the
                        // parameters are changed in place.
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) b.getLayoutParams();

                        param.height = (int) (getResources().getInteger(R.integer.picomto_size_button_height) * ratio);
                        param.width = (int) (getResources().getInteger(R.integer.picomto_size_button_width) * ratio);
                    }
                }
            }

            // The offline message uses the same scaled size as the button text.
            TextView tvOfflineMsg = getView().findViewById(R.id.offline_message);

            if (tvOfflineMsg != null)
                tvOfflineMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(R.integer.picomto_size_button_text, ratio));
        }
    }

    /**
     * First sets all six buttons to the given enabled state, then applies the state rules on top.
     * Because of this order, in a stop state with player-only mode the quit button is made visible
     * even when enabled is false, though it stays disabled at half alpha.
     */
    private void updateButtons(View v, boolean enabled) {
        if (v == null)
            return;

        Button buttonResume = (Button) v.findViewById(R.id.button_resume);
        setButtonState(buttonResume, enabled);

        Button buttonFinished = (Button) v.findViewById(R.id.button_finished);
        setButtonState(buttonFinished, enabled);
        Button buttonBackLater = (Button) v.findViewById(R.id.button_back_later);
        setButtonState(buttonBackLater, enabled);
        Button buttonRebus = (Button) v.findViewById(R.id.button_rebus);
        setButtonState(buttonRebus, enabled);
        Button buttonMistake = (Button) v.findViewById(R.id.button_mistake);
        setButtonState(buttonMistake, enabled);
        Button buttonQuit = (Button) v.findViewById(R.id.button_quit);
        setButtonState(buttonQuit, enabled);

        // A pause page, or operator player-only mode, always hides the four end-of-cycle buttons,
        // whatever the connectivity.
        if ((pauseState != null && pauseState == PicomtoPlayerFragment.STATE_PAUSE_PAGE) || (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().isOptionOperatorPlayerOnly())) {

            if (v.findViewById(R.id.button_finished) != null)
                v.findViewById(R.id.button_finished).setVisibility(View.GONE);

            if (v.findViewById(R.id.button_back_later) != null)
                v.findViewById(R.id.button_back_later).setVisibility(View.GONE);

            if (v.findViewById(R.id.button_rebus) != null)
                v.findViewById(R.id.button_rebus).setVisibility(View.GONE);

            if (v.findViewById(R.id.button_mistake) != null)
                v.findViewById(R.id.button_mistake).setVisibility(View.GONE);
        }

        // Quit is shown only for a stop page in player-only mode and hidden in every other case,
        // which overrides its visibility from onCreateView.
        if ((pauseState != null && pauseState == PicomtoPlayerFragment.STATE_STOP_PAGE) && getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().isOptionOperatorPlayerOnly()) {

            if (v.findViewById(R.id.button_quit) != null)
                v.findViewById(R.id.button_quit).setVisibility(View.VISIBLE);
        } else {

            if (v.findViewById(R.id.button_quit) != null)
                v.findViewById(R.id.button_quit).setVisibility(View.GONE);
        }
    }

    /**
     * A disabled button is also hidden and drawn at 0.5 alpha; an enabled one is shown at full
     * alpha.
     */
    private void setButtonState(Button b, boolean state) {
        if (b != null) {
            float alpha = 1f;

            if (!state) {
                alpha = 0.5f;
                b.setEnabled(false);
                b.setVisibility(View.GONE);
            } else {
                b.setEnabled(true);
                b.setVisibility(View.VISIBLE);
            }

            b.setAlpha(alpha);
        }
    }

    @Override
    public void openingGuideInPlayer(String string) {

    }

    /**
     * Only the ratio is used; offsets, sizes and resolution are ignored.
     */
    @Override
    public void onMeasureChanged(float xDec, float yDec, float newH, float newW, float ratio, float textSize, float navbarSize, String resolution) {
        scaleButtonsAndText(ratio);
    }

    @Override
    public void onDisplayNavigationLayout(boolean navigationVisible) {

    }

    @Override
    public boolean operatorInformationsAreDisplayed() {
        return false;
    }

    @Override
    public void pictogramEvents(boolean isActivate, boolean isDisplay) {

    }

    @Override
    public void notifyConnectivityChanged(boolean isConnected) {

    }

    // Closes the player once an uploaded cycle is reported completed after being canceled or discarded.
    private class PauseUploadReceiver extends BroadcastReceiver {

        public PauseUploadReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent data) {
            // Acts only when the extra holds a WorkflowCycle; other payload types and missing
            // extras are ignored.
            if (data != null) {
                System.out.println("Result fragment : Received Workflow data !");

                if (data.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.object")) {
                    Serializable object = data.getSerializableExtra("com.elvovik.peoplbrain.offline.service.uploaded.object");

                    if (object instanceof WorkflowCycle) {
                        WorkflowCycle currentCycle = (WorkflowCycle) object;

                        // The status must equal "COMPLETED" exactly, and the cycle must be
                        // canceled or discarded. A null status, or a completed cycle that was
                        // neither, leaves the player open.
                        if (currentCycle.getSessionStatus() != null && currentCycle.getSessionStatus().equals("COMPLETED") && (currentCycle.isCanceled() || currentCycle.isDiscarded()) && getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClosePlayer();
                    }
                }
            }
        }
    }
}
