package com.elvovik.peoplbrain.editor.libraries.publish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;

/**
 * Cette vue appartient au groupe de vue qui sont utilisés dans les étapes de publication
 * Cette vue ne contient qu'un simple texte à afficher
 */
public class PublishSimpleTextView extends LinearLayout {

    /*Constructs ************************************************************/
    public PublishSimpleTextView(Context context) {
        super(context);
    }

    public PublishSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishSimpleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Methods *****************************************************/
    public void setText(String message) {
        // Only the simple_message child is updated. This is not TextView.setText, since the class
        // extends LinearLayout.
        final TextView msg_view = findViewById(R.id.simple_message);
        if (msg_view != null) {
            msg_view.setText(message);
        }
    }
}
