/*
 * Bottom-sheet dialog that builds the list of picker cards and shows them in a grid. setupDialog
 * chooses the cards from shared-preference flags and, for the link, BrightCove and demo cards,
 * also from network state. It then hands the list to a PickerAdapter, which calls onTypeSelected
 * after a tap. The sheet is forced fully open with no peek height and dismisses itself when
 * dragged to hidden, and cancelling or dismissing it runs the editor activity's updateData.
 * setEmptyGuide must be called before setupDialog for the alternate title to appear.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.brightcove.BrightCoveCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.demo.DemoCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.opencamera.BurstModeCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.photo.PhotoCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.text.TextPageCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.video.VideoCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink.WebLinkCard;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link BottomSheetDialogFragment} that handles the "add content" popup at the bottom of the
 * screen. All the different data sources are listed here.
 */
public class PickerBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Set in onAttach by a cast, so attaching to any other activity throws; it is used only for
     * the online checks.
     */
    private PeoplbrainEditorActivity activity;
    /**
     * When true, setupDialog replaces the sheet title with the tour-guide start text.
     */
    private boolean emptyGuide = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PeoplbrainEditorActivity) context;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            ((PeoplbrainEditorActivity) getActivity()).updateData();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            ((PeoplbrainEditorActivity) getActivity()).updateData();
        }
    }

    /**
     * Called by PickerAdapter after a tap: closes the sheet, then hides the editor's showcase when
     * the host is the editor activity.
     */
    public void onTypeSelected() {
        dismiss();
        if(getActivity() instanceof PeoplbrainEditorActivity){
            ((PeoplbrainEditorActivity) getActivity()).hideShowCase();
        }
    }

    public void setEmptyGuide(boolean emptyGuide) {
        this.emptyGuide = emptyGuide;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // Inflate and set view
        View view = View.inflate(getContext(), R.layout.peoplbrain_editor_picker, null);

        // Get recycler view
        RecyclerView recyclerView =
                view.findViewById(R.id.peoplbrain_editor_picker_recycler_view);

        // Setup layout
        GridLayoutManager layoutManager =
                new GridLayoutManager(
                        getContext(),
                        getResources().getInteger(R.integer.peoplbrain_editor_picker_columns));
        // The column count comes from an integer resource, so the grid width in cards can vary by
        // configuration.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Change popup title if add element popup is opened from tour guide
        if (emptyGuide){
            TextView pickerName = view.findViewById(R.id.picker_name);
            if (pickerName != null && getContext() != null) {
                pickerName.setText(getContext().getString(R.string.peoplbrain_editor_popup_picker_name_start));
            }
        }

        // Get data
        List<MediaObject> mediaObjects = new ArrayList<>();

        // Add photo
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "picker_upload"))
            mediaObjects.add(new PhotoCard());

        // Add video
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "videos"))
            mediaObjects.add(new VideoCard());

        // Add opencamera capture local
        mediaObjects.add(new BurstModeCard());

        // Add text card
        mediaObjects.add(new TextPageCard());

        // Add web card
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "picker_link") && UtilsOffline.isOnline(activity))
            mediaObjects.add(new WebLinkCard());

        // Add BrightCove
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "picker_brightcove") && UtilsOffline.isOnline(activity))
            mediaObjects.add(new BrightCoveCard());

        // Add demo
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "picker_demo") && UtilsOffline.isOnline(activity))
            mediaObjects.add(new DemoCard());

        // Update adapter
        PickerAdapter mAdapter = new PickerAdapter(mediaObjects, getContext(), this);
        // Grid order follows insertion: photo, video, burst camera, text, web link, BrightCove,
        // demo. Only the burst camera and text cards are always present.
        recyclerView.setAdapter(mAdapter);

        // Set view
        dialog.setContentView(view);

        // The content view's parent is the bottom-sheet container only after setContentView, so
        // this lookup must come after it. If that behavior is a BottomSheetBehavior, the hide
        // callback is added and the sheet is expanded.
        CoordinatorLayout.Behavior behavior =
                ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        if (behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // Expansion is reapplied on every global layout of the content, and with peek height 0 a
        // collapsed sheet shows nothing.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                FrameLayout bottomSheet =
                                        (FrameLayout) ((BottomSheetDialog) getDialog())
                                                .findViewById(R.id.design_bottom_sheet);
                                if (bottomSheet != null) {
                                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                    behavior.setPeekHeight(0);
                                }
                            }
                        });
    }

    /**
     * Dragging the sheet to the hidden state dismisses the fragment, which then runs onDismiss and
     * updateData.
     */
    private final BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View bottomSheet, int newState) {

                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {}
            };
}
