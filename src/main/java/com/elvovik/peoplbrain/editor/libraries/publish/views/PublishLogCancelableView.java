/*
 * Shows a title, a CommentView filled from a PublishLog in the given language, and a cancel button
 * with its description, passing clicks on that button to a CancelableButtonListener. setTexts
 * fills the views and skips any child that is missing. setOnEventListener wires the button.
 */
package com.elvovik.peoplbrain.editor.libraries.publish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.views.CommentView;
import com.elvovik.peoplbrain.model.PublishLog;

/**
 * Cette vue comporte des informations sur la publication d'un publicationLog,
 * puis propose une action au choix lorsqu'une action est en cours
 */
public class PublishLogCancelableView extends LinearLayout {

    /* Construct *************************************************************/
    public PublishLogCancelableView(Context context) {
        super(context);
    }

    public PublishLogCancelableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishLogCancelableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Interfaces **************************************************************/
    public interface CancelableButtonListener {
        void clickOnCancel();
    }


    /* Listeners ***********************************************************/
    private CancelableButtonListener cancelListener;


    /* Methods ************************************************************/
    public void setOnEventListener(CancelableButtonListener callback) {
        // The listener field is read at click time, so a later call replaces the target of clicks.
        cancelListener = callback;

        // Unlike setTexts, this uses button_cancel without a null check, so the view must already
        // contain that child when the listener is set.
        Button button = findViewById(R.id.button_cancel);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListener.clickOnCancel();
            }
        });
    }

    public void setTexts(String title, PublishLog publishLog, String cancelDescription, String cancelText, String currentLang) {
        final TextView title_view = this.findViewById(R.id.title);
        final TextView description = this.findViewById(R.id.description_cancel_button);
        final Button cancel_button = this.findViewById(R.id.button_cancel);

        if (title_view != null) {
            title_view.setText(title);
        }

        final CommentView commentView = findViewById(R.id.comment);
        if (commentView != null) {
            // The log and language go straight to CommentView; this view reads nothing from the
            // PublishLog itself.
            commentView.setPublishLogInformations(publishLog, currentLang);
        }

        if (description != null) {
            description.setText(cancelDescription);
        }

        if (cancel_button != null) {
            cancel_button.setText(cancelText);
        }
    }
}
