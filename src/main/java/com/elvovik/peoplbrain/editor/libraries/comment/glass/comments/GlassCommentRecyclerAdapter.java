/*
 * Comment list adapter for the glasses layout. It provides its own row layout and binds rows
 * through a private glass holder when it receives one; otherwise it leaves binding to the base
 * adapter.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.glass.comments;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentRecyclerAdapter;
import com.elvovik.peoplbrain.model.Comment;

public class GlassCommentRecyclerAdapter extends CommentRecyclerAdapter
{
    @Override
    protected int getLayoutId() {
        return R.layout.picomto_glass_comment_line;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // For a glass holder, the comment at `position` is bound into its view together with this
        // adapter and the position. Any other holder falls through to the base binding.
        if (viewHolder instanceof GlassCommentViewHolder) {
            Comment comment = (Comment) getItems().get(position);
            ((GlassCommentViewHolder) viewHolder).commentView.setInformations(comment, this, position);
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    private class GlassCommentViewHolder extends RecyclerView.ViewHolder {

        private GlassCommentView commentView;
        protected GlassCommentViewHolder()
        {
            super(null);
        }
    }
}
