/*
 * Multi-line version of the glass input. It runs the parent's single-line setup first and then
 * switches the same field to multi-line, with up to ten lines.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.util.TypedValue;
import android.view.View;

import com.elvovik.peoplbrain.player.R;
import com.google.android.material.textfield.TextInputEditText;

public class TextareaGlassViewholder extends InputGlassViewholder {

    public TextareaGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    protected void updateTextField() {
        // This must run first, because the parent sets single-line mode and one max line, and both
        // are overridden below.
        super.updateTextField();
        TextInputEditText textView = (TextInputEditText) itemView.findViewById(R.id.textView);
        if(textView != null){
            textView.setSingleLine(false);
            // Uses the same font-size formula as the parent, so the size stays the same.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRatio() * (itemView.getResources().getInteger(R
                    .integer.peoplbrain_fontsize_input) / 100.0f) * 11.94f);
            textView.setMaxLines(10);
        }
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }
}
