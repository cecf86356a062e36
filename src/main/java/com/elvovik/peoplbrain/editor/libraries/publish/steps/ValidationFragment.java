/*
 * Drives the validation step of the publishing tabs. updatePage runs when the layout is created
 * and may be called again; it hides every panel and shows those matching the guide's publishable
 * flag, publication status, and verified, validated and training records. A verified guide that
 * the user may publish gets a comment form whose buttons send it back to DRAFT or forward to
 * TRAINING or PUBLISHED. The training and waiting panels offer a cancel that reverts to DRAFT.
 * Every submission goes through submitPublication, which checks connectivity before calling the
 * inherited publish.
 */
package com.elvovik.peoplbrain.editor.libraries.publish.steps;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.publish.PublishTabFragment;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishCommentView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishLogCancelableView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishLogView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishSimpleTextView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishWaitingProcessCancelableView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishWaitingProcessView;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

/**
 * This class represent the tab of validation in publishing.
 */
public class ValidationFragment extends PublishFragment {

    /**
     * Hides all six panels, so that updatePage can show only those matching the current state; a
     * missing view or missing panel is skipped.
     */
    private void hideAllViews(){
        final View view = getView();
        if(view!= null) {
            PublishCommentView publishable = view.findViewById(R.id.validation_publishable);
            if(publishable != null){
                publishable.setViewsVisibility(false);
            }
            View published =  view.findViewById(R.id.validation_published);
            if(published != null){
                published.setVisibility(View.GONE);
            }
            View noRightNoVerified =  view.findViewById(R.id.validation_no_right_no_verified);
            if(noRightNoVerified != null){
                noRightNoVerified.setVisibility(View.GONE);
            }
            View verifiedNotPublishable =  view.findViewById(R.id.validation_verified_not_publishable);
            if(verifiedNotPublishable != null){
                verifiedNotPublishable.setVisibility(View.GONE);
            }
            View publishedNewRevision =  view.findViewById(R.id.validation_published_new_revision);
            if (publishedNewRevision != null) {
                publishedNewRevision.setVisibility(View.GONE);
            }
            View trainingCancelable = view.findViewById(R.id.validation_training_cancelable);
            if (trainingCancelable != null) {
                trainingCancelable.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Submit the modification by the status
     * @param publicationMessage : Message about the publication.
     * @param publicationStatus : Publication status.
     */
    private void submitPublication(final String publicationMessage, final String publicationStatus){
        // Without an editor activity the call does nothing. Online, the message and status go to
        // publish, which launches the FDA screen with both as extras; offline, the parent tab
        // shows the offline popup and nothing is sent.
        if(getEditorActivity() != null) {
            if (UtilsOffline.isOnline(getEditorActivity())) {
                publish(publicationMessage, publicationStatus);
            } else {
                if (getParentFragment() != null) {
                    ((PublishTabFragment) getParentFragment()).displayOfflinePopup(getResources().getString(R.string.peoplbrain_publishing_mode_offline_message));
                }
            }
        }
    }

    /*==================================================================================================*/
    /*========================================= ANDROID METHOD =========================================*/
    /*==================================================================================================*/

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast ties this fragment to a PeoplbrainEditorActivity host, from which updatePage
        // and submitPublication read the guide, server and language.
        setEditorActivity(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.peoplbrain_editor_publish_validation, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once the view exists, because updatePage finds its panels through getView().
        updatePage();
    }

    /**
     * Contruct the view
     */
    public void updatePage(){
        // Hiding first lets the page be rebuilt after the guide changes, without panels from the
        // earlier state staying visible.
        hideAllViews();
        final HowTo currentHowTo = getEditorActivity().getHowto();
        final View view = getView();
        if (currentHowTo != null && view != null) {
            //GESTION AVEC PUBLISHABLE (Negatif & Positif)
            if(currentHowTo.getPublishable() != null && currentHowTo.getPublishable() &&
                    currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.VERIFIED.getValue())){
                // A publishable guide in VERIFIED status gets the comment form. The comment field
                // is tagged and shown, and its text is read when a button is tapped, not when the
                // form is built.
                final PublishCommentView publishable = view.findViewById(R.id.validation_publishable);
                if(publishable != null) {
                    final EditText commentText = publishable.findViewById(R.id.message_publication);
                    if(commentText != null){
                        commentText.setTag(getString(R.string.tag_publish_validation_add_comment));
                        commentText.setVisibility(View.VISIBLE);
                        // Listeners are attached only when the comment field exists, since both
                        // callbacks read it; without the field, the form is still shown but its
                        // buttons have no action.
                        publishable.setOnEventListener(new PublishCommentView.CallbacksButtonsListener() {
                            @Override
                            public void clickOnNegativeButton() {
                                // The negative action sends the guide back to DRAFT, with the
                                // typed comment as its message.
                                submitPublication(commentText.getText().toString(),
                                        HowTo.PublicationType.DRAFT.getValue());
                            }
                            @Override
                            public void clickOnPositiveButton() {
                                // The positive action moves the guide to TRAINING when the server
                                // has training enabled, and straight to PUBLISHED otherwise.
                                if(GlobalUtils.isTrainingActivated(getEditorActivity().getServer())) {
                                    submitPublication(commentText.getText().toString(),
                                            HowTo.PublicationType.TRAINING.getValue());
                                } else {
                                    submitPublication(commentText.getText().toString(),
                                            HowTo.PublicationType.PUBLISHED.getValue());
                                }
                            }
                        });
                    }
                    publishable.setViewsVisibility(true);
                    // Both descriptions and both button labels are set, because this form offers
                    // two actions.
                    publishable.setInformations(
                            getString(R.string.peoplbrain_validation_howto_title),
                            getString(R.string.peoplbrain_validation_positive_description),
                            getString(R.string.peoplbrain_validation_positive_text_button),
                            getString(R.string.peoplbrain_validation_negative_description),
                            getString(R.string.peoplbrain_validation_negative_text_button));
                    publishable.setTags(getString(R.string.tag_publish_validation_positive), getString(R.string.tag_publish_validation_negative));
                }
                //GESTION DEJA PUBLIE
            } else if(currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.PUBLISHED.getValue())){
                // Already published: the validation log is filled from the validated record when
                // there is one, and the new-revision text panel is shown as well, so this state
                // uses two panels.
                final PublishLogView publishedView = view.findViewById(R.id.validation_published);
                if(publishedView != null) {
                    publishedView.setVisibility(View.VISIBLE);
                    if(currentHowTo.getValidated() != null){
                        publishedView.setPublishLogInformations(currentHowTo.getValidated(),getResources().getString(R.string.peoplbrain_validation_verified), getEditorActivity().getCurrentLang());
                    }
                }
                final PublishSimpleTextView simplePublishedNewRevision =  view.findViewById(R.id.validation_published_new_revision);
                if (simplePublishedNewRevision != null) {
                    simplePublishedNewRevision.setVisibility(View.VISIBLE);
                    simplePublishedNewRevision.setText(getResources().getString(R.string.peoplbrain_validation_edit_for_new_revision));
                }
                //GESTION NON VERIFIE
            } else if(currentHowTo.getVerified() == null &&
                    !currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.VERIFIED.getValue())){
                // No verified record and a status other than VERIFIED: only the waiting-for-edit
                // panel is shown.
                final PublishWaitingProcessView noRightNoVerifiedv = view.findViewById(R.id.validation_no_right_no_verified);
                if(noRightNoVerifiedv != null){
                    noRightNoVerifiedv.setVisibility(View.VISIBLE);
                    noRightNoVerifiedv.setTexts( getString(R.string.peoplbrain_validation_waiting_edit_title), getString(R.string.peoplbrain_validation_waiting_edit_text));
                }
                //GESTION TRAINING ANNULABLE
            } else if(currentHowTo.getPublishable() != null && (currentHowTo.getPublishable() == null || currentHowTo.getPublishable()) ||
                    currentHowTo.getVerified() == null || currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.PUBLISHED.getValue())){
                // Reached when the guide is publishable, or has no verified record (which here
                // implies VERIFIED status); the PUBLISHED test can no longer be true. The training
                // panel appears only for TRAINING status with a training record, so any other
                // status in this branch leaves the page empty.
                if(currentHowTo.getTraining() != null && currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue())) {
                    final PublishLogCancelableView trainingCancelable = view.findViewById(R.id.validation_training_cancelable);
                    if (trainingCancelable != null) {
                        trainingCancelable.setVisibility(View.VISIBLE);
                        trainingCancelable.setTexts(
                                getString(R.string.peoplbrain_validation_training_confirmed_title),
                                currentHowTo.getTraining(),
                                getString(R.string.peoplbrain_validation_training_confirmed_text_button),
                                getString(R.string.peoplbrain_validation_training_confirmed_button),
                                getEditorActivity().getCurrentLang());
                        // Cancelling training reverts the guide to DRAFT with an empty message,
                        // through the same connectivity check as every other submission.
                        trainingCancelable.setOnEventListener(new PublishLogCancelableView.CancelableButtonListener() {
                            @Override
                            public void clickOnCancel() {
                                submitPublication("", HowTo.PublicationType.DRAFT.getValue());
                            }
                        });
                    }
                }
            } else {
                // Remaining case: a guide that is not publishable but has a verified record.
                // Example: publishable false, verified set and status VERIFIED fails the first
                // test on publishable, the second on status, the third on verified and every term
                // of the fourth, so it lands here and shows the waiting-for-validation panel.
                final PublishWaitingProcessCancelableView noPublishableVerified = view.findViewById(R.id.validation_verified_not_publishable);
                if(noPublishableVerified != null){
                    noPublishableVerified.setVisibility(View.VISIBLE);
                    noPublishableVerified.setTexts(
                            getResources().getString(R.string.peoplbrain_validation_waiting_validation_title),
                            getResources().getString(R.string.peoplbrain_validation_waiting_validation_text),
                            getResources().getString(R.string.peoplbrain_validation_waiting_validation_text_button),
                            getResources().getString(R.string.peoplbrain_validation_waiting_validation_button));
                    noPublishableVerified.setOnEventListener(new PublishWaitingProcessCancelableView.CancelableButtonListener() {
                        @Override
                        public void clickOnCancel() {
                            // This cancel also reverts the guide to DRAFT with an empty message.
                            submitPublication("", HowTo.PublicationType.DRAFT.getValue());
                        }
                    });
                }
            }
        }
    }
}
