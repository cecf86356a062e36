/*
 * Provides the comment composer shown inside a CommentActivity. It copies the howto, session, user
 * and language from that activity in onCreate, then inflates a view with an avatar, a text field
 * and buttons for embedding a howto or a step. Optional arguments can pre-attach a parent comment
 * or a page, which onCreateView renders as previews; onViewCreated then raises the keyboard. The
 * embed buttons start picker activities through the parent activity, and the add button packs the
 * text and all three embeds into an intent for AddCommentActivity. resetCommentViews clears that
 * shared embed state and the arguments so the next comment starts empty.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.AddCommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.views.RelativeLayoutHowtoPreview;
import com.elvovik.peoplbrain.editor.libraries.comment.views.RelativeLayoutStepPreview;
import com.elvovik.peoplbrain.editor.libraries.pickers.howtoPicker.HowtoPickerActivity;
import com.elvovik.peoplbrain.editor.libraries.pickers.stepPicker.SelectStepActivity;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Comment Fragment Screen.
 */

public class AddCommentFragment extends Fragment{

    /**
     * Extra Constant : EXTRA_FRAGMENT_ADD_PAGE.
     */
    public static final String EXTRA_FRAGMENT_ADD_PAGE = "peoplbrain.comment.add.extra.PAGE";

    /**
     * Extra Constant : EXTRA_FRAGMENT_ADD_COMMENT.
     */
    public static final String EXTRA_FRAGMENT_ADD_COMMENT = "peoplbrain.comment.add.extra.COMMENT";

    /**
     * Extra Constant : EXTRA_FRAGMENT_ADD_OPEN_FRAGMENT.
     */
    public static final String EXTRA_FRAGMENT_ADD_OPEN_FRAGMENT = "peoplbrain.comment.add.extra.OPEN.FRAGMENT";

    /**
     * Session's ID.
     */
    private String session = null;

    /**
     * Current HowTo.
     */
    private HowTo howto = null;

    /**
     * User to add Comment.
     */
    private User user = null;

    /**
     * Current Language.
     */
    private String lang = null;

    /**
     * Parent Activity.
     */
    private CommentActivity activity;

    /**
     * Embed HowTo.
     */
    private HowTo embedHowTo = null;

    /**
     * Embed Page Reference.
     */
    private Page embedPage = null;

    /**
     * Embed Parent Comment.
     */
    private Comment embedComment = null;

    /**
     * Edit Text View.
     */
    private EditText commentInput;

    /**
     * @see HowTo
     *
     * @return HowTo
     */
    private HowTo getEmbedHowTo() {
        return this.embedHowTo;
    }

    /**
     * @see Page
     *
     * @return Page
     */
    private Page getEmbedPage() {
        return this.embedPage;
    }

    /**
     * @see Comment
     *
     * @return Comment
     */
    private Comment getEmbedComment() {
        return this.embedComment;
    }

    /**
     * Layout inflated by onCreateView. A subclass may override it to supply another layout, which
     * must use the same view ids for the lookups in this class to find anything.
     */
    protected int getLayoutResId() {
        return R.layout.peoplbrain_editor_add_comment_fragment;
    }

    /**
     * Display Embed Answer View.
     *
     * @param view View
     */
    @SuppressLint("SetTextI18n")
    public void displayEmbedAnswerView(View view) {
        // Does nothing when no parent comment is attached. Otherwise it reveals the answer block,
        // filling the author line through a formatted string resource and the body from the
        // comment text; each missing view is simply skipped.
        if(this.embedComment != null) {
            LinearLayout container = view.findViewById(R.id.layout_answer_comment);
            if(container != null) {
                container.setVisibility(View.VISIBLE);

                TextView author = view.findViewById(R.id.answer_comment_author);
                TextView content = view.findViewById(R.id.answer_comment_content);

                if(author != null) {
                    // Assumes the embedded comment carries a user, whose username fills the
                    // placeholder of the answer-to string.
                    author.setText(this.getResources().getString(R.string.peoplbrain_editor_comments_answer_to, this.embedComment.getUser().getUsername()));
                }

                if(content != null) {
                    content.setText(this.embedComment.getText());
                }
            }
        }
    }

    /**
     * Display Embed HowTo View.
     *
     * @param view View
     */
    public void displayEmbedHowtoView(View view) {
        // The preview is bound only when a howto is attached, but the insert-howto button is
        // hidden either way while this view is shown.
        final RelativeLayoutHowtoPreview container = view.findViewById(R.id.container_howto_preview);
        if(container != null && this.embedHowTo != null) {
            container.bindData(this.embedHowTo, this.lang, true);
        }
        final ImageButton embedStep = view.findViewById(R.id.button_insert_howto);
        if(embedStep != null)
            embedStep.setVisibility(View.GONE);
    }

