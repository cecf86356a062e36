/*
 * Shows a preview of one page (a step) inside the comment screen and routes taps back to the
 * hosting CommentActivity. bindData finds the inner container, picks a label for the step and
 * makes a tap on the container call onStepSelected. When asked, it also shows a delete icon that
 * hides the row and calls deleteAttachement. Both calls carry the page as an Intent extra and are
 * made only when the view's context is a CommentActivity.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.views;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.model.Page;

public class RelativeLayoutStepPreview extends RelativeLayout {

    public RelativeLayoutStepPreview(Context context) {
        super(context);
    }

    public RelativeLayoutStepPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutStepPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces the listeners set by an earlier call, so the same view can be rebound to
     * another page. If the container id is not in the inflated layout, nothing changes.
     */
    public void bindData(Page page, String language, boolean showDelete) {
        RelativeLayout attactmentItem = findViewById(R.id.container_step_preview);

        if (attactmentItem != null) {

            attactmentItem.setVisibility(View.VISIBLE);

            TextView mainText = attactmentItem.findViewById(R.id.step_comment);
            ImageView deleteIcon = attactmentItem.findViewById(R.id.delete_step);

            // With no page or no language, neither the label nor the tap listener is set, but the
            // delete icon below is still configured.
            if (page != null && language != null) {

                if (mainText != null) {

                    String main = null;

                    // The label is chosen in this order: the step text in the given language if it
                    // is non-empty, then the page name with its HTML stripped, then a numbered
                    // fallback.
                    if (page.getStep() != null && page.getStep().get(language) != null && page.getStep().get(language).length() > 0) {
                        main = page.getStep().get(language);
                    } else {

                        if (page.getName() != null && page.getName().get(language) != null) {

                            // The name holds HTML, so it is rendered to plain text, trimmed and
                            // joined onto one line; for example "<p>Mix</p>" becomes "Mix".
                            main = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    ? Html.fromHtml(page.getName().get(language), Html.FROM_HTML_MODE_LEGACY)
                                    : Html.fromHtml(page.getName().get(language)))
                                    .toString().trim().replaceAll("\n", "");

                            // A name made only of markup or spaces ends up empty here and falls
                            // back to the number. Position is zero-based, so position 2 shows as
                            // step 3.
                            if (main.length() <= 0) {
                                main = getResources().getString(R.string.peoplbrain_editor_comments_step_name) + " " + (page.getPosition() + 1);
                            }
                        } else {
                            main = getResources().getString(R.string.peoplbrain_editor_comments_step_name) + " " + (page.getPosition() + 1);
                        }
                    }

                    mainText.setText(main);
                }

                attactmentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("peoplbrain.add.comment.action.step.selected");
                            intent.putExtra("peoplbrain.commentview.extra.embed.page", page);

                            if (getContext() != null && getContext() instanceof CommentActivity) {
                                ((CommentActivity) getContext()).onStepSelected(intent);
                            }
                    }
                });
            }

            if (deleteIcon != null) {
                if (showDelete) {

                    deleteIcon.setVisibility(View.VISIBLE);

                    deleteIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The row is hidden first, whether or not the activity call below is
                            // reached.
                            attactmentItem.setVisibility(View.GONE);

                            Intent intent = new Intent();
                            intent.putExtra("peoplbrain.commentview.extra.embed.attachment", page);

                            if (getContext() != null && getContext() instanceof CommentActivity) {
                                ((CommentActivity) getContext()).deleteAttachement(intent);
                            }
                        }
                    });
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
