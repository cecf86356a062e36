/*
 * Checkbox form element holder that reuses RadioViewholder behaviour unchanged.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.view.View;

public class CheckboxViewholder extends RadioViewholder {
    public CheckboxViewholder(View view) {
        super(view);
    }
}
