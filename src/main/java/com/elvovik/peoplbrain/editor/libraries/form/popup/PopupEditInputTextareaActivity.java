/*
 * The same text popup as its parent, but it inflates the textarea layout instead.
 */
package com.elvovik.peoplbrain.editor.libraries.form.popup;

import com.elvovik.peoplbrain.editor.R;

public class PopupEditInputTextareaActivity extends PopupEditInputTextActivity
{
    @Override
    public int getResourceView() {
        return R.layout.peoplbrain_editor_form_input_textarea;
    }
}
