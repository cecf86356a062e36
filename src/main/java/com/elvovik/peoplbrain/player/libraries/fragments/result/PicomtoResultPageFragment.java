/*
 * Shows the player's end-of-guide result page: it inflates a layout with a preview image and
 * finish, new-cycle and show-result buttons, and keeps finish and new-cycle disabled behind a
 * loader until updateResultViews settles the page. A completed cycle reaches the page through a
 * local broadcast receiver, registered in onResume and unregistered in onDestroy, which accepts
 * only a WorkflowCycle whose token matches the current session and which is newer than the one
 * already held. When offline, without the workflow option, or for a draft revision outside
 * training, the page is settled at once with no cycle values. The accepted cycle lives in
 * savedCycle, is written to the instance state and redrawn after recreation. View sizes follow the
 * player layout's ratio through LayoutChangeInterface callbacks.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.result;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.CollectSession;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fragments.PicomtoChildFragment;
import com.elvovik.peoplbrain.player.libraries.interfaces.LayoutChangeInterface;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.HashMap;

public class PicomtoResultPageFragment extends PicomtoChildFragment implements LayoutChangeInterface {


    /**
     * Cycle accepted from a broadcast or restored from saved state, null until then; the
     * show-result button passes its value at click time to PicomtoResultActivity.
     */
    private WorkflowCycle savedCycle = null;
    /**
     * Read from the arguments; in operator view a true value hides the new-cycle button.
     */
    private boolean isLastCycle = false;

    public static final String ARGS_LAST_CYCLE = "args_picomto_last_cycle";
    /**
     * Created in onCreate, registered in onResume and unregistered in onDestroy.
     */
    private WorkflowCycleReceiver resultReceiver;

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the argument the page keeps the default false.
        if (getArguments() != null && getArguments().containsKey(ARGS_LAST_CYCLE)) {
            isLastCycle = getArguments().getBoolean(ARGS_LAST_CYCLE);
        }

        // Reads back the key written by onSaveInstanceState, so a recreated page can redraw the
        // result without waiting for another broadcast.
        if (savedInstanceState != null && savedInstanceState.containsKey("save.instance.state.final.session")) {
            savedCycle = (WorkflowCycle) savedInstanceState.getSerializable("save.instance.state.final.session");
        }

        resultReceiver = new WorkflowCycleReceiver();

        // Tells the parent player that it is now on the result page.
        getPicomtoPlayerFragment().updateCurrentState(PicomtoPlayerFragment.STATE_RESULT_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.picomto_player_page_layout_result,null);
        final HowTo howTo = getHowto();

        // Without a HowTo the bare layout is returned with no listeners, labels or loader state.
        if(getHowto() != null){

            // Subscribes to onMeasureChanged for rescaling; onDetach removes the subscription.
            getPlayerLayout().setLayoutChangeInterface(this);

            ImageView imageView = view.findViewById(R.id.imageView);
            if(imageView != null){
                try {
                    // The preview map and the player's resolution go to
                    // ScreenUtils.getAvailableElementUrl to pick what to load; any exception, a
                    // failed cast included, is only logged and the image stays empty.
                    @SuppressWarnings("unchecked") HashMap<String,String> preview = (HashMap<String,String>) howTo.getPreview();
                    Object element = ScreenUtils.getAvailableElementUrl(getContext(), getPlayerLayout().getResolution(), preview);
                    if(element != null) {
                        Glide
                                .with(PicomtoResultPageFragment.this)
                                .load(element)
                                .into(imageView);
                    }
                }
                catch (Exception e){
                    System.err.println("PicomtoAuthorPageFragment - GlideError : " + e.getMessage());
                }
            }

            // Every view may be absent from the layout, so each use below is null-checked.
            Button buttonFinished = view.findViewById(R.id.button_finished);
            Button buttonNewCycle = view.findViewById(R.id.button_new_cycle);
            Button buttonShowResult = view.findViewById(R.id.button_show_result);
            TextView cycleFinishedText = view.findViewById(R.id.text_cycle_finished);

            if (buttonFinished != null) {
                buttonFinished.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onClosePlayer();
                    }
                });
            }

            if (buttonNewCycle != null) {
                buttonNewCycle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getPicomtoPlayerFragment() != null)
                            getPicomtoPlayerFragment().onStartNewCycle();
                    }
                });
            }

            // In simulation mode no listener is attached to the show-result button.
            if (buttonShowResult != null && !getPicomtoPlayerFragment().isOptionSimulation()) {
                buttonShowResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), PicomtoResultActivity.class);
                        intent.putExtra("lang",getLanguage());
                        intent.putExtra("workflow_cycle",savedCycle);
                        intent.putExtra("howto",howTo);

                        if(getActivity() != null) {
                            Activity activity = getActivity();
                            activity.startActivity(intent);
                        }
                    }
                });
            }


            // Operator view that is not player-only gets the multi-cycle labels and a new-cycle
            // button unless this is the last cycle; every other mode gets the quit label, no
            // new-cycle button and the guide-finished text.
            if(getPicomtoPlayerFragment().isOptionOperatorView() && !getPicomtoPlayerFragment().isOptionOperatorPlayerOnly()){
                if(buttonFinished != null)
                    buttonFinished.setText(getResources().getString(R.string.picomto_finish_my_work));

                if(isLastCycle){
                    if(buttonNewCycle != null)
                        buttonNewCycle.setVisibility(Button.GONE);
                }
                else{
                    if(buttonNewCycle != null)
                        buttonNewCycle.setVisibility(Button.VISIBLE);
                }

                if(cycleFinishedText != null) {
                    cycleFinishedText.setText(getString(R.string.picomto_cycle_finished));
                    cycleFinishedText.setVisibility(TextView.VISIBLE);
                }
            }
            else{
                if(buttonFinished != null)
                    buttonFinished.setText(getResources().getString(R.string.picomto_quit));

                if(buttonNewCycle != null)
                    buttonNewCycle.setVisibility(Button.GONE);

                if(cycleFinishedText != null) {
                    cycleFinishedText.setText(getString(R.string.picomto_guide_finished));
                    cycleFinishedText.setVisibility(TextView.VISIBLE);
                }
            }

            // Both buttons stay disabled until updateResultViews enables them, so the user cannot
            // close the player or start a new cycle while the result is still pending.
            if(buttonFinished != null)
                buttonFinished.setEnabled(false);

            if(buttonNewCycle != null)
                buttonNewCycle.setEnabled(false);

            // The loader is shown only when results are expected; updateResultViews hides it
            // again.
            LinearLayout layoutLoader = view.findViewById(R.id.layout_loader);
            if(layoutLoader != null){
                if(shouldShowResults()) {
                    layoutLoader.setVisibility(View.VISIBLE);
                }
                else {
                    layoutLoader.setVisibility(View.GONE);
                }
            }

            if(getPlayerLayout() != null)
                applyScaledSizes(getPlayerLayout().getTextSize(),getPlayerLayout().getRatio());

            // With no connection or no workflow option no result broadcast is awaited, so the page
            // is settled immediately with a null cycle.
            if(!UtilsOffline.isOnline(getContext()) || !getPicomtoPlayerFragment().getOptionWorkflow()) {
                updateResultViews(view, null);
            }
            else{
                // Draft revisions outside of training are not sent to the workflow, so no result will arrive
                if(getPicomtoPlayerFragment().getHowTo() != null && getPicomtoPlayerFragment().getHowTo().getRevision() != null && getPicomtoPlayerFragment().getHowTo().getRevision().startsWith("0.") && !getPicomtoPlayerFragment().getHowTo().getPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue())) {
                    // For example revision "0.3" with a status other than training settles here,
                    // while "1.0" or a training draft waits for the broadcast.
                    updateResultViews(view, null);
                }
            }

            // A restored cycle is applied directly; it may follow an earlier call with null, and
            // this call fills in the cycle values afterwards.
            if(savedCycle != null){
                updateResultViews(view,savedCycle);
            }
        }
        return view;
    }

    /**
     * Works on getView(), so it returns without effect while the fragment has no view; each size
     * is an integer resource or a fixed base multiplied by ratio, for example ratio 1.5 gives 4 ×
     * 1.5 = 6 px vertical padding.
     */
    private void applyScaledSizes(float textSize, float ratio) {
        View view =getView();
        if(view == null){
            return;
        }

        TextView textCycleFinished = view.findViewById(R.id.text_cycle_finished);
        if(textCycleFinished != null) {
            float size_scaled = scaleValue(R.integer.picomto_size_page_result_text_cycle,ratio);
            int padding      = (int) (4.0f*ratio);
            textCycleFinished.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
            textCycleFinished.setPadding(0,padding,0,padding);
        }

        LinearLayout layoutLoader = view.findViewById(R.id.layout_loader);
        if(layoutLoader != null) {
            // Casts to LinearLayout params and edits them in place; width is the layout-width
            // integer times ratio, for example 300 × 1.5 = 450 px.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutLoader.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width  = (int)(getIntegerResource(R.integer.picomto_size_layout_width) * ratio);
            int padding         = (int)(4.0f * ratio);
            layoutLoader.setPadding(0,padding,0,padding);
        }

        TextView loadingTextResults = view.findViewById(R.id.loading_text_results);
        if(loadingTextResults != null) {
            float size_scaled = scaleValue(R.integer.picomto_size_page_result_text_loading,ratio);
            int padding     = (int)(4.0f*ratio);
            loadingTextResults.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
            // Only the top padding is scaled for the loading text, separating it from the loader
            // above.
            loadingTextResults.setPadding(0,padding,0,0);
        }

        LinearLayout layoutResult = view.findViewById(R.id.layout_result);
        if(layoutResult != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutResult.getLayoutParams();
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width  = (int)(getResources().getInteger(R.integer.picomto_size_layout_width)  *ratio);
            int padding         = (int)(4.0f * ratio);
            layoutResult.setPadding(0,padding,0,padding);
        }

        TextView resultText = view.findViewById(R.id.result_text);
        if(resultText != null) {
            float size_scaled = scaleValue(R.integer.picomto_size_result_text,ratio);
            resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
        }

        TextView resultScore = view.findViewById(R.id.result_score);
        if(resultScore != null) {
            float size_scaled = scaleValue(R.integer.picomto_size_result_score,ratio);
            int padding       = (int)(4.0f * ratio);
            resultScore.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
            resultScore.setPadding(0,padding,0,0);
        }

        Button buttonNewCycle = view.findViewById(R.id.button_new_cycle);
        if(buttonNewCycle != null){
            float size_scaled = scaleValue(R.integer.picomto_size_button_text,ratio);
            // Horizontal base 12 and vertical base 8 are scaled, for example ratio 2 gives 24 by
            // 16 px; height and width come from the button integer resources times ratio.
            int padding_x     = (int)(12.0f * ratio);
            int padding_y     = (int)(8.0f  * ratio);
            buttonNewCycle.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
            buttonNewCycle.setPadding(padding_x,padding_y,padding_x,padding_y);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)  buttonNewCycle.getLayoutParams();
            layoutParams.height     = (int) (getResources().getInteger(R.integer.picomto_size_button_height)  *ratio);
            layoutParams.width      = (int) (getResources().getInteger(R.integer.picomto_size_button_width)   *ratio);
        }

        // Same text, padding and size scaling as the new-cycle button.
        Button buttonFinished = view.findViewById(R.id.button_finished);
        if(buttonFinished != null){
            float size_scaled = scaleValue(R.integer.picomto_size_button_text,ratio);
            int padding_x     = (int)(12.0f * ratio);
            int padding_y     = (int)(8.0f  * ratio);
            buttonFinished.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
            buttonFinished.setPadding(padding_x,padding_y,padding_x,padding_y);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonFinished.getLayoutParams();
            layoutParams.height     = (int)(getResources().getInteger(R.integer.picomto_size_button_height) * ratio);
            layoutParams.width      = (int)(getResources().getInteger(R.integer.picomto_size_button_width)  * ratio);
        }

        // Same scaling again, so all three buttons stay the same size.
        Button buttonShowResult = view.findViewById(R.id.button_show_result);
        if(buttonShowResult != null){
            float size_scaled = scaleValue(R.integer.picomto_size_button_text,ratio);
            int padding_x     = (int)(12.0f * ratio);
            int padding_y     = (int)(8.0f  * ratio);
            buttonShowResult.setTextSize(TypedValue.COMPLEX_UNIT_PX,size_scaled);
            buttonShowResult.setPadding(padding_x,padding_y,padding_x,padding_y);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonShowResult.getLayoutParams();
            layoutParams.height     = (int)(getResources().getInteger(R.integer.picomto_size_button_height)  * ratio);
            layoutParams.width      = (int)(getResources().getInteger(R.integer.picomto_size_button_width)   * ratio);
        }
    }

    /**
     * Settles the page: hides the loader, enables both buttons, sets up show-result, fills text,
     * icon and score from the given cycle, toggles the offline message, then reports the cycle
     * finished to the player. It can run more than once, from onCreateView and per accepted
     * broadcast, and each run calls onFinishCurrentCycle again.
     */
    private void updateResultViews(View view, WorkflowCycle savedCycle) {

        // Broadcast callers pass null, so the fragment's current view is used instead.
        if(view == null){
            if(getView() != null) {
                view = getView();
            }
        }

        if(view != null) {
            LinearLayout layoutLoader = view.findViewById(R.id.layout_loader);
            if (layoutLoader != null) {
                layoutLoader.setVisibility(View.GONE);
            }

            Button buttonFinished = view.findViewById(R.id.button_finished);
            if(buttonFinished != null){
                buttonFinished.setEnabled(true);
            }

            Button buttonNewCycle = view.findViewById(R.id.button_new_cycle);
            if(buttonNewCycle != null){
                buttonNewCycle.setEnabled(true);
            }

            Button buttonShowResult = view.findViewById(R.id.button_show_result);
            if(buttonShowResult != null){
                // Shown only when results apply; offline it stays visible but disabled at half
                // opacity.
                if(shouldShowResults()) {
                    buttonShowResult.setVisibility(View.VISIBLE);

                    // The detailed result can only be opened while online
                    if( UtilsOffline.isOnline(getContext())) {
                        buttonShowResult.setEnabled(true);
                        buttonShowResult.setAlpha(1.0f);
                    }
                    else{
                        buttonShowResult.setEnabled(false);
                        buttonShowResult.setAlpha(0.5f);
                    }
                }
                else{
                    buttonShowResult.setVisibility(View.GONE);
                }
            }

            // Set data for result screen
            if(shouldShowResults()) {

                // The result panel appears only online and outside simulation; with a null cycle
                // it becomes visible but this method sets none of its values.
                if (UtilsOffline.isOnline(getContext()) && !getPicomtoPlayerFragment().isOptionSimulation()) {

                    LinearLayout layoutResult = view.findViewById(R.id.layout_result);
                    if (layoutResult != null) {
                        layoutResult.setVisibility(View.VISIBLE);
                    }

                    if (savedCycle != null) {
                        TextView resultText = view.findViewById(R.id.result_text);
                        if (resultText != null) {
                            // Success picks the success text, the positive colour and the check
                            // icon; failure picks the fail text, the negative colour and the close
                            // icon.
                            resultText.setText((savedCycle.isSuccess()) ? getString(R.string.peoplbrain_player_result_success_text) : getString(R.string.peoplbrain_player_result_fail_text));
                            resultText.setTextColor((savedCycle.isSuccess()) ? getResources().getColor(R.color.peoplbrain_player_datacapture_result_positive) : getResources().getColor(R.color.peoplbrain_player_datacapture_result_negative));
                        }

                        ImageView resultIcon = view.findViewById(R.id.result_icon);
                        if (resultIcon != null) {
                            resultIcon.setImageResource((savedCycle.isSuccess()) ? R.drawable.ic_done_black_24dp : R.drawable.ic_close_black_24dp);
                            resultIcon.setColorFilter((savedCycle.isSuccess()) ? getResources().getColor(R.color.peoplbrain_player_datacapture_result_positive) : getResources().getColor(R.color.peoplbrain_player_datacapture_result_negative));
                        }

                        TextView resultScore = view.findViewById(R.id.result_score);
                        if (resultScore != null) {
                            // Score and maximum are joined with a slash, so a score of 7 out of 10
                            // reads "7/10".
                            resultScore.setText(savedCycle.getScore() + "/" + savedCycle.getMaxScore());
                            resultScore.setTextColor((savedCycle.isSuccess()) ? getResources().getColor(R.color.peoplbrain_player_datacapture_result_positive) : getResources().getColor(R.color.peoplbrain_player_datacapture_result_negative));
                        }
                    }
                }
            }

            // Connectivity is checked again here, so the message reflects the state at the moment
            // of this call.
            TextView offlineMessage = view.findViewById(R.id.offline_message);
            if( !UtilsOffline.isOnline(getContext())){
                offlineMessage.setVisibility(View.VISIBLE);
            }
            else{
                offlineMessage.setVisibility(View.GONE);
            }

            // Notifies the player each time the page is settled, including repeated settles.
            if(getPicomtoPlayerFragment() != null)
                getPicomtoPlayerFragment().onFinishCurrentCycle();
        }
    }

    /**
     * Exceptions from unregistering are only printed.
     */
    private void unregisterResultReceiver() {
        if(resultReceiver != null && getActivity() != null) {
            try {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerResultReceiver() {
        if(resultReceiver != null && getActivity() != null) {
            // The receiver listens only for this action on the app-local broadcast manager.
            IntentFilter filter = new IntentFilter("com.elvovik.peoplbrain.offline.service.uploaded");
            try {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(resultReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results apply when the HowTo enables them and its current path is absent or is a form; a
     * path whose isForm is null or false gives false.
     */
    private boolean shouldShowResults() {

        if(!getHowto().getShowResults()){
            return false;
        }

        // && binds tighter than ||, so this reads path == null || (isForm != null && isForm).
        if(getHowto().getCurrentPath() == null || getHowto().getCurrentPath().isForm() != null && getHowto().getCurrentPath().isForm()) {
            return true;
        }

        return false;
    }

    /**
     * Removes this page from the player layout's measure callbacks; failures are only printed
     * before the normal detach runs.
     */
    @Override
    public void onDetach() {
        try{
            if(getPicomtoPlayerFragment()!= null && getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null) {
                getPicomtoPlayerFragment().getPicomtoPlayerLayout().removeLayoutChangeInterface(this);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDetach();
   }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the superclass teardown; getActivity() must still be non-null for the
        // unregister to happen.
        unregisterResultReceiver();
    }

    @Override
    public void onMeasureChanged(float xDec, float yDec, float newH, float newW, float ratio, float textSize, float navbarSize, String resolution) {
        // Rescales with the new ratio each time the player layout remeasures.
        applyScaledSizes(textSize,ratio);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerResultReceiver();
    }

    /**
     * Returns the player's statistics session, or null when the player, its statistics or the
     * session is missing; the receiver compares cycle tokens against it.
     */
    private CollectSession getCurrentSession() {
        if(getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getStatistics() != null && getPicomtoPlayerFragment().getStatistics().getSession() != null) {
            return getPicomtoPlayerFragment().getStatistics().getSession();
        }
        else
            return null;
    }

    /**
     * Inner class so that it can write savedCycle and redraw the enclosing page.
     */
    private class WorkflowCycleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Accept only a completed cycle of the current session that is newer than the one already shown
            if (intent != null) {

                System.out.println("Result fragment : Received Workflow data !");

                if(intent.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.object")) {
                    Serializable serializable = intent.getSerializableExtra("com.elvovik.peoplbrain.offline.service.uploaded.object");
                    if(serializable instanceof WorkflowCycle){
                        WorkflowCycle workflowCycle = (WorkflowCycle) serializable;
                        // All of these must hold: the session and both tokens exist, the tokens
                        // are equal, and the status is "COMPLETED"; any other broadcast is
                        // ignored.
                        if(getCurrentSession() != null && getCurrentSession().getCycleToken() != null && workflowCycle.getCycleToken() != null &&  getCurrentSession().getCycleToken().equals(workflowCycle.getCycleToken()) && workflowCycle.getSessionStatus() != null && workflowCycle.getSessionStatus().equals("COMPLETED")){

                            // Equal timestamps are rejected, so a repeated broadcast of the same
                            // update does not redraw; a held cycle at 100 ignores an incoming 100
                            // and accepts 120.
                            if(savedCycle == null || (savedCycle.getUpdatedAtTimestamp() < workflowCycle.getUpdatedAtTimestamp())) {
                                PicomtoResultPageFragment.this.savedCycle = workflowCycle;
                                // The field is set first, so the view update and a later save both
                                // see this cycle.
                                PicomtoResultPageFragment.this.updateResultViews(null, savedCycle);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null cycle is stored, under the key onCreate reads back.
        if (savedCycle != null) {
            outState.putSerializable("save.instance.state.final.session", savedCycle);
        }
        super.onSaveInstanceState(outState);
    }

}
