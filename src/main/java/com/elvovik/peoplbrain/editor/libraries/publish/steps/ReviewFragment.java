/*
 * Drives the review step of the publishing tabs. updatePage runs once the layout exists and may be
 * called again; it hides every panel, then shows the ones that fit the guide held by the editor
 * activity. An editable draft gets a form whose positive button calls publishReview. That method
 * refuses until each language of the guide has a non-empty revision note. It then either publishes
 * with the REVIEWED status through the inherited publish, or opens the save screen with that
 * status when the parent tab says the activity cannot be left yet.
 */
package com.elvovik.peoplbrain.editor.libraries.publish.steps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.publish.NewVersionEditorActivity;
import com.elvovik.peoplbrain.editor.libraries.publish.PublishTabFragment;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishCommentView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishLogView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishSimpleTextView;
import com.elvovik.peoplbrain.editor.libraries.publish.views.PublishWaitingProcessView;
import com.elvovik.peoplbrain.editor.libraries.save.SaveActivity;
import com.elvovik.peoplbrain.editor.libraries.share.ShareActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

/**
 * This class represent the tab of review in publishing.
 */
public class ReviewFragment extends PublishFragment{

    /**
     * Resets the layout by hiding all six panels, so that updatePage can show only those that
     * match the current state. Every lookup is null-checked, so a panel missing from the layout is
     * skipped. Nothing happens before the view exists.
     */
    private void hideAllViews(){
        final View view = getView();
        if(view!= null) {
            View revieweyShare = view.findViewById(R.id.review_share);
            if(revieweyShare != null){
                revieweyShare.setVisibility(View.GONE);
            }

            View canceled =  view.findViewById(R.id.canceled);
            if(canceled != null) {
                canceled.setVisibility(View.GONE);
            }

            // The draft form is hidden with its own setViewsVisibility(false) rather than a plain
            // visibility change, which matches how updatePage shows it with
            // setViewsVisibility(true).
            PublishCommentView editableDraft = view.findViewById(R.id.review_editable_draft);
            if(editableDraft != null) {
                editableDraft.setViewsVisibility(false);
            }

            View reviewed =  view.findViewById(R.id.review_reviewed);
            if(reviewed != null) {
                reviewed.setVisibility(View.GONE);
            }

            View notEditableNotReviewed = view.findViewById(R.id.review_not_editable_not_reviewed);
            if(notEditableNotReviewed != null) {
                notEditableNotReviewed.setVisibility(View.GONE);
            }

            View archivedOrNotPublished = view.findViewById(R.id.review_archived_or_not_published);
            if(archivedOrNotPublished != null) {
                archivedOrNotPublished.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Open the activity for the update guide
     *
     * @param currentLangShownOnEditor : The current lang on editor
     */
    private void openNewVersionEditor(final String currentLangShownOnEditor){
        // The note editor receives the guide, the server, the session, the starting language and the current
        // map of revision notes.
        final Intent intent = new Intent(getContext(), NewVersionEditorActivity.class);
        intent.putExtra("peoplbrain.translate.extra.HOWTO", getEditorActivity().getHowto());
        intent.putExtra("peoplbrain.translate.extra.SERVER", getEditorActivity().getServer());
        intent.putExtra("peoplbrain.translate.extra.SESSION", getEditorActivity().getSession());
        intent.putExtra("peoplbrain.translate.extra.SOURCE", currentLangShownOnEditor);
        intent.putExtra("peoplbrain.translate.extra.ACTIVITY.PUBLISH_LOG",getEditorActivity().getPublishLogNewVersion());
        // Started from the editor activity rather than from this fragment, so the result for
        // REQUEST_CODE_NEW_VERSION is delivered to the activity, not here.
        getEditorActivity().startActivityForResult(intent, NewVersionEditorActivity.REQUEST_CODE_NEW_VERSION);
    }

    /**
     * Submit the review.
     */
    private void publishReview(){
        // Guard order matters: the note check runs first, so a missing note is reported even while
        // offline, and connectivity is checked only after every language passes.
        if(allRevisionsFilled()) {
            if (UtilsOffline.isOnline(getEditorActivity())) {
                // When the parent publishing tab reports that the activity can be left, the review
                // is sent at once through publish, which launches the FDA screen with the REVIEWED
                // status and no message; otherwise the save screen is opened instead.
                if (getParentFragment() != null &&
                        ((PublishTabFragment) getParentFragment()).canLeaveActivity()) {
                    publish(null, HowTo.PublicationType.REVIEWED.getValue());
                } else {
                    System.out.println("EDITOR : SAVE GUIDE ACTION");
                    // The save screen receives the revision notes, the REVIEWED status, the guide
                    // and the current user. CLEAR_TOP clears any activities above an existing
                    // SaveActivity in the task, and the result returns to the editor activity
                    // under REQUEST_CODE_SAVE.
                    final Intent intent = new Intent(getContext(), SaveActivity.class);
                    intent.putExtra("save.activity.extra.new.in.this.version", getEditorActivity().getPublishLogNewVersion());
                    intent.putExtra("save.activity.extra.status", HowTo.PublicationType.REVIEWED.getValue());
                    intent.putExtra("save.activity.extra.howto", getEditorActivity().getHowto());
                    intent.putExtra("save.activity.extra.user", getEditorActivity().getCurrentUser());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getEditorActivity().startActivityForResult(intent, PeoplbrainEditorActivity.REQUEST_CODE_SAVE);
                }
            } else {
                // Only a PublishTabFragment parent can show the offline popup, so under any other
                // parent the tap offline does nothing.
                if (getParentFragment() instanceof PublishTabFragment) {
                    ((PublishTabFragment) getParentFragment()).displayOfflinePopup(getResources().getString(R.string.peoplbrain_publishing_mode_offline_message));
                }
            }
        }
    }


    /**
     * Display a revision error for the lang entered in parameter
     *
     * @param langCode : Lang code.
     */
    private void showEmptyRevisionError(final String langCode) {
        // The snackbar is anchored on the editor content view, found from the root view rather
        // than from this fragment's layout; its message names the language through the editor
        // activity's lookup of the code, and without a view nothing is shown.
        if (getView() != null && getView().getRootView() != null) {
            GlobalUtils.displayErrorSnackBarWithAction(
                    getView().getRootView().findViewById(R.id.peoplbrain_editor_content),
                    getContext(),
                    getString(R.string.picomto_error_empty_revisions_note, getEditorActivity().getLanguageName(langCode)),
                    getString(R.string.peoplbrain_editor_saved_error_snackbar_button),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The action opens the note editor directly on the language that
                            // failed, for example a missing note for "de" opens it with SOURCE set
                            // to "de".
                            openNewVersionEditor(langCode);
                        }
                    }, Snackbar.LENGTH_INDEFINITE); // indefinite duration
        }
    }


    /**
     * Return true if all revisions are filled
     */
    private boolean allRevisionsFilled(){
        // Without an editor activity nothing can be checked, so publishing is blocked rather than
        // allowed.
        if (getEditorActivity() == null) {
            return false;
        }
        // A guide with no language list passes, and so does an empty list: the loop runs zero
        // times and true is returned.
        if (getEditorActivity().getHowto() != null && getEditorActivity().getHowto().getLangs() != null) {
            for(final String langCode : getEditorActivity().getHowto().getLangs()){
                // A language fails when the notes map has no key for it, maps it to null, or maps
                // it to an empty note; null language codes are skipped. Example: langs [fr, en]
                // with notes {fr: "Fixed typo", en: ""} passes fr, fails on en, shows the error
                // for en and returns false. Only the first failing language is reported, because
                // the method returns right after showing its error.
                if(langCode != null && (!getEditorActivity().getPublishLogNewVersion().containsKey(langCode) ||
                        getEditorActivity().getPublishLogNewVersion().get(langCode) == null ||
                        (getEditorActivity().getPublishLogNewVersion().containsKey(langCode) &&
                        getEditorActivity().getPublishLogNewVersion().get(langCode) != null &&
                        getEditorActivity().getPublishLogNewVersion().get(langCode).isEmpty()))){
                    showEmptyRevisionError(langCode);
                    return false;
                }
            }
        }
        return true;
    }

    /*==================================================================================================*/
    /*========================================= ANDROID METHOD =========================================*/
    /*==================================================================================================*/

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The hosting context is cast to the editor activity, so attaching to any other activity
        // throws; the other methods read the guide, session and notes from it.
        setEditorActivity(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.peoplbrain_editor_publish_review, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page is built only once the view exists, because updatePage finds its panels through
        // getView().
        updatePage();
    }

    /**
     * Construct the view
     */
    public void updatePage(){
        // Hiding first lets the page be rebuilt after the guide changes, without panels from the
        // earlier state staying visible.
        hideAllViews();
        final HowTo currentHowTo = getEditorActivity().getHowto();
        final View view = getView();
        if (currentHowTo != null && view != null) {
            //GESTION REJET (Draft et (editable ou non editable))
            if (currentHowTo.getId() != null && currentHowTo.getCanceled() != null &&
                    currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.DRAFT.getValue())) {
                // The rejection log shows only for a saved guide that is back in DRAFT and carries
                // a canceled record. It can appear together with the draft form, because the later
                // branches do not depend on this one.
                final PublishLogView canceled = view.findViewById(R.id.canceled);
                if(canceled != null) {
                    canceled.setVisibility(View.VISIBLE);
                    if(currentHowTo.getCanceled() != null){
                        canceled.setPublishLogInformations(currentHowTo.getCanceled(),getResources().getString(R.string.peoplbrain_review_canceled), getEditorActivity().getCurrentLang());
                    }
                }
            }
            //LORSQUE LE TUTO EST EDITABLE => BOUTON POUR PARTAGER LE TUTO
            if(currentHowTo.getId() != null && currentHowTo.getId() > 0 && currentHowTo.getEditable() != null && currentHowTo.getEditable()){
                // Sharing needs a guide with an id above zero that the user may edit, so a guide
                // whose id is null or 0 gets no share button.
                final View shareView = view.findViewById(R.id.review_share);
                if(shareView != null) {
                    shareView.setVisibility(View.VISIBLE);
                    final Button shareBtn = shareView.findViewById(R.id.button);
                    if (shareBtn != null) {
                        shareBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sharing starts only while online and attached to an activity;
                                // otherwise a PublishTabFragment parent shows the sharing offline
                                // message.
                                if (UtilsOffline.isOnline(getEditorActivity()) && getActivity() != null) {
                                    final Intent intent = new Intent(getContext(), ShareActivity.class);
                                    // The share screen gets the author id, the guide id and the
                                    // session, plus FROM_EDITOR set to true; the result returns to
                                    // the hosting activity under REQUEST_CODE_SHARE.
                                    intent.putExtra("peoplbrain.share.extra_AUTHOR_ID", getEditorActivity().getHowto().getUser().getId());
                                    intent.putExtra("peoplbrain.share.extra.ID_GUIDE", getEditorActivity().getHowto().getId());
                                    intent.putExtra("peoplbrain.share.extra.SESSION_ID", getEditorActivity().getSession());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("peoplbrain.share.extra_FROM_EDITOR", true);
                                    getActivity().startActivityForResult(intent, PeoplbrainEditorActivity.REQUEST_CODE_SHARE);
                                } else if (getParentFragment() instanceof PublishTabFragment) {
                                    ((PublishTabFragment) getParentFragment()).displayOfflinePopup(getResources().getString(R.string.peoplbrain_sharing_mode_offline_message));
                                }
                            }
                        });
                    }
                }
            }
            //TUTO EDITABLE EN BROUILLON
            if(currentHowTo.getEditable() != null && currentHowTo.getEditable() &&
                    currentHowTo.getPublicationStatus() != null &&
                    currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.DRAFT.getValue())){
                final PublishCommentView editable = view.findViewById(R.id.review_editable_draft);
                if(editable != null) {
                    final Button toNewVersionBtn = view.findViewById(R.id.new_version_editor);
                    if(toNewVersionBtn!= null){
                        // The note button shows the note already stored for the current language
                        // when the map has that key, and the generic label otherwise. For example,
                        // notes {fr: "Fixed typo"} with current language fr label it "Fixed typo",
                        // while current language en falls back to the resource string.
                        final String textButton = (getEditorActivity() != null &&
                                getEditorActivity().getPublishLogNewVersion() != null &&
                                getEditorActivity().getPublishLogNewVersion().containsKey(getEditorActivity().getCurrentLang()) ?
                                getEditorActivity().getPublishLogNewVersion().get(getEditorActivity().getCurrentLang()) :
                                getString(R.string.picomto_completed_this_new_version));
                        toNewVersionBtn.setText(textButton);
                        toNewVersionBtn.setOnClickListener(new View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   if(getActivity() != null){
                                                                       // The note editor opens on the language currently
                                                                       // shown in the editor.
                                                                       openNewVersionEditor(getEditorActivity().getCurrentLang());
                                                                   }
                                                               }
                                                           });
                    }
                    // Only the positive button acts, by running publishReview, which checks notes
                    // and connectivity before anything is sent; the negative callback is empty.
                    editable.setOnEventListener(new PublishCommentView.CallbacksButtonsListener() {
                        @Override
                        public void clickOnNegativeButton() {
                        }
                        @Override
                        public void clickOnPositiveButton() {
                            publishReview();
                        }
                    });
                }
                // The asterisk after the title goes with the rule, enforced in allRevisionsFilled,
                // that every language needs a note. Null is passed for the negative description
                // and button text, so only a positive action is configured.
                editable.setInformations(
                        getString(R.string.picomto_new_in_this_version) + " *",
                        getString(R.string.peoplbrain_review_positive_description),
                        getString(R.string.peoplbrain_review_positive_text_button), null, null);
                editable.setTags(getString(R.string.tag_publish_review_positive), null);
                editable.setViewsVisibility(true);
            } else if(currentHowTo.getReviewed() != null){
                // The guide is not an editable draft but has a reviewed record, so the review log
                // is filled from that record in the current language.
                final PublishLogView publishedView = view.findViewById(R.id.review_reviewed);
                if(publishedView != null) {
                    publishedView.setVisibility(View.VISIBLE);
                    if(currentHowTo.getReviewed() != null){
                        publishedView.setPublishLogInformations(currentHowTo.getReviewed(),getResources().getString(R.string.peoplbrain_review_reviewed), getEditorActivity().getCurrentLang());
                    }
                }
                //GESTION REJET(Reviewed or Editable)
            } else if(currentHowTo.getEditable() != null && (currentHowTo.getEditable() == null || currentHowTo.getEditable())||
                    currentHowTo.getReviewed() != null){
                // Reached only when the guide is editable, is not a draft and has no reviewed
                // record. Because && binds tighter than ||, an ARCHIVED guide always gets the
                // waiting panel, while a PUBLISHED one gets it only without a validated record.
                // Any other status shows nothing beyond the earlier panels.
                if((currentHowTo.getPublicationStatus() != null && currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.ARCHIVED.getValue())) ||
                        (currentHowTo.getPublicationStatus() != null && currentHowTo.getPublicationStatus().equals(HowTo.PublicationType.PUBLISHED.getValue())) && currentHowTo.getValidated() == null){
                    final PublishWaitingProcessView textView = view.findViewById(R.id.review_archived_or_not_published);
                    if(textView != null){
                        textView.setVisibility(View.VISIBLE);
                        textView.setTexts(getString(R.string.peoplbrain_review_waiting_edit_title), getString(R.string.peoplbrain_review_waiting_edit_text));
                    }
                }
            } else {
                // Remaining case: the guide is not editable (false or null) and has no reviewed
                // record, so only the no-permission text is shown.
                final PublishSimpleTextView textView = view.findViewById(R.id.review_not_editable_not_reviewed);
                if(textView != null){
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.peoplbrain_review_no_permission));
                }
            }
        }
    }
}
