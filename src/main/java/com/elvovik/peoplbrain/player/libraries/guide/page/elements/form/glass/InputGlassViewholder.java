/*
 * Single-line text field for glass that writes each text change straight into the form's current
 * answer. updateTextField sizes the field, registers this holder as the text watcher, restores a
 * non-empty existing answer and makes the item clickable. afterTextChanged then saves the new
 * string when it differs from the stored answer and clears the required state.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;

import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.InputViewholder;
import com.google.android.material.textfield.TextInputEditText;

public class InputGlassViewholder extends InputViewholder implements TextWatcher {

    public InputGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateTextField() {

        TextInputEditText textView = (TextInputEditText) itemView.findViewById(R.id.textView);
        if (textView != null) {
            // Max lines and single-line mode are set here; the textarea subclass overrides them
            // after calling this method.
            textView.setMaxLines(1);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRatio() * (itemView.getResources().getInteger(R.integer
                    .peoplbrain_fontsize_input) / 100.0f) * 11.94f);
            // The watcher is added before the text is set below, so setting the text here can
            // already reach afterTextChanged.
            textView.addTextChangedListener(this);
            // An answer whose toString is empty is treated as no answer, and the field is cleared.
            if (getPreviewForm() != null && getPreviewForm().getCurrentAnswer() != null && getPreviewForm()
                    .getCurrentAnswer().toString().length() > 0) {
                updateViewEditextText(textView, getPreviewForm().getCurrentAnswer());
            } else {
                textView.setText("");
            }
            enableView();
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Stores the raw string. Subclasses can override this to save a different answer object.
     */
    protected void saveAnswer(Object answer) {
        getPreviewForm().updateCurrentAnswer(answer);
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Saves only when there is no stored answer or the stored answer does not equal the typed
        // string. So refilling the field with the same stored text does not save it again.
        if ((getPreviewForm() != null
                && (getPreviewForm().getCurrentAnswer() == null
                || (getPreviewForm().getCurrentAnswer() != null
                && !getPreviewForm().getCurrentAnswer().equals(s.toString()))))) {

            saveAnswer(s.toString());
            // Any saved edit, even one that leaves the field empty, passes false to
            // manageRequireState.
            manageRequireState(false);
        }
    }

    /**
     * A click on the item is forwarded to the base holder's performClick.
     */
    @Override
    public void onClick(View v) {

        performClick();
    }
}
