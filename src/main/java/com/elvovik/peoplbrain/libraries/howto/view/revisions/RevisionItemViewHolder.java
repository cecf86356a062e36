/*
 * Binds one PublishLog as a collapsible revision row. The row has a clickable title with the
 * revision number and an arrow icon, plus a section showing who reviewed, verified and validated
 * the revision and when, and the new-in-this-version text. updateView fills every view on bind,
 * and clicks on the title or icon reach onClick, which flips the expanded state and records it by
 * log id in the adapter's shared expandedLogs list. Because holders are recycled, updateView reads
 * that list back so each row reopens as the user left it, and it blanks any field the log lacks so
 * a previous log's values do not remain.
 */
package com.elvovik.peoplbrain.libraries.howto.view.revisions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.PublishLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RevisionItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RevisionsRecyclerAdapter adapter;
    private ImageView icon;
    /**
     * A holder-local copy of the state; the adapter's expandedLogs list overwrites it on every
     * bind.
     */
    private boolean expanded = false;
    private PublishLog publishLog;
    /**
     * This is the part shown or hidden by expansion. It is looked up in updateView, so
     * applyExpanded changes only the icon until the first bind.
     */
    private ConstraintLayout rootLayout;

    public RevisionItemViewHolder(View itemView) {
        super(itemView);
    }

    public RevisionItemViewHolder(RevisionsRecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * Shows a down arrow when expanded and a right arrow when collapsed.
     */
    private void updateIcon(boolean expanded) {
        if (icon != null) {
            if (expanded) {
                icon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_black_24dp));
            } else {
                icon.setImageDrawable(itemView.getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_black_24dp));
            }
        }
    }

    /**
     * Returns true only when the log has a howto whose new-in-this-version map is null or empty;
     * updateView shows the text only when this returns false.
     */
    private boolean isNewInThisVersionEmpty() {
        return this.publishLog.getHowto() != null && (this.publishLog.getHowto().getNewInThisVersion() == null|| this.publishLog.getHowto().getNewInThisVersion().isEmpty());
    }

    /**
     * Picks the text in this order: the activity's current language if its entry is non-null and
     * non-empty, then en under the same test, then the value of whatever entry the map's iterator
     * yields first. For example, with only a de entry holding X and fr as the current language, X
     * is returned. The map must be non-empty, and an activity must be set on the adapter.
     */
    private String getNewInThisVersionText() {
        if (this.publishLog.getHowto().getNewInThisVersion().containsKey(adapter.getActivity().getCurrentLang()) && this.publishLog.getHowto().getNewInThisVersion().get(adapter.getActivity().getCurrentLang()) != null && !this.publishLog.getHowto().getNewInThisVersion().get(adapter.getActivity().getCurrentLang()).isEmpty()) {
            //Texte dans la langue en cours
            return this.publishLog.getHowto().getNewInThisVersion().get(adapter.getActivity().getCurrentLang());
        } else if (this.publishLog.getHowto().getNewInThisVersion().containsKey("en") && this.publishLog.getHowto().getNewInThisVersion().get("en") != null && !this.publishLog.getHowto().getNewInThisVersion().get("en").isEmpty()) {
            //Texte en anglais
            return this.publishLog.getHowto().getNewInThisVersion().get("en");
        } else {
            //Autre texte
            return this.publishLog.getHowto().getNewInThisVersion().entrySet().iterator().next().getValue();
        }
    }

    private void applyExpanded(boolean expanded) {
        if (rootLayout != null) {
            rootLayout.setVisibility(expanded? View.VISIBLE : View.GONE);
        }

        updateIcon(expanded);
    }

    /**
     * A new SimpleDateFormat is built on every call from the pattern in the string resource, using
     * the default locale.
     */
    public String getFormatedDate(Date date) {
        SimpleDateFormat formater = new SimpleDateFormat(itemView.getResources().getString(R.string.picomto_time_formated_1));
        return formater.format(date);
    }

    @Override
    public void onClick(View v) {
        // The id is added on expand and removed on collapse, so an open row's id is in the shared
        // list and a collapsed row's id is dropped from it.
        expanded = !expanded;

        if (expanded) {
            adapter.getExpandedLogs().add(publishLog.getId());
        } else {
            adapter.getExpandedLogs().remove(publishLog.getId());
        }

        applyExpanded(expanded);
    }

    /**
     * The log's howto must be non-null, because the title and the three stage blocks read it
     * without a check, and each stage that is present must carry a user.
     */
    public void updateView(PublishLog publishLog) {
        this.publishLog = publishLog;
        rootLayout = (ConstraintLayout) itemView.findViewById(R.id.rootView);
        TextView title = (TextView) itemView.findViewById(R.id.revision_item_title);
        icon = (ImageView) itemView.findViewById(R.id.revision_item_icon);

        TextView redactorDate = itemView.findViewById(R.id.revision_item_redactor_date_value);
        TextView redactorName = itemView.findViewById(R.id.revision_item_redactor_name_value);

        TextView verificatorDate = itemView.findViewById(R.id.revision_item_verificator_date_value);
        TextView verificatorName = itemView.findViewById(R.id.revision_item_verificator_name_value);

        TextView validatorDate = itemView.findViewById(R.id.revision_item_validator_date_value);
        TextView validatorName = itemView.findViewById(R.id.revision_item_validator_name_value);

        ConstraintLayout contentLayout = itemView.findViewById(R.id.revision_item_content_layout);

        TextView contentView = itemView.findViewById(R.id.revision_item_content);
        TextView contentTitle = itemView.findViewById(R.id.revision_item_content_title);

        if (icon != null) {
            // This still uses the state left from the previous bind; applyExpanded at the end
            // redraws the icon from the restored state.
            updateIcon(expanded);
            icon.setOnClickListener(this);
        }

        if (title != null) {
            title.setText(itemView.getResources().getString(R.string.peoplbrain_information_revision, publishLog.getHowto().getRevision()));
            // Both the title and the icon toggle the row, so tapping either one expands or
            // collapses it.
            title.setOnClickListener(this);
        }


        // Each of the three stage blocks writes the date and username when the stage exists and
        // blanks both when it does not, so a recycled holder never keeps the previous log's names.
        if (publishLog.getHowto().getReviewed() != null) {
            if (redactorDate != null && publishLog.getHowto().getReviewed() != null) {
                redactorDate.setText(getFormatedDate(publishLog.getHowto().getReviewed().getCreatedAt()));
            }

            if (redactorName != null) {
                redactorName.setText(publishLog.getHowto().getReviewed().getUser().getUsername());
            }
        } else {
            if (redactorDate != null) redactorDate.setText("");
            if (redactorName != null) redactorName.setText("");
        }

        if (publishLog.getHowto().getVerified() != null) {

            if (verificatorDate != null && publishLog.getHowto().getVerified() != null) {
                verificatorDate.setText(getFormatedDate(publishLog.getHowto().getVerified().getCreatedAt()));
            }

            if (verificatorName != null) {
                verificatorName.setText(publishLog.getHowto().getVerified().getUser().getUsername());
            }

        } else {
            if (verificatorDate != null) verificatorDate.setText("");
            if (verificatorName != null) verificatorName.setText("");
        }

        if (publishLog.getHowto().getValidated() != null) {

            if (validatorDate != null) {
                validatorDate.setText(getFormatedDate(publishLog.getHowto().getValidated().getCreatedAt()));
            }

            if (validatorName != null) {
                validatorName.setText(publishLog.getHowto().getValidated().getUser().getUsername());
            }

        } else {
            if (validatorDate != null) validatorDate.setText("");
            if (validatorName != null) validatorName.setText("");
        }



//if the new in this version field is null or empty hide it
        if (contentView != null) {
            // getNewInThisVersionText assumes the map holds at least one entry, and this check
            // guarantees it when the howto is present.
            if (!isNewInThisVersionEmpty()) {
                contentView.setText(getNewInThisVersionText());
                contentView.setVisibility(View.VISIBLE);
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }

//Change the title if the version is flecc.
                if(contentTitle != null){
                    if(publishLog.getHowto() != null && publishLog.getHowto().getFlecc() != null && publishLog.getHowto().getFlecc()) {
                        // A howto whose flecc flag is true gets the base title followed by " - "
                        // and the flecc label.
                        String fleccDescText = itemView.getResources().getString(R.string.picomto_new_in_this_version) + " - " + itemView.getResources().getString(R.string.picomto_flecc_version);
                        contentTitle.setText(fleccDescText);
                    }
                    else {
                        contentTitle.setText(itemView.getResources().getString(R.string.picomto_new_in_this_version));
                    }
                }

            }
//Hide content layout is NiTV is empty
            else {
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }

            }
        }


        // a recycled holder takes the expanded state of the log it now shows
        if (adapter != null && adapter.getExpandedLogs() != null && publishLog != null) {
            expanded = adapter.getExpandedLogs().contains(publishLog.getId());
        }



        // This runs last so that visibility and the icon reflect the state just read from the
        // adapter.
        applyExpanded(expanded);
    }

}
