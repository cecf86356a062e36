/*
 * Popup with a rich-text editor: the current language's entry holds HTML, and a TextInputEditText
 * shows the editor's plain text. super.onCreate runs first; since the shared input id is a rich
 * editor here, the parent's plain-text wiring is skipped. This class then binds the editor's
 * change listener, the tap-to-focus layout and a set of formatting buttons, each calling one
 * editor command. Content is loaded from the map, then replaced by the editor's own saved HTML
 * when the activity is recreated.
 */
package com.elvovik.peoplbrain.editor.libraries.form.popup;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.richeditor.PeoplbrainRichEditor;
import com.google.android.material.textfield.TextInputEditText;

import java.io.Serializable;

public class PopupEditWYSIWYGActivity extends PopupEditInputTextActivity {

    /**
     * Plain-text copy of the editor content, refreshed on every editor change.
     */
    private TextInputEditText textInput;

    private PeoplbrainRichEditor richEditor=null;

    @Override
    public Serializable getHtml() {
        // Returns the editor's current HTML directly rather than the map entry.
        return this.richEditor.getHtml();
    }

    @Override
    public int getResourceView() {
        return R.layout.peoplbrain_editor_form_input_wysiwyg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // richEditor
        this.richEditor=(PeoplbrainRichEditor)this.findViewById(R.id.peoplbrain_editor_form_input);
        this.textInput=(TextInputEditText)this.findViewById(R.id.text_input_edit_text);
        this.richEditor.setOnTextChangeListener(new jp.wasabeef.richeditor.RichEditor.OnTextChangeListener()
        {
            @Override
            @SuppressLint("SetTextI18n")
            public void onTextChange(String text)
            {
                // On each change, the text field gets the plain text and the map gets the HTML
                // under the current language.
                textInput.setText(richEditor.getText());
                setCurrentText(richEditor.getHtml());
            }
        });

        if(this.richEditor!=null)
        {
            // Binds a tap on the layout to focusEditor on the rich editor, using the parent's
            // click-focus helper.
            this.setTextInputLayout((LinearLayout) this.findViewById(R.id.peoplbrain_editor_text_input_layout));

            this.bindClickFocus(this.richEditor);

            // Loads the stored HTML into the editor and sets the plain-text copy to match.
            this.richEditor.setHtml(this.getCurrentText());
            this.textInput.setText(this.richEditor.getText());
        }

        // When the activity is recreated, the HTML saved by onSaveInstanceState below replaces the
        // content just loaded from the map.
        if(savedInstanceState!=null && savedInstanceState.containsKey("popup.edit.wysiwyg.fragment.CONTENT")) {
            if (this.richEditor != null) {
                this.richEditor.setHtml(savedInstanceState.getString("popup.edit.wysiwyg.fragment.CONTENT"));
            }
        }

        Button actionBold = (Button) this.findViewById(R.id.action_bold);
        Button actionItalic = (Button) this.findViewById(R.id.action_italic);
        Button actionStrikeThrough = (Button) this.findViewById(R.id.action_strike_through);
        Button actionUnderline = (Button) this.findViewById(R.id.action_underline);

        Button actionHeading1 = (Button) this.findViewById(R.id.action_heading1);
        Button actionHeading2 = (Button) this.findViewById(R.id.action_heading2);
        Button actionHeading3 = (Button) this.findViewById(R.id.action_heading3);
        Button actionHeading4 = (Button) this.findViewById(R.id.action_heading4);
        Button actionHeading5 = (Button) this.findViewById(R.id.action_heading5);
        Button actionHeading6 = (Button) this.findViewById(R.id.action_heading6);

        ImageButton actionInsertLink = (ImageButton) this.findViewById(R.id.action_insert_link);

        // Each button is optional in the layout. A button that is missing simply gets no listener.
        if (actionBold != null) {
            actionBold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setBold();
                }
            });
        }

        if (actionItalic != null) {
            actionItalic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setItalic();
                }
            });
        }

        if (actionStrikeThrough != null) {
            // OR-ing the paint flag makes the button's label show its own style while keeping its
            // existing flags.
            actionStrikeThrough.setPaintFlags(actionStrikeThrough.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            actionStrikeThrough.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setStrikeThrough();
                }
            });
        }

        if (actionUnderline != null) {
            // As with strike-through, the label is drawn underlined to preview the effect.
            actionUnderline.setPaintFlags(actionUnderline.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            actionUnderline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setUnderline();
                }
            });
        }

        // Each heading button passes its level, 1 to 6, to setHeading.
        if (actionHeading1 != null) {
            actionHeading1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setHeading(1);
                }
            });
        }
        if (actionHeading2 != null) {
            actionHeading2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setHeading(2);
                }
            });
        }

        if (actionHeading3 != null) {
            actionHeading3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setHeading(3);
                }
            });
        }

        if (actionHeading4 != null) {
            actionHeading4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setHeading(4);
                }
            });
        }

        if (actionHeading5 != null) {
            actionHeading5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setHeading(5);
                }
            });
        }

        if (actionHeading6 != null) {
            actionHeading6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    richEditor.setHeading(6);
                }
            });
        }

        if (actionInsertLink != null) {
            actionInsertLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Création de la boîte de dialogue.
                    final View link = LayoutInflater.from(PopupEditWYSIWYGActivity.this).inflate(R.layout.peoplbrain_editor_form_text_dialog,null);
                    final EditText linkText = (EditText) link.findViewById(R.id.peoplbrain_editor_form_text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PopupEditWYSIWYGActivity.this);
                    builder.setCancelable(true);
                    builder.setTitle(getString(R.string.peoplbrain_editor_wysiwyg_title));
                    builder.setView(link);
                    builder.setPositiveButton(getString(R.string.peoplbrain_editor_weblink_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The typed text is passed as the link URL, with an empty title.
                            richEditor.insertLink(linkText.getText().toString(), "");
                        }
                    });
                    builder.setNegativeButton(getString(R.string.peoplbrain_translate_tab_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    //ON AFFICHE LA BOITE DE DIALOGUE
                    builder.create().show();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate checks for, so the editor's exact HTML survives
        // recreation.
        if (this.richEditor != null) {
            outState.putString("popup.edit.wysiwyg.fragment.CONTENT", this.richEditor.getHtml());
        }
    }
}
