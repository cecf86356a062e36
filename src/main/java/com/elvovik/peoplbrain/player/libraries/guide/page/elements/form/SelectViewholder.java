/*
 * Editable form element that offers its options in a single-choice dialog opened from a button.
 * bindView lets the parent bind the element, then bindSelectButton scales the button and builds
 * one label per option in the current language. It shows the label that matches the current answer
 * and installs the click handler. Picking an entry stores that option's reference as the form
 * answer, tells the player view, updates the button text, clears the error state and dismisses the
 * dialog. It then tells the player fragment the dialog closed. setItemEnabledState passes the
 * enabled flag on to the button.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.SelectActivity;

public class SelectViewholder extends EditableViewholder {

    public SelectViewholder(View view) {
        super(view);
    }

    protected void bindSelectButton() {

        final PicomtoAppCompatButton selectButton = (PicomtoAppCompatButton) itemView.findViewById(R.id.peoplbrain_player_select);
        if (selectButton != null) {
            Resources resources = itemView.getResources();
            // Same percentage-of-11.94 formula used for other elements: a resource of 120 at ratio
            // 1 gives 14.328 px.
            float sizeSelect = (resources.getInteger(R.integer.peoplbrain_fontsize_select) / (float)100) * getRatio() * (11.94f);
            selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSelect);

            selectButton.setPadding((int)(12f * getRatio()), (int)(6f * getRatio()), (int)(6f * getRatio()), (int)(6f * getRatio()));

            // The cast expects the button to sit in a LinearLayout; its height is the
            // button-height resource times ratio, truncated.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selectButton.getLayoutParams();
            float height = resources.getInteger(R.integer.picomto_size_button_height) * getRatio();
            layoutParams.height = (int)height;

            // Ratio is truncated to int for the icon size, so any ratio below 1 passes 0.
            selectButton.updateSizeIcon((int)getRatio(), PicomtoAppCompatButton.RIGHT_DRAWABLE);
        }

        if (getPreviewForm() != null) {
            if (getPreviewForm().getList() != null && getPreviewForm().getList().size() > 0) {
                // Stays -1 when no option matches the current answer; the dialog then opens with
                // nothing checked and the button keeps its text.
                int indexSelected = -1;
                int index = 0;

                // One label per option, indexed the same as getList, so a dialog position maps
                // straight back to its option.
                CharSequence[] labels = new CharSequence[getPreviewForm().getList().size()];

                for (PreviewFormItem item : getPreviewForm().getList()) {
                    // An option with no name map, or no name in the current language, gets an
                    // empty label so the positions stay aligned.
                    if (item.getName() != null && item.getName().get(getPeoplbrainPlayerView().getCurrentLanguage()) != null) {
                        labels[index] = item.getName().get(getPeoplbrainPlayerView().getCurrentLanguage());

                        // Preselect the item matching the current answer
                        if (getPreviewForm().getCurrentAnswer() != null &&
                                getPreviewForm().getCurrentAnswer().toString().equals(item.getReference())) {
                            // The answer is compared as a string with each reference; if several
                            // match, the last one wins.
                            indexSelected = index;
                        }

                    } else {
                        labels[index] = "";
                    }
                    ++index;
                }

                if (selectButton != null && labels.length > 0) {
                    if (indexSelected != -1) {
                        selectButton.setText(labels[indexSelected]);
                    }

                    // The anonymous listener can only capture effectively final variables, and
                    // indexSelected is reassigned in the loop, so it is copied here.
                    final int selected = indexSelected;

                    selectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());

                            // The checked position is fixed at bind time; a later pick changes the
                            // button text, but the dialog opens with the bound position until the
                            // holder is bound again.
                            builder.setSingleChoiceItems(labels, selected, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is a position in labels, and labels share indexes with
                                    // getList, so this finds the chosen option's reference.
                                    getPreviewForm().updateCurrentAnswer(getPreviewForm().getList().get(which).getReference());
                                    getPeoplbrainPlayerView().onFormChange();
                                    selectButton.setText(labels[which]);
                                    manageRequireState(false);
                                    dialog.dismiss();
                                    if (getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null) {
                                        getPeoplbrainPlayerView().getPicomtoPlayerFragment().onCloseDialog();
                                    }
                                }
                            });

                            builder.create().show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Besides the parent's handling, enables or disables the select button; a disabled button gets
     * no clicks, so the dialog cannot open.
     */
    @Override
    protected void setItemEnabledState(boolean enabled) {
        super.setItemEnabledState(enabled);

        PicomtoAppCompatButton selectButton = (PicomtoAppCompatButton) itemView.findViewById(R.id.peoplbrain_player_select);
        if (selectButton != null) {
            selectButton.setEnabled(enabled);
        }
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String currentLanguage, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, currentLanguage, page);
        bindSelectButton();
    }

    @Override
    public Class getClassActivity() {
        return SelectActivity.class;
    }
}
