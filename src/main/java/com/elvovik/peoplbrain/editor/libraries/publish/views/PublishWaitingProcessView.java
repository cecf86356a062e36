/*
 * Shows a title and a waiting message for an action in progress, with no buttons; setTexts writes
 * both texts into the title_waiting_process and text_waiting_process children.
 */
package com.elvovik.peoplbrain.editor.libraries.publish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;

/**
 * Cette vue comporte des informations sur le traittement d'une action
 */
public class PublishWaitingProcessView extends LinearLayout {

    /*Constructs ************************************************************/
    public PublishWaitingProcessView(Context context) {
        super(context);
    }

    public PublishWaitingProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishWaitingProcessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Methods **********************************************************/
    public void setTexts(String title, String waiting_text) {
        final TextView title_view = findViewById(R.id.title_waiting_process);
        final TextView text_view = findViewById(R.id.text_waiting_process);

        // Each child is skipped when absent. Unlike PublishCommentView, values are set as given
        // and a null never hides a view.
        if (title_view != null) {
            title_view.setText(title);
        }
        if (text_view != null) {
            text_view.setText(waiting_text);
        }
    }
}