    /**
     * Display Embed Step View.
     *
     * @param view View
     */
    public void displayEmbedStepView(View view) {
        // Mirrors the howto case for a page: the step preview is bound only when a page is
        // attached, while the insert-step button is hidden regardless.
        final RelativeLayoutStepPreview container = view.findViewById(R.id.container_step_preview);
        if(container != null && this.embedPage != null) {
            container.bindData(this.embedPage, this.lang, true);
        }
        final ImageButton embedStep = view.findViewById(R.id.button_insert_step);
        if(embedStep != null)
            embedStep.setVisibility(View.GONE);
    }

    /**
     * Display or Hide Keyboard.
     *
     * @param displayToggle Boolean
     */
    public void displayOrHideKeyboard(boolean displayToggle) {
        // Any exception, for instance a context that is not an Activity, is printed and swallowed,
        // so keyboard handling never propagates an error to the caller.
        try{
            if(displayToggle) {
                // The keyboard is raised only if the input exists and requestFocus actually gave
                // it focus.
                if(this.commentInput != null && this.commentInput.requestFocus()) {
                    if(this.getContext() != null) {
                        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput shows the keyboard with SHOW_FORCED when it is hidden;
                        // if it is already shown, it hides it only when it had been shown
                        // implicitly.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }
            }else{
                // Hiding takes two steps: the window's soft-input mode is set to always hidden so
                // focus changes do not bring the keyboard back, and a keyboard that is already
                // open is dismissed through the focused view's window token.
                Context context = this.getContext();
                if(context != null){
                    ((Activity)context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Without a focused view there is no token to pass, so only the soft-input
                    // mode change applies.
                    if(((Activity)context).getCurrentFocus() != null && ((Activity)context).getCurrentFocus().getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hide HowTo Embed View.
     *
     * @param view View
     */
    public void hideEmbedHowtoView(View view) {
        // Clears the attached howto and shows its insert button again; the preview container's
        // visibility is not changed here.
        this.setEmbedHowTo(null);

        final ImageButton button = view.findViewById(R.id.button_insert_howto);
        if(button != null)
            button.setVisibility(View.VISIBLE);
    }

    /**
     * Hide Page Embed View.
     *
     * @param view View
     */
    public void hideEmbedStepView(View view) {
        // Clears the attached page and shows the insert-step button again; the step preview's
        // visibility is left as it is.
        this.setEmbedPageRef(null);

        final ImageButton button = view.findViewById(R.id.button_insert_step);
        if(button != null)
            button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so the fields copied here and the
        // embeds chosen so far survive rotation without onCreate running again.
        setRetainInstance(true);

        // The host must be a CommentActivity, otherwise the cast throws. The values copied here
        // are shared by the click handlers set up in onCreateView.
        this.activity = ((CommentActivity)this.getActivity());
        if(this.activity != null) {
            this.howto = this.activity.getHowto();
            this.session = this.activity.getSession();
            this.user = this.activity.getCurrentUser();
            this.lang = this.activity.getLang();
        }

        // Each recognised argument attaches its embed and then calls the activity's
        // displayAddCommentFragment(null, false). When both a comment and a page are given, that
        // call is made once for each.
        if(this.getArguments() != null && this.getArguments().size() > 0) {
            if(this.getArguments().get(EXTRA_FRAGMENT_ADD_COMMENT) != null) {
                this.embedComment = (Comment) this.getArguments().getSerializable(EXTRA_FRAGMENT_ADD_COMMENT);
                this.activity.displayAddCommentFragment(null, false);
            }
            if(this.getArguments().get(EXTRA_FRAGMENT_ADD_PAGE) != null) {
                this.embedPage = (Page) this.getArguments().getSerializable(EXTRA_FRAGMENT_ADD_PAGE);
                this.activity.displayAddCommentFragment(null, false);
            }
            // The open flag carries no embed. It triggers the same activity call only when it is
            // present and true.
            if(this.getArguments().get(EXTRA_FRAGMENT_ADD_OPEN_FRAGMENT) != null && this.getArguments().getBoolean(EXTRA_FRAGMENT_ADD_OPEN_FRAGMENT)){
                this.activity.displayAddCommentFragment(null, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutResId(), container, false);
        // The avatar is loaded only for a known user. Glide skips its memory cache and crops the
        // image to a circle, and any load error is printed rather than thrown.
        if(this.user != null) {
            final ImageView avatar = view.findViewById(R.id.avatar_add_comment);
            if (avatar != null) {
                try{
                    File cached = SyncOffline.getInstance().getCachedFile(view.getContext(), this.user.getAvatar());
                    // If the offline cache holds no file for this avatar, Glide loads the user's
                    // avatar value directly; otherwise it loads the cached File.
                    Object object = !cached.exists() ? this.user.getAvatar() : cached;
                    Glide
                            .with(this)
                            .load(object)
                            .apply(new RequestOptions().skipMemoryCache(true).circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .into(avatar);
                }catch (Exception ex) {
                    System.err.println("Cannot print Glide : " + ex.getMessage());
                }
            }else{
                System.out.println("ERROR : Empty AVATAR");
            }
        }

        final ImageButton embedHowTo = view.findViewById(R.id.button_insert_howto);
        final ImageButton embedStep = view.findViewById(R.id.button_insert_step);
        if(embedHowTo != null) {
            embedHowTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The howto picker receives the language and session. Because the activity,
                    // not this fragment, starts it, the result arrives in the activity under
                    // REQUEST_CODE_ADD_EMBED_HOWTO.
                    Intent intentPicker = new Intent(activity, HowtoPickerActivity.class);
                    intentPicker.putExtra("peoplbrain.search.extra.LANG", lang);
                    intentPicker.putExtra("peoplbrain.search.extra.SESSION_ID", session);
                    intentPicker.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intentPicker, CommentActivity.REQUEST_CODE_ADD_EMBED_HOWTO);
                }
            });
        }

        if(embedStep != null) {
            embedStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The step picker receives the language, the current howto and the activity's
                    // getFromEditor value; its result returns to the activity under
                    // REQUEST_CODE_SELECT_STEP.
                    Intent intent = new Intent(activity, SelectStepActivity.class);
                    intent.putExtra("peoplbrain.select.extra.LANG", lang);
                    intent.putExtra("peoplbrain.select.extra.HOWTO", howto);
                    intent.putExtra("peoplbrain.select.extra.PATHS", activity.getFromEditor());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intent, CommentActivity.REQUEST_CODE_SELECT_STEP);
                }
            });
        }

        /**
         * Add Comment Button.
         */
        Button addButton = view.findViewById(R.id.button_add_comment);
        if(addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(UtilsOffline.isOnline(activity)) {
                        // Text shorter than three characters is refused with a snackbar unless a
                        // howto is embedded. For example, "ok" on its own is refused, while "ok"
                        // with an embedded howto, or even empty text with one, goes through. An
                        // embedded page or parent comment does not waive this check.
                        if ((commentInput.getText().toString().length() < 3 && (AddCommentFragment.this.embedHowTo == null))) {
                            final View parentView = activity.findViewById(R.id.editor_comment_activity_container);
                            GlobalUtils.displayNeutralSnackBar(parentView, getContext(), getResources().getString(R.string.peoplbrain_editor_comments_empty_comment), Snackbar.LENGTH_LONG);
                        } else {

                            /**
                             * Hide Keyboard.
                             */
                            displayOrHideKeyboard(false);

                            // The keyboard has been dismissed by this point. Each embed is put as
                            // an extra even when it is null, so AddCommentActivity always receives
                            // all three keys.
                            Intent intentAddComment = new Intent(activity, AddCommentActivity.class);
                            intentAddComment.putExtra("peoplbrain.add.comment.extra.message", commentInput.getText().toString());
                            intentAddComment.putExtra("peoplbrain.add.comment.extra.howto", howto);
                            intentAddComment.putExtra("peoplbrain.add.comment.extra.session.id", session);
                            intentAddComment.putExtra("peoplbrain.add.comment.extra.embed.howto", getEmbedHowTo());
                            intentAddComment.putExtra("peoplbrain.add.comment.extra.embed.page.ref", getEmbedPage());
                            intentAddComment.putExtra("peoplbrain.add.comment.extra.embed.parent.comment", getEmbedComment());
                            intentAddComment.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The result returns to the activity under REQUEST_CODE_ADD_COMMENT,
                            // and the fade animations replace the default transition.
                            activity.startActivityForResult(intentAddComment, CommentActivity.REQUEST_CODE_ADD_COMMENT);
                            activity.overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                        }
                    }else{
                        // The commenting-mode message is the default; it is replaced by the
                        // unavailable-offline message when the fragment's own context also reports
                        // no connection. The snackbar appears only while the fragment still has a
                        // view.
                        String message = getResources().getString(R.string.peoplbrain_commenting_mode_offline_message);
                        if (!UtilsOffline.isOnline(getContext())) {
                            message = getResources().getString(R.string.peoplbrain_editor_comments_unavailable_offline);
                        }
                        if(getView() != null){
                            GlobalUtils.displayErrorSnackBar(getView(), getContext(), message, Snackbar.LENGTH_LONG);
                        }
                    }
                }
            });
        }

        /**
         * Click on Main Container.
         */
        RelativeLayout allLayout = (RelativeLayout) view.findViewById(R.id.add_comment_container);
        // A tap on the container background is passed to the activity's backEvent.
        if(allLayout != null) {
            allLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity != null) {
                        activity.backEvent();
                    }
                }
            });
        }

        // Re-applies any embeds that are already set, so a recreated view shows the attachments
        // chosen before it was rebuilt.
        if(this.getEmbedHowTo() != null) {
            this.displayEmbedHowtoView(view);
        }
        if(this.getEmbedPage() != null) {
            this.displayEmbedStepView(view);
        }
        if(this.getEmbedComment() != null) {
            this.displayEmbedAnswerView(view);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the host reference that the click handlers read, since a retained fragment can
        // be reattached to a new activity.
        this.activity = (CommentActivity) this.getActivity();
    }


    /**
     * Method called once the Fragment view has been created
     *
     * @param view  The current Fragment view
     * @param savedInstanceState instanceState of the current Fragment if
     *                           Activity was previously destroyed
     *
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /**
         * Edit Text View.
         */
        this.commentInput = view.findViewById(R.id.edit_text_add_comment);

        // The keyboard opens when any of the three argument keys is present, even an open flag set
        // to false, because only presence is checked here.
        if(this.getArguments() != null){
            if((this.getArguments().get(EXTRA_FRAGMENT_ADD_PAGE) != null || this.getArguments().get(EXTRA_FRAGMENT_ADD_COMMENT) != null) || this.getArguments().get(EXTRA_FRAGMENT_ADD_OPEN_FRAGMENT) != null) {
                this.displayOrHideKeyboard(true);
            }
        }
    }

    /**
     * Returns the composer to its empty state: the embeds and text are cleared, the previews and
     * answer block are hidden, and both insert buttons are shown. Views are looked up inside the
     * activity's add_comment_container, so nothing visible changes if that container is missing.
     */
    public void resetCommentViews() {
        this.embedHowTo = null;
        this.embedPage = null;
        this.embedComment = null;

        if(this.commentInput != null)
            this.commentInput.setText("");

        if(this.getActivity() != null) {
            RelativeLayout parent = this.getActivity().findViewById(R.id.add_comment_container);

            if(parent != null) {
                if(parent.findViewById(R.id.container_howto_preview) != null)
                    parent.findViewById(R.id.container_howto_preview).setVisibility(View.GONE);
                if(parent.findViewById(R.id.container_step_preview) != null)
                    parent.findViewById(R.id.container_step_preview).setVisibility(View.GONE);
                if(parent.findViewById(R.id.layout_answer_comment) != null)
                    parent.findViewById(R.id.layout_answer_comment).setVisibility(View.GONE);
                if(parent.findViewById(R.id.button_insert_step) != null)
                    parent.findViewById(R.id.button_insert_step).setVisibility(View.VISIBLE);
                if(parent.findViewById(R.id.button_insert_howto) != null)
                    parent.findViewById(R.id.button_insert_howto).setVisibility(View.VISIBLE);
            }
        }

        // Removing the page and comment arguments keeps a later onCreate or onViewCreated from
        // attaching them again; the open flag is left in place.
        if(this.getArguments() != null) {
            this.getArguments().remove(EXTRA_FRAGMENT_ADD_PAGE);
            this.getArguments().remove(EXTRA_FRAGMENT_ADD_COMMENT);
        }
    }

    /**
     * Set Embed Howto.
     *
     * @param howto HowTo
     */
    public void setEmbedHowTo(HowTo howto) {
        // Only stores the value. The preview appears after displayEmbedHowtoView or the next
        // onCreateView, and the add button sends whatever is stored here.
        this.embedHowTo = howto;
    }

    /**
     * Set Embed PageHowto.
     *
     * @param page Page
     */
    public void setEmbedPageRef(Page page) {
        // Only stores the page. It is shown by displayEmbedStepView or the next onCreateView, and
        // cleared by hideEmbedStepView or resetCommentViews.
        this.embedPage = page;
    }

    /**
     * Set Embed Parent Comment.
     *
     * @param comment Comment
     */
    public void setEmbedParentComment(Comment comment) {
        // Only stores the parent comment. displayEmbedAnswerView or the next onCreateView shows
        // it, and the add button sends it as the parent.
        this.embedComment = comment;
    }
}
