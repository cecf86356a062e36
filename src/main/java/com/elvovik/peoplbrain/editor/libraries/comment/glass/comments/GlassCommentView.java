/*
 * Comment row for the glasses layout that reuses the base binding and adds a text answer button
 * labelled with the row's 1-based number. The button appears only when the comment's publication
 * status equals the how-to's. Tapping it builds an intent with the comment and its resolved page.
 * The host then either opens its add panel with a reveal or, from the editor, launches the comment
 * screen.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.glass.comments;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentRecyclerAdapter;
import com.elvovik.peoplbrain.editor.libraries.comment.views.CommentView;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;

public class GlassCommentView extends CommentView
{
    public GlassCommentView(Context context) {
        super(context);
    }

    public GlassCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GlassCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Page resolvePage(HowTo howTo, String pageRefString) {
        // Returns null when there is no how-to or the reference is null or empty; otherwise it
        // asks the how-to to find the page by that reference.
        if (howTo != null && pageRefString != null && !pageRefString.equals("")) {
            return howTo.findPageByReference(pageRefString);
        }
        return null;
    }
    @Override
    public void setInformations(final Comment comment, CommentRecyclerAdapter commentRecyclerAdapter, final int position) {
        // The base binding runs first, so the common fields, indent and previews are set before
        // the glass answer label is handled.
        super.setInformations(comment, commentRecyclerAdapter, position);
        final HowTo howTo = commentRecyclerAdapter.getHowTo();

        TextView answerTextView = (TextView) findViewById(R.id.answer_comment_textview);
        if (answerTextView != null) {
            // The answer label is hidden when either status is missing or the two differ, for
            // example a comment at status A under a how-to at status B.
            if (comment.getPublicationStatus() == null || howTo == null || howTo.getPublicationStatus() == null || !comment.getPublicationStatus().equals(howTo.getPublicationStatus())) {
                answerTextView.setVisibility(GONE);
            } else {
                answerTextView.setVisibility(View.VISIBLE);
                answerTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(CommentView.EXTRA_EMBED_COMMENT, comment);
                        // The page is added only when the comment has a reference. If the how-to
                        // cannot find that page, resolvePage still yields null and null is stored.
                        if (comment.getPageRef() != null) {
                            intent.putExtra(CommentActivity.EXTRA_PAGE, resolvePage(howTo, comment.getPageRef()));
                        }
                        // The host decides the behaviour: a comment activity opens its add panel
                        // with the ripple, and the editor launches the comment screen for the page
                        // and comment. In any other context the tap does nothing.
                        if (getContext() instanceof CommentActivity) {
                            ((CommentActivity) getContext()).displayAddCommentFragment(intent,true);
                        } else if (getContext() instanceof PeoplbrainEditorActivity) {
                            ((PeoplbrainEditorActivity) getContext()).launchCommentActivity(resolvePage(howTo, comment.getPageRef()), comment);
                        }
                    }
                });
                // The 0-based position is shifted by one, so the first row is labelled with 1.
                answerTextView.setText(getResources().getString(R.string.picomto_glass_answer_to_comment, (position+1)));
            }
        }
    }
}
