/*
 * Adapts the shared comment screen to the glasses layout by supplying glass variants of the list
 * fragment, the add fragment and the activity layout. displayAddCommentFragment opens the add
 * panel, optionally with a circular reveal, and reads the page and parent-comment extras from the
 * intent so the add fragment can show what the new comment is attached to. The refresh menu item
 * reloads the list fragment. Each time the screen resumes, the glasses help for comments is shown
 * again.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.glass.comments;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.fragments.GlassAddCommentFragment;
import com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.fragments.GlassListCommentsFragment;
import com.elvovik.peoplbrain.editor.libraries.comment.views.CommentView;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.Page;

public class GlassCommentActivity extends CommentActivity {

    /**
     * Only reloads the list fragment's contents; if that fragment has not been created yet,
     * nothing happens.
     */
    private void setupFragments() {
        if(getCommentListFragment() != null) {
            getCommentListFragment().refreshList();
        }
    }

    @Override
    protected Fragment createListFragment()
    {
        return new GlassListCommentsFragment();
    }

    @Override
    protected Fragment createAddFragment()
    {
        return new GlassAddCommentFragment();
    }

    /**
     * Replaces any existing params on the list layout with full width, wrap-content height and a
     * right margin of `margin` pixels, with the other three margins at zero; does nothing while
     * the list layout is absent.
     */
    @Override
    protected void setListLayoutMargin(int margin)
    {
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, margin, 0);
            if (getListLayout() != null) {
                getListLayout().setLayoutParams(params);
            }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void displayAddCommentFragment(final Intent intent, boolean ripple) {
        // The add fragment, add layout and list layout must all exist; if any is missing, the call
        // does nothing and the panel stays hidden.
        if (getCommentAddFragment() != null && getAddLayout() != null && getListLayout() != null) {
            // Check if the runtime version is at least Lollipop
            if (ripple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // get the final radius for the clipping circle
                float finalRadius = (float) Math.hypot(getAddLayout().getWidth(), getAddLayout().getHeight());

                // create the animator for this view (the start radius is zero)
                Animator circularReveal = ViewAnimationUtils.createCircularReveal(getAddLayout(), getAddLayout().getWidth(), getAddLayout().getHeight(), 0, finalRadius);
                // The reveal grows from the panel's bottom-right corner (width, height). A final
                // radius of hypot(width, height) reaches the opposite corner and uncovers the
                // whole panel; for a 300x400 panel that is 500. Without ripple, or below Lollipop,
                // the panel appears at once and this method never opens the keyboard.
                circularReveal.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The keyboard opens only after the reveal finishes. The fragment is
                        // checked again because it may be gone by the time the animation ends.
                        if (getCommentAddFragment() != null) {
                            getCommentAddFragment().displayOrHideKeyboard(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                // A 250 ms reveal.
                circularReveal.setDuration(250);

                // start the animation
                circularReveal.start();
            }
            // Extras are applied whether or not the reveal ran, so a plain open still shows the
            // embedded page or parent comment.
            if (intent != null && intent.getExtras() != null) {
                // A page stored under this literal key is attached to the new comment, and its
                // step preview is shown inside the add layout.
                if (intent.hasExtra("peoplbrain.comment.extra.PAGE")) {
                    getCommentAddFragment().setEmbedPageRef((Page) intent.getExtras().getSerializable("peoplbrain.comment.extra.PAGE"));
                    getCommentAddFragment().displayEmbedStepView(getAddLayout());
                }
                // A parent comment turns the new comment into an answer; this and the page extra
                // can both apply to the same intent.
                if (intent.hasExtra(CommentView.EXTRA_EMBED_COMMENT)) {
                    getCommentAddFragment().setEmbedParentComment((Comment) (intent.getExtras().getSerializable(CommentView.EXTRA_EMBED_COMMENT)));
                    getCommentAddFragment().displayEmbedAnswerView(getAddLayout());
                }
            }
            // INVISIBLE hides the add button but keeps its space in the layout while the panel is
            // open.
            if (getFabAddComment() != null) {
                getFabAddComment().setVisibility(View.INVISIBLE);
            }
            getAddLayout().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.picomto_glass_comment_activity;
    }


    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getFabAddComment() != null) {
            // The accessibility label is two string resources joined with no separator between
            // them.
            getFabAddComment().setContentDescription(getString(R.string.picomto_voice_command_option_multi_command) + getString(R.string.picomto_voice_command_add_comment));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_comment_glass, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item reloads the list and consumes the event; every other item goes to the
        // base handling.
        if (item.getItemId() == R.id.menu_refresh) {
            setupFragments();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user comes back from another screen, so the
        // help is shown again each time.
        GlassesHelper.showCommentHelp(this);
    }
}
