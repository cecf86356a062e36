/*
 * Base bottom-sheet dialog fragment. setupDialog inflates a shared sheet layout and lets the
 * subclass fill it through loadContent. It then hooks the sheet behavior so that hiding the sheet
 * dismisses the dialog. After each layout pass, it expands the sheet and sets the peek height to
 * the measured content height. contentView is assigned only in setupDialog, and the snackbar
 * helper reads it, so that helper does nothing before the dialog is set up.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

public abstract class ParentBottomSheetFragment extends BottomSheetDialogFragment {

    View contentView;
    PeoplbrainUserSession userSession;
    HowtoItemBottomSheetViewRecyclerAdapter adapter;
    String title = null;

    /**
     * Dismisses the fragment once the user drags the sheet to the hidden state, so the dialog does
     * not stay open behind an invisible sheet; slide progress is ignored.
     */
    protected BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            };

    /**
     * Shows a long neutral snackbar anchored on the sheet content; a call made before setupDialog
     * has inflated contentView is silently dropped.
     */
    public void displaySnackBarInnerBottomSheet(String message) {
        if (contentView != null) {
            GlobalUtils.displayNeutralSnackBar(contentView, getContext(), message, Snackbar.LENGTH_LONG);
        }
    }

    protected abstract Activity getHostActivity();

    protected abstract void loadContent();

    @Override public void onAttach(Context context) {
        super.onAttach(context);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        contentView = View.inflate(getContext(), R.layout.peoplbrain_bottom_sheet, null);
        dialog.setContentView(contentView);

        // Runs after contentView is set as the dialog content, so subclasses can look up child
        // views inside it here.
        loadContent();

        // The parent of contentView is the sheet container inside the dialog's CoordinatorLayout,
        // and its layout params carry the attached behavior.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // The callback is attached only when the behavior really is a BottomSheetBehavior; a null
        // or other behavior gets none.
        if (behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        // The measured height is only known after layout, so the sheet is configured here; the
        // listener is never removed and runs again on every layout pass.
        contentView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) getDialog()).findViewById(R.id.design_bottom_sheet);
                        if (bottomSheet != null) {
                            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                            behavior.setState(3);
                            // With the peek height equal to the full content height, the collapsed
                            // position still shows all of the content.
                            behavior.setPeekHeight(contentView.getMeasuredHeight());

                        }
                    }
                });
    }
}
