/*
 * Turns the inherited single-line input into a multi-line text area. After the parent sets up the
 * field, it allows wrapping up to 10 visible lines and sizes the font from the input-font resource
 * as a percentage of 11.94, scaled by ratio.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.elvovik.peoplbrain.player.R;
import com.google.android.material.textfield.TextInputEditText;

public class TextareaViewholder extends InputViewholder {
    public TextareaViewholder(View view) { super(view); }

    @Override
    protected void updateTextField() {
        super.updateTextField();
        TextInputEditText textInputEditText = (TextInputEditText) itemView.findViewById(R.id.textView);
        if (textInputEditText != null) {
            textInputEditText.setSingleLine(false);

            Resources resources = itemView.getResources();
            // A resource of 100 at ratio 1 gives 11.94 px.
            float sizeInput = (resources.getInteger(R.integer.peoplbrain_fontsize_input) / (float)100) * getRatio() * (11.94f);
            textInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInput);

            textInputEditText.setMaxLines(10);
        }
    }
}
