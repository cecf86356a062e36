/*
 * Binds the validate and edit buttons at the foot of a form page, scaling their text, padding and
 * height by the ratio passed to bindView and wiring clicks back to the player view. A validate
 * click takes the form page out of edit mode and checks completion through the player. It then
 * starts a secondary password screen for a result, notifies the event listeners and advances, or
 * asks the current page fragment to flag required fields. A warning text is shown when the page or
 * this element's preview form reports an error, and a delayed handler task fades it out.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.FormPageView;
import com.elvovik.peoplbrain.player.libraries.user.SecondaryPassword;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.List;

public class ValidateButtonViewholder extends DatacaptureViewholder {

    /**
     * Handler bound to the creating thread's looper; it queues hideWarningTask so the hide runs
     * later on that same thread.
     */
    private Handler hideHandler = new Handler();
    /**
     * Posted 3000 ms after the warning is shown; it calls displayWarningMessage(false), which
     * cancels pending posts and fades the text out.
     */
    private Runnable hideWarningTask = new Runnable() {
        @Override
        public void run() {
            try {
                displayWarningMessage(false);
            } catch (Exception e) {

            }
        }
    };


    public ValidateButtonViewholder(View v) {
        super(v);
    }

    @Override
    public void bindView(final PageElement pageElement,
                         final PeoplbrainPlayerView peoplbrainPlayerView,
                         float ratio,
                         String resolution,
                         final Page page) {
        // Bound state goes into the base class first because the click handlers and
        // displayWarningMessage read it back through the getters, not through these parameters.
        setPageElement(pageElement);
        setPeoplbrainPlayerView(peoplbrainPlayerView);
        setRatio(ratio);
        setResolution(resolution);
        setPage(page);
        setPreviewForm(extractPreviewForm(pageElement));

        final Button button = itemView.findViewById(R.id.button);
        final TextView buttonValidateText = itemView.findViewById(R.id.button_validate_text);
        final TextView warningText = itemView.findViewById(R.id.warning_text);
        final Button editButton = itemView.findViewById(R.id.button_edit_form);
        // Each side is 8 units times ratio, truncated to int: with ratio 1.5 every side gets 12
        // px.
        itemView.setPadding(
                (int) (8f * ratio),
                (int) (8f * ratio),
                (int) (8f * ratio),
                (int) (8f * ratio)
        );
        // The cast assumes the parent supplies margin-capable params; they can be null before the
        // view is attached, and then the bottom margin is skipped.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(0, 0, 0, (int) (8f * ratio));
        }

        if (buttonValidateText != null) {
            // Size in px is the integer resource read as a percentage, times ratio, times 11.94: a
            // resource of 100 with ratio 2 gives 23.88 px.
            buttonValidateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_button) / 100f * ratio * 11.94f);
        }

        if (warningText != null) {
            // The warning text is visible only when the player says this form page must be
            // disabled; otherwise GONE, so it takes no space.
            if (peoplbrainPlayerView.formPageMustBeDisable(page)) {
                warningText.setVisibility(View.VISIBLE);
                warningText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_button) / 100f * ratio * 11.94f);
            } else {
                warningText.setVisibility(View.GONE);
            }
        }

        if (button != null) {
            styleButton(button, ratio);
            // Once the page is answered the button gets no listener and is drawn at half opacity,
            // so clicking it does nothing.
            button.setOnClickListener(isPageAnswered(page) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleValidateClick(view, page);
                }
            });
            button.setAlpha(isPageAnswered(page) ? .5f : 1f);
            // On a disabled form page the label becomes a stop label on the last page and a
            // next-step label elsewhere, since validating then only moves on.
            if (peoplbrainPlayerView.formPageMustBeDisable(page)) {
                button.setText(peoplbrainPlayerView.isLastPage() ? R.string.picomto_stop : R.string.picomto_next_step);
            }
            // The content description is cleared in the else branch so a recycled holder does not
            // keep the not-editable string from an earlier bind.
            if (isPageNotEditable(page)) {
                button.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
            } else {
                button.setContentDescription(null);
            }
        }
        if (editButton != null) {
            styleButton(editButton, ratio);
            // The edit button is shown and listens only while the page is not editable; a click
            // starts the edit-answer password request.
            editButton.setOnClickListener(isPageNotEditable(page) ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestSecondaryPassword(page);
                }
            } : null);
            editButton.setVisibility(isPageNotEditable(page) ? View.VISIBLE : View.GONE);
        }
        // Raised when any "form" element on the page or this element's own preview form reports an
        // error; manageRequireState ignores false, so a clean bind leaves an earlier warning to
        // its timer.
        manageRequireState(
                hasFormError(page) ||
                        (getPreviewForm() != null && Boolean.TRUE.equals(getPreviewForm().getHasError()))
        );
    }

    /**
     * Does nothing when no player view is bound; every branch below reads it again through the
     * getter.
     */
    private void handleValidateClick(View view, Page page) {
        if (getPeoplbrainPlayerView() != null) {
            FormPageView formPageView = findFormPageView(page);
            // The form page view is refreshed with no element in edit before completion is
            // checked.
            if (formPageView != null) {
                formPageView.setCurrentEditedPageElement(null);
                formPageView.updateAllViews();
            }
            if (isFormPageCompleted()) {
                if (!getPeoplbrainPlayerView().formPageMustBeDisable(page)) {
                    final boolean requirePass = page.getRequirePass() != null &&
                            page.getRequirePass();
                    // This branch neither notifies listeners nor advances; it only starts
                    // SecondaryPassword for a result with the validate-form request code, casting
                    // the player's context to Activity.
                    if (requirePass) {
                        Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), SecondaryPassword.class);
                        intent.putExtra("ENABLE_FDA_SECONDARY_PASSWORD",
                                GlobalUtils.isFdaSecondaryPasswordActivated(itemView.getContext()));
                        intent.putExtra("ENABLE_FDA_REASON", false);
                        ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent, SecondaryPassword.REQUEST_CODE_SECONDARY_PASSWORD_VALIDATE_FORM);
                    } else {
                        // Each listener receives the pager's current page; a listener is skipped
                        // when there is no pager.
                        List<PeoplbrainPlayerEventListener> peoplbrainPlayerEventListeners = getPeoplbrainPlayerView().getEventListener();
                        if (peoplbrainPlayerEventListeners != null) {
                            for (PeoplbrainPlayerEventListener peoplbrainPlayerEventListener : peoplbrainPlayerEventListeners) {
                                if (getPeoplbrainPlayerView().getPeoplbrainViewPager() != null) {
                                    peoplbrainPlayerEventListener.onForm(getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPage());
                                }
                            }
                        } else {
                            System.err.println("PLAYER - Click, but listener undefined");
                        }
                        if (getPreviewForm() != null) {
                            getPreviewForm().setHasError(false);
                        }
                        // The finished flag is set before next() is called, and only when the
                        // player reports this page as the end page.
                        if (getPeoplbrainPlayerView().isEndPage(page)) {
                            getPeoplbrainPlayerView().setFinished(true);
                        }
                        getPeoplbrainPlayerView().next();
                        // After advancing, the clicked view loses its listener and dims, and the
                        // validate text is hidden, matching the answered state that bindView sets.
                        view.setOnClickListener(null);
                        view.setAlpha(.5f);
                        if (itemView.findViewById(R.id.button_validate_text) != null) {
                            itemView.findViewById(R.id.button_validate_text).setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Completed but disabled page: the error flag is cleared and the player
                    // advances without password or listener calls.
                    if (getPreviewForm() != null) {
                        getPreviewForm().setHasError(false);
                    }
                    if (getPeoplbrainPlayerView().isEndPage(page)) {
                        getPeoplbrainPlayerView().setFinished(true);
                    }
                    getPeoplbrainPlayerView().next();
                }
            } else {
                if (!getPeoplbrainPlayerView().formPageMustBeDisable(page)) {
                    // Incomplete and enabled: the fragment at the pager's current index is asked
                    // to mark its required fields, and the page does not advance.
                    if (getPeoplbrainPlayerView().getPageFragment(getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPageIndex()) != null) {
                        getPeoplbrainPlayerView().getPageFragment(getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPageIndex()).onPageRequired();
                    }
                } else {
                    // Incomplete but disabled: the page is left exactly as in the completed
                    // disabled case, so a disabled form never blocks navigation.
                    if (getPreviewForm() != null) {
                        getPreviewForm().setHasError(false);
                    }
                    if (getPeoplbrainPlayerView().isEndPage(page)) {
                        getPeoplbrainPlayerView().setFinished(true);
                    }
                    getPeoplbrainPlayerView().next();
                }
            }
        }
    }

    /**
     * Uses the same font formula as bindView, padding of 12 by 8 units times ratio, and a height
     * of the resource times ratio: 40 at ratio 1.5 gives 60 px. The cast assumes a
     * ConstraintLayout parent.
     */
    private void styleButton(Button button, float ratio) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_button) / 100f * ratio * 11.94f);
        int hPadding = (int) (12f * ratio);
        int vPadding = (int) (8f * ratio);
        button.setPadding(hPadding, vPadding, hPadding, vPadding);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
        params.height = (int) (itemView.getResources().getInteger(R.integer.picomto_size_button_height) * ratio);
    }

    /**
     * True shows the text and schedules its hide in 3000 ms; false cancels pending hides and fades
     * the text out over 400 ms.
     */
    public void displayWarningMessage(boolean display) {
        TextView buttonValidateText = itemView.findViewById(R.id.button_validate_text);

        if (display) {
            if (buttonValidateText != null) {
                buttonValidateText.setVisibility(View.VISIBLE);
            }

            // Lancer le timer pour masquer le message après 3 secondes
            if (hideHandler != null && hideWarningTask != null) {
                hideHandler.postDelayed(hideWarningTask, 3000);
            }

            // With the flag cleared, a later bindView no longer raises the warning from this
            // preview form, only from other errors on the page.
            if (getPreviewForm() != null) {
                getPreviewForm().setHasError(false);
            }

        } else {
            // Annuler tout post en cours
            if (hideHandler != null) {
                // Passing null removes every pending post on this handler, including hide tasks
                // queued by earlier calls.
                hideHandler.removeCallbacksAndMessages(null);
            }

            // Alpha is reset to 1 on both end and cancel, so the next show starts fully opaque
            // even if the fade was interrupted.
            if (buttonValidateText != null) {
                // Animation en fondu
                buttonValidateText.animate()
                        .alpha(0f)
                        .setDuration(400)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                buttonValidateText.setAlpha(1f); // Réinitialise l'alpha
                                buttonValidateText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                buttonValidateText.setAlpha(1f); // Réinitialise l'alpha
                                buttonValidateText.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
            }
        }
    }

    /**
     * Unlike the validate path, this password request carries no extras.
     */
    private void requestSecondaryPassword(Page page) {
        if (getPeoplbrainPlayerView() != null) {
            Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), SecondaryPassword.class);
            ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent, SecondaryPassword.REQUEST_CODE_SECONDARY_PASSWORD_EDIT_ANSWER);
        }
    }

    /**
     * Returns the fragment's root view only when it is a FormPageView; null when no fragment
     * matches the page or its view is of another type.
     */
    private FormPageView findFormPageView(Page page) {
        PageFragment f = getPeoplbrainPlayerView().getPageFragmentByPage(page);
        if (f != null && f.getView() instanceof FormPageView) {
            return (FormPageView) f.getView();
        }
        return null;
    }

    /**
     * True at the first element typed "form" whose preview reports TRUE for hasError; a null page
     * gives false. The cast assumes "form" elements carry a PreviewForm preview.
     */
    private boolean hasFormError(Page page) {
        if (page != null) {
            for (PageElement pageElement : page.getElements()) {
                if (pageElement.getType() != null &&
                        pageElement.getType().equals("form")) {
                    PreviewForm previewForm = (PreviewForm) pageElement.getPreview();
                    if (previewForm != null &&
                            previewForm.getHasError() != null &&
                            previewForm.getHasError()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void manageRequireState(Boolean require) {
        if (require) {
            displayWarningMessage(true);
        }
    }

    /**
     * False when no player view is bound; otherwise delegates to the player with the argument
     * true.
     */
    private boolean isFormPageCompleted() {
        return getPeoplbrainPlayerView() != null &&
                getPeoplbrainPlayerView().formsPageIsCompleted(true);
    }

    @Override
    public boolean isAnswered() {
        return false;
    }
}
