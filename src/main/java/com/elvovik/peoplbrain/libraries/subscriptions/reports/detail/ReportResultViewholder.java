/*
 * Extends the base result view holder to show a form score for each result row, and then hides
 * that score again for some positions and form types. After the base binding, the score text is
 * set from the PreviewForm of the page element.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.detail;

import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.Response;
import com.elvovik.peoplbrain.player.libraries.fragments.result.ResultViewholder;

public class ReportResultViewholder extends ResultViewholder {

    public ReportResultViewholder(View view) {
        super(view);
    }

    /**
     * Only the score view is hidden; the icon is merely required to be non-null.
     */
    private void hideScore(TextView icon, TextView score) {
        if (score != null && icon != null) {
            score.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindView(PageElement pageElement, Response responseReport, int position, String view, int resultVisibility) {
        super.bindView(pageElement, responseReport, position, view, resultVisibility);
        PreviewForm form = getPreviewForm(pageElement);
        TextView score = itemView.findViewById(R.id.textview_score);
        TextView icon = itemView.findViewById(R.id.icon_text_result_page_element);

        // The score row appears only when the form defines a score. The text is the form's score
        // when the response succeeded, and "0" when it failed or is missing. For example, a form
        // score of 5 shows "5" for a success and "0" for a failure.
        if (score != null && form != null && form.getScore() != null) {
            score.setVisibility(View.VISIBLE);
            score.setText(responseReport != null && responseReport.getSuccess() ?
                    form.getScore().toString() :
                    "0");
        }

        if (icon != null) {
            // Each break reaches hideScore and each return keeps the score. Position 0 always
            // hides it, position 1 hides it only when there is no form, and position 2 hides it
            // only for a "wysiwyg" form. All other positions keep it.
            switch (position) {
                case 0:
                    break;
                case 1:
                    if (form == null) {
                        break;
                    }
                    return;
                case 2:
                    if (form != null) {
                        switch (form.getType()) {
                            case "wysiwyg":
                                break;
                            default:
                                return;
                        }
                        break;
                    }
                    return;
                default:
                    return;
            }
            hideScore(icon, score);
        }
    }
}
