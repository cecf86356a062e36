package com.elvovik.peoplbrain.editor.libraries.publish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;

/**
 * Cette vue comporte des informations sur le traittement d'une action,
 * puis propose une action au choix lorsqu'une action est en cours
 */
public class PublishWaitingProcessCancelableView extends LinearLayout {

    /* Construct *************************************************************/
    public PublishWaitingProcessCancelableView(Context context) {
        // This interface is separate from PublishLogCancelableView.CancelableButtonListener
        // despite the same name. VerificationFragment implements this one.
        super(context);
    }

    public PublishWaitingProcessCancelableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishWaitingProcessCancelableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Interface **************************************************************/
    public interface CancelableButtonListener {
        void clickOnCancel();
    }


    /* Listeners ***********************************************************/
    private CancelableButtonListener cancelListener;


    /* Methods ************************************************************/
    public void setOnEventListener(CancelableButtonListener callback) {
        cancelListener = callback;

        // No null check, unlike setTexts. A layout without button_cancel throws here. A null
        // callback throws on click.
        Button button = findViewById(R.id.button_cancel);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListener.clickOnCancel();
            }
        });
    }

    /**
     * Initialiser la vue avec des informations
     * @param title : Le titre de la vue
     * @param waiting_text : Le texte de l'information à afficher
     * @param cancel_description : Une description qui comporte des informations sur le bouton
     * @param cancel_button : Le texte du bouton d'annulation
     */
    public void setTexts(String title, String waiting_text, String cancel_description ,String cancel_button) {
        // The ids description_cancel_button and button_cancel are the same as in
        // PublishLogCancelableView. Missing children are skipped, and null strings show as empty
        // text.
        final TextView title_view = this.findViewById(R.id.title_waiting_process_cancelable);
        final TextView text_view = this.findViewById(R.id.text_waiting_process_cancelable);
        final TextView description = this.findViewById(R.id.description_cancel_button);
        final Button cancel_button_view = this.findViewById(R.id.button_cancel);

        if (title_view != null) {
            title_view.setText(title);
        }
        if (text_view != null) {
            text_view.setText(waiting_text);
        }

        if (description != null) {
            description.setText(cancel_description);
        }

        if (cancel_button_view != null) {
            cancel_button_view.setText(cancel_button);
        }
    }
}
