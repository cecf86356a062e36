/*
 * Lets the user type a value for a form that carries a unit. On creation it shows the validator's
 * first unit and stores it in the form's current answer. On click it stores the typed text in that
 * same UnitForm and then finishes with the result. Both steps reuse an existing current answer, so
 * the unit and the value end up in one object.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.form.UnitForm;
import com.elvovik.peoplbrain.player.R;

public class UnitActivity extends InputActivity {


    /**
     * Makes a new UnitForm only when the form has no current answer yet. Otherwise it casts the
     * existing answer to UnitForm, so the current answer must already be of that type.
     */
    private void setUnitAnswer(PreviewForm form, String unit) {
        if(form != null) {
            UnitForm unitForm = new UnitForm();
            if (form.getCurrentAnswer() != null) {
                unitForm = (UnitForm) form.getCurrentAnswer();
            }
            unitForm.setUnit(unit);
            form.updateCurrentAnswer(unitForm);
        }
    }

    @Override
    public int getViewStubLayout() {
        return R.layout.peoplbrain_player_form_unit;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView unit = (TextView) findViewById(R.id.peoplbrain_choose);
        // The unit is shown and stored only when the view, the form, its validator and the
        // validator's first unit all exist. If any is missing, the answer gets no unit from here.
        if(unit != null && previewForm != null && previewForm.getValidator() != null && previewForm
                .getValidator().getUnit1() != null) {
            unit.setText(previewForm.getValidator().getUnit1().getName());
            setUnitAnswer(previewForm, previewForm.getValidator().getUnit1().getName());
            // The size in pixels is ratio × (font integer / 100) × 11.94. For example, ratio 2 and
            // an integer of 100 give 2 × 1.0 × 11.94 = 23.88 px.
            unit.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_input) / 100f) * 11.94f
            );
        }

    }

    /**
     * This expects previewForm to be set. Because onCreate has already stored the unit, the typed
     * value is added to that UnitForm instead of replacing it.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();

        UnitForm unitForm = new UnitForm();
        if(previewForm.getCurrentAnswer() != null) {
            unitForm = (UnitForm) previewForm.getCurrentAnswer();
        }
        unitForm.setValue(inputField.getText().toString());
        previewForm.updateCurrentAnswer(unitForm);
        finishWithResult();
    }
}
