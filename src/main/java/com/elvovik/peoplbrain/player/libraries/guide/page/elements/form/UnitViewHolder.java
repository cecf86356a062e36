/*
 * Input element whose answer pairs a value with a unit. After the parent binds, updateTextField
 * shows the validator's first unit beside the field and stores that unit in the form's answer. It
 * creates a new UnitForm when the current answer is not one. updateViewEditextText fills the field
 * from the UnitForm's value and ignores any other answer type.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.form.UnitForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.UnitActivity;
import com.google.android.material.textfield.TextInputEditText;

public class UnitViewHolder extends InputViewholder {

    public UnitViewHolder(View view) {
        super(view);
    }

    /**
     * Keeps an existing UnitForm answer so its value survives and only the unit changes; any other
     * answer type is dropped for a new UnitForm.
     */
    private void setUnitAnswer(PreviewForm previewForm, String unit) {
        if (previewForm != null) {
            UnitForm unitForm = new UnitForm();
            if (previewForm.getCurrentAnswer() instanceof UnitForm) {
                unitForm = (UnitForm) previewForm.getCurrentAnswer();
            }
            unitForm.setUnit(unit);
            previewForm.setCurrentAnswer(unitForm);
        }
    }

    @Override
    protected void updateTextField() {
        super.updateTextField();
        TextView textView = (TextView) itemView.findViewById(R.id.peoplbrain_choose);
        if (textView != null && getPreviewForm() != null &&
                getPreviewForm().getValidator() != null && getPreviewForm().getValidator().getUnit1() != null) {
            textView.setText(getPreviewForm().getValidator().getUnit1().getName());
            // Every update that finds a first unit resets the stored unit to it.
            setUnitAnswer(getPreviewForm(), getPreviewForm().getValidator().getUnit1().getName());

            Resources resources = itemView.getResources();
            float sizeSelect = (resources.getInteger(R.integer.peoplbrain_fontsize_input) / (float)100) * getRatio() * (11.94f);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSelect);
        }
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String currentLanguage, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, currentLanguage, page);
        // Calling it again after the parent's bind is harmless: setting the same unit twice leaves
        // the answer unchanged.
        updateTextField();
    }

    @Override
    public Class getClassActivity() { return UnitActivity.class; }

    @Override
    public void updateViewEditextText(TextInputEditText textInputEditText, Object currentAnswer) {
        if (currentAnswer instanceof UnitForm) {
            textInputEditText.setText(((UnitForm)currentAnswer).getValue());
        }
    }
}
