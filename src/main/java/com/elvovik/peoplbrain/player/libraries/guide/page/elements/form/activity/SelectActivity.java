/*
 * Lets the user pick one option of a form element from a single-choice dialog opened by a button.
 * onCreate builds the localized labels and finds the option that matches the current answer. The
 * dialog stores the picked option's reference as the answer and shows its label on the button, and
 * confirming finishes with the element.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;

public class SelectActivity extends DatacaptureActivity {

    protected PicomtoAppCompatButton selectButton;
    /**
     * Labels are kept in the same order as the form list, so a dialog index is also a list index.
     */
    protected CharSequence[] items;
    /**
     * Index of the option matching the current answer, or -1 when none matches, which opens the
     * dialog with nothing checked.
     */
    int selectedIndex = -1;

    private void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Each pick saves the option's reference, not its label, and remembers the index so that
        // reopening the dialog shows it checked.
        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPreviewForm().updateCurrentAnswer(
                        getPreviewForm().getList().get(which).getReference());
                selectButton.setText(items[which]);

                selectedIndex = which;
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getViewStubLayout() {
        return R.layout.peoplbrain_player_form_select;
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.selectButton = (PicomtoAppCompatButton) findViewById(R.id.peoplbrain_player_select);

        if (getPreviewForm() != null && getPreviewForm().getList() != null && getPreviewForm().getList().size() > 0) {
            // A missing label for the current language becomes an empty string, so indexes stay
            // aligned with the list.
            items = new CharSequence[getPreviewForm().getList().size()];

            int i = 0;

            for (PreviewFormItem item : getPreviewForm().getList()) {
                if (item.getName()!=null && item.getName().get(getCurrentLang()) != null) {
                    items[i] = item.getName().get(getCurrentLang());
                    // The current answer's text form is compared with each reference; an option
                    // without a label is never preselected.
                    if (getPreviewForm().getCurrentAnswer() != null && getPreviewForm().getCurrentAnswer().toString().equals(item.getReference())) {
                        selectedIndex = i;
                    }
                } else {
                    items[i]="";
                }
                i++;
            }
        }

        if (selectButton != null) {
            // Same size formula as the other capture screens: ratio × percentage / 100 × 11.94 px.
            selectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio *
                    ((float) getResources().getInteger(R.integer.peoplbrain_fontsize_select) / 100f)
                    * 11.94f);
            selectButton.setPadding(
                    (int) (ratio * 12f),
                    (int) (ratio * 6f),
                    (int) (ratio * 6f),
                    (int) (ratio * 6f)
            );
            // The cast assumes a LinearLayout parent; the height is the configured button height
            // times ratio.
            LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) selectButton.getLayoutParams();
            parms.height = (int) ((float) getResources().getInteger(R.integer.picomto_size_button_height) * ratio);
            selectButton.updateSizeIcon((int) ratio, PicomtoAppCompatButton.RIGHT_DRAWABLE);

            // With no options, the button keeps its layout text and gets no click handler.
            if (items != null && items.length > 0) {
                if (selectedIndex != -1) {
                    selectButton.setText(items[selectedIndex]);
                }
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectDialog();
                    }
                });
            }
        }
    }
}
