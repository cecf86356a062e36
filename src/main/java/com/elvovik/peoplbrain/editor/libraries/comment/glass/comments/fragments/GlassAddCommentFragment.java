/*
 * Add-comment fragment that keeps all of the base behaviour and only swaps in the glasses layout
 * resource.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.fragments;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.fragments.AddCommentFragment;

public class GlassAddCommentFragment  extends AddCommentFragment{
    @Override
    protected int getLayoutResId() {
        return R.layout.picomto_glass_add_comment_fragment;
    }
}
