package com.elvovik.peoplbrain.editor.libraries.publish.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.views.CommentView;
import com.elvovik.peoplbrain.model.PublishLog;

/**
 * Cette vue affiche des informations particulières à une publicationLog
 */
public class PublishLogView extends LinearLayout {

    /* Construct **************************************************************/
    public PublishLogView(Context context) {
        super(context);
    }

    public PublishLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishLogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /* Methods *****************************************************************/
    /**
     * Initialiser les informations contenues dans la vue
     * @param publishLog : Le publicationLog à utiliser
     * @param title : Le titre de la vue
     * @param currentLang : La langue courante
     */
    public void setPublishLogInformations(PublishLog publishLog, String title, String currentLang) {
        // Missing children are skipped. VerificationFragment passes howto.getVerified() and the
        // editor's current language.
        final TextView title_text = this.findViewById(R.id.title_log);
        final CommentView comment_view = findViewById(R.id.comment);

        if (comment_view != null) {
            comment_view.setPublishLogInformations(publishLog,  currentLang);
        }

        // The title is set regardless of whether the log shown is null.
        if (title_text != null) {
            title_text.setText(title);
        }
    }
}
