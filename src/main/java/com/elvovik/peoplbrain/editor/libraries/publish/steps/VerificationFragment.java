/*
 * Shows the verification step of publishing a howto and lets the user act on it. When the view is
 * created, updatePage hides all four status panels and then, with an if/else-if chain over the
 * howto's verifiable flag, publication status, verified log and reviewed log, reveals at most one
 * of them. Buttons in the shown panel call publishOrShowOffline with a target status, VERIFIED or
 * DRAFT. That method publishes when the device is online and otherwise asks the parent
 * PublishTabFragment to show an offline popup.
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
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishLogView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishWaitingProcessCancelableView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishWaitingProcessView;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;

public class VerificationFragment extends PublishFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The editor activity must be stored here because updatePage, run from onViewCreated,
        // reads the howto and the current language from it.
        setEditorActivity(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.peoplbrain_editor_publish_verification, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the view exists, because updatePage finds every panel through getView();
        // with a null view it would skip them all.
        updatePage();
    }

    /*********************** Methods ***********************/

    /**
     * Cette méthode cache tous les composants de statut de la vérification
     */
    private void hideStatusViews() {

        // Resets all four panels so updatePage can reveal one cleanly. The verifiable panel is
        // hidden through setViewsVisibility so its button layouts and message field go too, and
        // any panel whose id is missing is skipped.
        View root = getView();
        if (root != null) {
            PublishCommentView verification_verifiable = root.findViewById(R.id.verification_verifiable);
            if (verification_verifiable != null)
                verification_verifiable.setViewsVisibility(false);

            View verification_verified = root.findViewById(R.id.verification_verified);
            if (verification_verified != null)
                verification_verified.setVisibility(View.GONE);

            View verification_no_right_no_reviewed = root.findViewById(R.id.verification_no_right_no_reviewed);
            if (verification_no_right_no_reviewed != null)
                verification_no_right_no_reviewed.setVisibility(View.GONE);

            View verification_reviewed_not_verified_not_editable = root.findViewById(R.id.verification_reviewed_not_verified_not_editable);
            if (verification_reviewed_not_verified_not_editable != null)
                verification_reviewed_not_verified_not_editable.setVisibility(View.GONE);
        }
    }

    /**
     * Publier le howto avec le statut donné si l'appareil est en ligne,
     * sinon afficher le popup hors ligne
     */
    private void publishOrShowOffline(String comment, String publicationStatus) {
        // Does nothing when no editor activity is set. Connectivity is checked at click time
        // rather than when the panel was built. When offline with no parent fragment nothing
        // happens either, and the parent is cast to PublishTabFragment.
        if (getEditorActivity() != null) {
            if (UtilsOffline.isOnline(getEditorActivity())) {
                publish(comment, publicationStatus);
            } else if (getParentFragment() != null) {
                ((PublishTabFragment) getParentFragment())
                        .displayOfflinePopup(getResources()
                        .getString(R.string.peoplbrain_publishing_mode_offline_message));
            }
        }
    }

    //Mettre à jour l'état de la vue
    public void updatePage() {
        // updatePage is public and can run again. Hiding first keeps a panel from an earlier state
        // from staying visible beside the new one.
        hideStatusViews();

        final HowTo howto = getEditorActivity().getHowto();
        final View root = getView();
        if (howto != null && root != null) {

            // The branches are tested in order and only the first match is shown. For example,
            // verifiable true with status REVIEWED shows the verification form even when a
            // verified log exists, because this test comes before the verified check.
            if (howto.getVerifiable() != null && howto.getVerifiable() && howto.getPublicationStatus().equals(HowTo.PublicationType.REVIEWED.getValue())) {//DANS LE CAS D'UN HOWTO VERIFIABLE
                //VUE POUR LA VERIFICATION
                final PublishCommentView verifiable = root.findViewById(R.id.verification_verifiable);
                if (verifiable != null) {
                    final EditText messageView = verifiable.findViewById(R.id.message_publication);
                    if (messageView != null) {
                        messageView.setTag(getString(R.string.tag_publish_verification_add_comment));
                        // Both callbacks read the message field only when clicked, so the comment
                        // sent is whatever was typed at that moment. The positive button publishes
                        // as VERIFIED and the negative one sends the howto back to DRAFT.
                        verifiable.setOnEventListener(new PublishCommentView.CallbacksButtonsListener() {
                            @Override
                            public void clickOnPositiveButton() {//Bouton VERIFIER
                                publishOrShowOffline(messageView.getText().toString(), HowTo.PublicationType.VERIFIED.getValue());
                            }

                            @Override
                            public void clickOnNegativeButton() {//Bouton EDITER
                                publishOrShowOffline(messageView.getText().toString(), HowTo.PublicationType.DRAFT.getValue());
                            }
                        });
                    }

                    // setInformations also empties the message field, so each updatePage call
                    // discards a comment that was typed but not sent.
                    verifiable.setInformations(
                            getString(R.string.peoplbrain_verification_howto_title),
                            getString(R.string.peoplbrain_verification_positive_description),
                            getString(R.string.peoplbrain_verification_positive_text_button),
                            getString(R.string.peoplbrain_verification_negative_description),
                            getString(R.string.peoplbrain_verification_negative_text_button)
                    );
                    // Needed because hideStatusViews set this panel, its button layouts and its
                    // message field to GONE.
                    verifiable.setViewsVisibility(true);
                    verifiable.setTags(
                            getString(R.string.tag_publish_verification_positive),
                            getString(R.string.tag_publish_verification_negative)
                    );

                }
            } else if (howto.getVerified() != null) {//DANS LE CAS D'UN HOWTO DEJA VERIFIE
                // Reached when the first test fails and a verified log exists; the log and current
                // language are handed to PublishLogView, which passes them on to its CommentView.
                final PublishLogView verified = (PublishLogView) root.findViewById(R.id.verification_verified);

                if (verified != null) {
                    verified.setVisibility(View.VISIBLE);

                    if (howto.getVerified() != null)
                        verified.setPublishLogInformations(
                                howto.getVerified(),
                                getResources().getString(R.string.peoplbrain_verification_verified),
                                getEditorActivity().getCurrentLang()
                        );
                }
            } else if (((howto.getReviewed() == null || howto.getVerifiable() == null) || (howto.getVerifiable() != null && howto.getVerifiable())) && howto.getReviewed() == null) {//DANS LE CAS D'UN HOWTO NON RELU
                // The condition ends by requiring the reviewed log to be null, so it holds exactly
                // when no reviewed log exists (no verified log either, since the previous branch
                // failed). The verifiable flag does not change the outcome.
                final PublishWaitingProcessView no_right_no_reviewed = root.findViewById(R.id.verification_no_right_no_reviewed);

                if (no_right_no_reviewed != null) {
                    no_right_no_reviewed.setVisibility(View.VISIBLE);
                    no_right_no_reviewed.setTexts(
                            getString(R.string.peoplbrain_verification_waiting_edit_title),
                            getString(R.string.peoplbrain_verification_waiting_edit_text)
                    );
                }
            } else if (((howto.getVerifiable() == null || (howto.getVerifiable() != null && !howto.getVerifiable())) && howto.getVerified() == null) && howto.getReviewed() != null) {//HOWTO RELU, EN ATTENTE DE VERIFICATION
                // Reached with a reviewed log, no verified log and a verifiable flag that is null
                // or false. A verifiable howto with a reviewed log but a status other than
                // REVIEWED matches no branch, so every panel stays hidden.
                final PublishWaitingProcessCancelableView reviewed_not_verified_not_editable = getView().findViewById(R.id.verification_reviewed_not_verified_not_editable);
                if (reviewed_not_verified_not_editable != null) {
                    reviewed_not_verified_not_editable.setTexts(
                            getResources().getString(R.string.peoplbrain_verification_waiting_verification_title),
                            getResources().getString(R.string.peoplbrain_verification_waiting_verification_text),
                            getResources().getString(R.string.peoplbrain_verification_waiting_verification_text_button),
                            getResources().getString(R.string.peoplbrain_verification_waiting_verification_button)
                    );
                    reviewed_not_verified_not_editable.setOnEventListener(new PublishWaitingProcessCancelableView.CancelableButtonListener() {
                        @Override
                        public void clickOnCancel() {//ANNULER LA VERIFICATION=ANNULER LA REEDITION
                            //Republier le howto comme un Draft
                            publishOrShowOffline("", HowTo.PublicationType.DRAFT.getValue());
                        }
                    });
                    reviewed_not_verified_not_editable.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
