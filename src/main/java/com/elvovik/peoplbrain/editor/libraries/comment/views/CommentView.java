/*
 * Base view for one comment row, also used to show publish-log entries. setInformations fills the
 * author, date, text, status, avatar and revision info, indents replies by level, shows the how-to
 * and step previews, and wires the answer button. setPublishLogInformations fills a smaller set
 * and always hides the answer button. Child views are looked up by id on each call, and most
 * setters skip views the layout lacks, so subclasses can use leaner layouts. resolvePage is
 * protected so subclasses share the same page lookup.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.views;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentRecyclerAdapter;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PublishLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;

public class CommentView extends ConstraintLayout {

    public static final String EXTRA_SELECTED_PAGE = "peoplbrain.commentview.extra.embed.page";
    /**
     * Key under which the comment being answered travels to the comment screen.
     */
    public static final String EXTRA_EMBED_COMMENT = "peoplbrain.commentview.extra.embed.comment";
    /**
     * Key under which a how-to attachment is sent when its preview's delete button is tapped.
     */
    public static final String EXTRA_ATTACHMENT = "peoplbrain.commentview.extra.embed.attachment";


    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void setUsername(String username) {
        TextView usernameTextView = findViewById(R.id.username_comment);
        // A null username leaves whatever text the recycled row already shows.
        if (username != null) {
            usernameTextView.setText(username);
        }
    }

    protected void setMessageContent(String message) {
        TextView messageTextView = findViewById(R.id.message_comment);
        if (messageTextView != null) {
            messageTextView.setText(message);
        }
    }


    protected void setDate(Date date) {
        TextView dateTextView = findViewById(R.id.date_comment);
        if (dateTextView != null) {
            // Quoted parts are literal text, so a time of 14:07 prints as 14h07 after the
            // day/month/year and the literal "à".
            dateTextView.setText(DateFormat.format("dd/MM/yyyy \'à\' HH\'h\'mm", date));
        }
    }

    protected void setStatus(String status) {
        StatusView statusView = findViewById(R.id.status_comment);
        if (statusView != null) {
            statusView.bindData(status);
        }
    }

    protected void setAvatar(String linkAvatar) {
        ImageView avatarImageView = findViewById(R.id.avatar_comment);
        if (avatarImageView != null) {
            // The avatar is center-cropped and then clipped to a circle; Glide picks the disk
            // caching automatically.
            Glide.with(getContext()).load(linkAvatar).apply(new RequestOptions().centerCrop().circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(avatarImageView);
        }
    }

    protected void setRevisionInfo(String revisionInfo) {
        TextView revisionInfoTextView = findViewById(R.id.revision_info);
        if (revisionInfoTextView != null) {
            // A null revision hides the label; any other value shows it.
            revisionInfoTextView.setVisibility(revisionInfo != null ? View.VISIBLE : View.GONE);
            revisionInfoTextView.setText(revisionInfo);
        }
    }

    public void setInformations(final Comment comment, CommentRecyclerAdapter commentRecyclerAdapter, int position) {
        ImageView answerView = findViewById(R.id.answer_comment);
        // The comment, its user and the adapter must be non-null, since they are dereferenced
        // without checks.
        final HowTo howTo = commentRecyclerAdapter.getHowTo();
        setUsername(comment.getUser().getUsername());
        setDate(comment.getCreatedAt());
        setMessageContent(comment.getText());
        setStatus(comment.getPublicationStatus());
        setAvatar(comment.getUser().getAvatar());
        setRevisionInfo(comment.getRevision());
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so this is the padding
        // dimension in pixels, truncated to int.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.peoplbrain_editor_padding), getContext().getResources().getDisplayMetrics());
        // Uniform padding is reset first so a recycled row does not keep the indent of an earlier
        // reply.
        setPadding(padding, padding, padding, padding);
        // A null or zero level marks a top-level comment, which keeps the uniform padding.
        if(comment.getLevel() != null && comment.getLevel() != 0) {
            int indentWidth;
            // A reply is indented by padding*(level+1) plus one avatar width per level, with the
            // level capped at the hierarchy limit. With 16 px padding and 40 px avatars, level 2
            // gives 16*3 + 2*40 = 128. At a limit of 3, level 5 gives 16*4 + 3*40 = 184.
            if(comment.getLevel() <= getResources().getInteger(R.integer.peoplbrain_editor_func_comments_hierarchy)) {
                indentWidth = padding * (comment.getLevel()+1);
                indentWidth += comment.getLevel() *  ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.peoplbrain_editor_avatar_size), getContext().getResources().getDisplayMetrics()));
            } else {
                indentWidth = padding * (getResources().getInteger(R.integer.peoplbrain_editor_func_comments_hierarchy)+1);
                indentWidth += getResources().getInteger(R.integer.peoplbrain_editor_func_comments_hierarchy) *  ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.peoplbrain_editor_avatar_size), getContext().getResources().getDisplayMetrics()));
            }
            // Only the left padding grows; the other sides keep the base padding.
            setPadding(indentWidth, padding, padding, padding);
        }
        RelativeLayoutHowtoPreview reactionnaryHowto = findViewById(R.id.container_howto_preview);
        if (reactionnaryHowto != null) {
            // The how-to preview is shown only when the comment carries a how-to.
            if (comment.getHowto() != null) {
                reactionnaryHowto.bindData(comment.getHowto(), commentRecyclerAdapter.getLang(), false);
                reactionnaryHowto.setVisibility(View.VISIBLE);
            } else {
                reactionnaryHowto.setVisibility(View.GONE);
            }
        }
        RelativeLayoutStepPreview pagePreview = findViewById(R.id.container_step_preview);
        if (pagePreview != null) {
            // The step preview is hidden when there is no reference, it is empty, or there is no
            // how-to. Otherwise it is bound to the resolved page, which can still be null if the
            // reference matches nothing.
            if (comment.getPageRef() == null || comment.getPageRef().length() <= 0 || howTo == null) {
                pagePreview.setVisibility(GONE);
            } else {
                pagePreview.bindData(resolvePage(howTo, comment.getPageRef()), commentRecyclerAdapter.getLang(), false);
                pagePreview.setVisibility(View.VISIBLE);
            }
        }

        if (answerView != null) {
            // The answer button is visible only when both publication statuses are present and
            // equal.
            if (comment.getPublicationStatus() == null || howTo == null || howTo.getPublicationStatus() == null || !comment.getPublicationStatus().equals(howTo.getPublicationStatus())) {
                answerView.setVisibility(GONE);
            } else {
                answerView.setVisibility(View.VISIBLE);
                answerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(CommentView.EXTRA_EMBED_COMMENT, comment);
                        // The page extra is added only when the comment has a page reference.
                        if (comment.getPageRef() != null) {
                            intent.putExtra(CommentActivity.EXTRA_PAGE, resolvePage(howTo, comment.getPageRef()));
                        }
                        // A comment activity opens its add panel with a reveal. The editor
                        // launches the comment screen instead. Any other host ignores the tap.
                        if (getContext() instanceof CommentActivity) {
                            ((CommentActivity) getContext()).displayAddCommentFragment(intent,true);
                        } else if (getContext() instanceof PeoplbrainEditorActivity) {
                            ((PeoplbrainEditorActivity) getContext()).launchCommentActivity(resolvePage(howTo, comment.getPageRef()), comment);
                        }

                    }
                });
            }
        }
    }

    /**
     * The publication status must be non-null, because equals is called on it. For a REVIEWED
     * entry, the message is replaced by the "new in this version" text for `lang` when that map
     * has the language; otherwise the log message is used.
     */
    public void setPublishLogInformations(PublishLog publishLog, String lang) {
        setUsername(publishLog.getUser().getUsername());
        setUsername(publishLog.getUser().getUsername());
        setDate(publishLog.getCreatedAt());
        String messageToSet = publishLog.getMessage();
        if(publishLog.getPublicationStatus().equals(HowTo.PublicationType.REVIEWED.getValue()) && publishLog.getNewInThisVersion() != null && publishLog.getNewInThisVersion().containsKey(lang)) {
            messageToSet = publishLog.getNewInThisVersion().get(lang);
        }
        setMessageContent(messageToSet);
        setStatus(publishLog.getPublicationStatus());
        setAvatar(publishLog.getUser().getAvatar());
        // Log entries cannot be answered, so the answer button is always hidden here.
        ImageView answerView = (ImageView) findViewById(R.id.answer_comment);
        if(answerView != null)
        answerView.setVisibility(View.GONE);
    }

    protected Page resolvePage(HowTo howTo, String pageRefString) {
        // Returns null without a how-to or with a null or empty reference; otherwise the how-to
        // looks the page up.
        if (howTo != null && pageRefString != null && !pageRefString.equals("")) {
            return howTo.findPageByReference(pageRefString);
        }
        return null;
    }
}
