/*
 * Lists the top-level comments of the editor activity's current page in a vertical RecyclerView
 * through a CommentEditorAdapter, and opens the comment screen for that page when the add row is
 * pressed. The adapter is given all the activity's comments, its how-to and its language, and
 * updatePage then narrows the visible items to comments with no parent whose page reference
 * matches the current page. updatePage runs on attach, after the view is built and when called
 * from the step editor, and it has no effect until both the activity and the adapter exist.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.editor.comment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.Page;

import java.util.ArrayList;

public class CommentsEditorFragment extends Fragment implements CommentEditorAdapter.AddButtonListener {
    private PeoplbrainEditorActivity editorActivity = null;
    private CommentEditorAdapter commentAdapter;

    /* ================================================= */
    /* ================ LIFE CYCLE ===================== */
    /* ================================================= */

    @Override
    public void addButtonClicked() {
        // Called by the adapter's add row, always for the activity's current page rather than a
        // page passed in.
        editorActivity.launchCommentActivity(editorActivity.getCurrentPage(), null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorActivity = (PeoplbrainEditorActivity) context;
        // On a first attach commentAdapter is still null, so this call only has an effect when a
        // retained instance kept an adapter from an earlier view.
        updatePage(editorActivity.getCurrentPage());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, while onAttach still
        // rebinds editorActivity to the new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(getLayoutId(), container, false);

        if (view != null) {

            RecyclerView recyclerView = view.findViewById(R.id.peoplbrain_editor_comment_recycler_view);

            commentAdapter = new CommentEditorAdapter(this);
            PeoplbrainCollection<Comment> comments = editorActivity.getComments();

            // A null collection, or one with a null result, is replaced by an empty one so the
            // adapter always starts from a non-null list.
            if (comments == null || comments.getResult() == null) {
                comments = new PeoplbrainCollection<Comment>();
            }

            commentAdapter.setOriginalList(comments);
            commentAdapter.setHowTo(editorActivity.getHowto());
            commentAdapter.setLang(editorActivity.getCurrentLang());

            recyclerView.setAdapter(commentAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(editorActivity.getApplicationContext(), RecyclerView.VERTICAL, false));

            // Applies the page filter right after the adapter exists, because the calls made on
            // attach could not.
            updatePage(editorActivity.getCurrentPage());
        }

        // A restored state runs the same filtering a second time with the same current page.
        if (savedInstanceState != null) {
            updatePage(editorActivity.getCurrentPage());
        }

        return view;
    }

    /**
     * The argument only has to be non-null; filtering always uses the activity's current page.
     */
    public void updatePage(Page page) {
        if (page == null) return;
        if (editorActivity == null) return;

        if (editorActivity.getComments() != null) {

            if (commentAdapter != null) {

                ArrayList<Comment> commentsFiltered = new ArrayList<Comment>();
                commentAdapter.setOriginalList(editorActivity.getComments());
                commentAdapter.setHowTo(editorActivity.getHowto());

                // Keep only the top-level comments of the current page
                for (Comment comment : editorActivity.getComments()) {
                    // For example, comments A (page p1, no parent), B (page p1, parent A) and C
                    // (page p2) with current page p1 leave only A.
                    if (comment.getParentId() == null &&
                            comment.getPageRef() != null && editorActivity.getCurrentPage() != null && editorActivity.getCurrentPage().getReference() != null) {
                        if (comment.getPageRef().equals(editorActivity.getCurrentPage().getReference())) {
                            commentsFiltered.add(comment);
                        }
                    }
                }
                commentAdapter.filterItems(commentsFiltered);
                // A full refresh is needed because filterItems replaces the whole visible list.
                commentAdapter.notifyDataSetChanged();
            }

        }
    }

    private int getLayoutId() {
        return R.layout.peoplbrain_editor_comment_fragment;
    }
}
