/*
 * Captures a free-text or numeric answer for a form element in one text field and returns it on
 * confirm. onCreate sizes the field, fills it with the current answer and sets line and input
 * rules from the form type, then shows the keyboard. onClick hides the keyboard, stores the text
 * as the new answer and finishes.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elvovik.peoplbrain.model.form.UnitForm;
import com.elvovik.peoplbrain.player.R;
import com.google.android.material.textfield.TextInputEditText;

public class InputActivity extends DatacaptureActivity implements View.OnClickListener {

    /**
     * Text field found by id in onCreate; onClick reads its text as the answer.
     */
    protected TextInputEditText inputField;

    /**
     * Requests the keyboard with SHOW_IMPLICIT, an implicit rather than forced request.
     */
    protected void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!=null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public int getViewStubLayout() {
        return R.layout.peoplbrain_player_form_input;
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        if (previewForm!=null) {
            previewForm.updateCurrentAnswer(inputField.getText().toString());
        }
        finishWithResult();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inputField = (TextInputEditText) findViewById(R.id.textView);
        if (inputField != null) {
            inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio *
                    ((float) getResources().getInteger(R.integer.peoplbrain_fontsize_input) / 100f)
                    * 11.94f);

            // A current answer whose text form is empty counts as no answer and clears the field.
            if (previewForm != null && previewForm.getCurrentAnswer()!=null && previewForm.getCurrentAnswer().toString().length()>0) {
                if (previewForm.getType()!=null && previewForm.getType().equals("unit")) {
                    // For unit forms the answer is a UnitForm and only its value is shown; a null
                    // value leaves the field as the layout set it.
                    UnitForm unit = (UnitForm) previewForm.getCurrentAnswer();
                    if (unit.getValue() != null) {
                        inputField.setText(unit.getValue());
                        // The cursor goes to the end of the prefilled text; an answer of 12.5 puts
                        // it at position 4.
                        inputField.setSelection(unit.getValue().length());
                    }
                } else {
                    inputField.setText(previewForm.getCurrentAnswer().toString());
                    inputField.setSelection(previewForm.getCurrentAnswer().toString().length());
                }
            } else {
                inputField.setText("");
            }

            if (previewForm.getType().equals("input")) {
                inputField.setMaxLines(1);
                inputField.setSingleLine(true);
                // Returning true for left and right stops the D-pad from moving the cursor or
                // focus on single-line fields; all other keys pass through.
                inputField.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Consume horizontal D-pad keys
                        return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                });
            } else if (previewForm.getType().equals("unit")) {
                inputField.setMaxLines(1);
                inputField.setSingleLine(true);
                inputField.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Consume horizontal D-pad keys
                        return (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                });
                // Unit answers take signed decimal numbers such as -3.5.
                inputField.setInputType(
                        InputType.TYPE_CLASS_NUMBER |
                                InputType.TYPE_NUMBER_FLAG_SIGNED |
                                InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                // Any other type allows up to ten visible lines.
                inputField.setSingleLine(false);
                inputField.setMaxLines(10);
            }
        }

        showKeyboard(inputField);
    }
}
