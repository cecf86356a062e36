/*
 * Popup for a single-line text field. onCreate fills the TextInputEditText from the current
 * language's text and attaches the sync watcher, so each edit lands in the map. A tap on the
 * surrounding layout focuses the input, onPostCreate shows the keyboard, and onResume simulates
 * that tap so the input regains focus after every resume.
 */
package com.elvovik.peoplbrain.editor.libraries.form.popup;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvovik.peoplbrain.editor.R;
import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;

public class PopupEditInputTextActivity extends PopupEditActivity
{
    /**
     * Layout de l'input (bouton, ...)
     */
    private LinearLayout textInputLayout;

    private LinearLayout getTextInputLayout() {
        return textInputLayout;
    }

    void setTextInputLayout(LinearLayout layout)
    {
        this.textInputLayout = layout;
    }

    /**
     * textInputLayout must already be set, because its click listener is replaced here. Both
     * RichEditor and EditText targets are handled so that subclasses can reuse this method.
     */
    void bindClickFocus(final View target)
    {
        this.getTextInputLayout().setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                if(target instanceof jp.wasabeef.richeditor.RichEditor) {
                                    ((jp.wasabeef.richeditor.RichEditor) target).focusEditor();
                                }
                                // Focus is requested only when the field lacks it, so repeated
                                // taps do nothing extra.
                                if(target instanceof EditText && !target.hasFocus()) {
                                    target.requestFocus();
                                }
                            }
                        }
                );
    }

    @Override
    public Serializable getHtml() {
        return this.getCurrentText();
    }

    @Override
    public int getResourceView() {
        return R.layout.peoplbrain_editor_form_input_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This field must be assigned before bindClickFocus, which reads it.
        this.textInputLayout=(LinearLayout)this.findViewById(R.id.peoplbrain_editor_text_input_layout);
        View root=this.findViewById(R.id.peoplbrain_editor_form_input);
        if(root instanceof TextInputEditText)
        {
            TextInputEditText input=(TextInputEditText)root;

            // The text is set before the watcher is attached, so the initial fill is not written
            // back into the map.
            input.setText(this.getCurrentText());
            input.addTextChangedListener(new TextSyncWatcher());

            this.bindClickFocus(input);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        View input=this.findViewById(R.id.peoplbrain_editor_form_input);
        if(input instanceof TextInputEditText)
        {
            this.showKeyboard((TextInputEditText)input);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // performClick runs the focus listener from bindClickFocus. The layout is null when this
        // view lacks that id.
        if(this.getTextInputLayout()!=null)
            this.getTextInputLayout().performClick();
    }
}
