/*
 * Holds a comment field and a positive and a negative button, each with a description text, inside
 * one LinearLayout whose children come from the layout it is inflated with. The host fills the
 * texts with setInformations, routes clicks through setOnEventListener to a
 * CallbacksButtonsListener, tags the two button layouts with setTags and shows or hides the form
 * with setViewsVisibility. Each child lookup is by id, and these methods skip a missing child.
 */
package com.elvovik.peoplbrain.editor.libraries.publish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.editor.R;

/**
 * Cette vue permet de rédiger un commentaire et de cliquer sur des boutons au besoin
 */
public class PublishCommentView extends LinearLayout {

    /* Construct *************************************************************/
    public PublishCommentView(Context context) {
        super(context);
    }

    public PublishCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Interfaces **************************************************************/

    public interface CallbacksButtonsListener {
        void clickOnPositiveButton();

        void clickOnNegativeButton();
    }


    /* Listeners ***********************************************************/
    private CallbacksButtonsListener callbacks;


    /* Methods *******************************************************/
    public void setInformations(
            String title,
            String descrition_positive_button,
            String text_positive_button,
            String descrition_negative_button,
            String text_negative_button
    ) {
        // A null argument hides its view instead of setting text. A later call with a non-null
        // value sets the text but leaves that view GONE, since this method never sets VISIBLE; for
        // example, a null title hides title_comment for good.
        final TextView title_text = this.findViewById(R.id.title_comment);
        final TextView description_positive_button_text = this.findViewById(R.id.description_positive_button);
        final TextView description_negative_button_text = this.findViewById(R.id.description_negative_button);
        final Button btn_positive = this.findViewById(R.id.button_positive);
        final Button btn_negative = this.findViewById(R.id.button_negative);

        final EditText edit_text = findViewById(R.id.message_publication);

        if (edit_text != null) {
            // The message field is cleared on every call, so any typed comment is lost whenever
            // the texts are set again.
            edit_text.setText("");
        }

        if(title_text!=null) {
            if(title!=null)
                title_text.setText(title);
            else title_text.setVisibility(GONE);
        }

        if(description_positive_button_text!=null) {
            if(descrition_positive_button!=null)
                description_positive_button_text.setText(descrition_positive_button);
            else description_positive_button_text.setVisibility(GONE);
        }

        if(description_negative_button_text!=null) {
            if(descrition_negative_button!=null)
                description_negative_button_text.setText(descrition_negative_button);
            else description_negative_button_text.setVisibility(GONE);
        }

        if(btn_positive!=null) {
            if(text_positive_button!=null)
                btn_positive.setText(text_positive_button);
            else btn_positive.setVisibility(GONE);
        }

        if(btn_negative!=null) {
            if(text_negative_button!=null)
                btn_negative.setText(text_negative_button);
            else btn_negative.setVisibility(GONE);
        }
    }

    public void setOnEventListener(CallbacksButtonsListener callback) {
        callbacks = callback;

        // Each call installs fresh click listeners on whichever buttons exist; if a button is
        // absent from the layout, its callback can never be reached.
        final Button btn_positive = this.findViewById(R.id.button_positive);
        final Button btn_negative = this.findViewById(R.id.button_negative);

        if(btn_positive!=null) {
            btn_positive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.clickOnPositiveButton();
                }
            });
        }

        if(btn_negative!=null) {
            btn_negative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    callbacks.clickOnNegativeButton();
                }
            });
        }
    }

    public void setTags(String tag_positive, String tag_negative) {
        // Tags go on the ConstraintLayouts that wrap the buttons, not on the Button views
        // themselves.
        final ConstraintLayout layout_positive = findViewById(R.id.layout_button_positive);
        if (layout_positive != null) {
            layout_positive.setTag(tag_positive);
        }

        final ConstraintLayout layout_negative = findViewById(R.id.layout_button_negative);
        if (layout_negative != null) {
            layout_negative.setTag(tag_negative);
        }
    }

    /**
     * Changer la visibilité de la vue
     */
    public void setViewsVisibility(boolean is_visible) {
        // Toggles the root together with both button layouts and the message field, so showing the
        // root again also restores children that an earlier hide set to GONE. The title and
        // description texts are not touched here.
        setVisibility(is_visible ? VISIBLE:GONE);

        ConstraintLayout btn_positive = findViewById(R.id.layout_button_positive);
        if (btn_positive != null)
            btn_positive.setVisibility(is_visible ? VISIBLE:GONE);

        ConstraintLayout btn_negative = findViewById(R.id.layout_button_negative);
        if (btn_negative != null)
            btn_negative.setVisibility(is_visible ? VISIBLE:GONE);

        View messagePublication = findViewById(R.id.message_publication);
        if (messagePublication != null)
            messagePublication.setVisibility(is_visible ? VISIBLE:GONE);
    }
}
