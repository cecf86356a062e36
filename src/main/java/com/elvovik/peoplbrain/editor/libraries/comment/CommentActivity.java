/*
 * Hosts the comment screen for one how-to. It reads the session, user, how-to id and language from
 * the launching Intent and loads the how-to from the offline store. It then places a list
 * fragment, plus an add-comment fragment when commenting is allowed, into two containers. A
 * floating button opens the add panel, and back or home closes the panel before leaving. Results
 * from launched screens (a saved comment, a picked how-to or a picked step) are passed to the
 * fragments, and in editor mode a popup menu filters the list by publication status. Whether the
 * panel was open is saved across recreation and restored without animation.
 */
package com.elvovik.peoplbrain.editor.libraries.comment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.fragments.AddCommentFragment;
import com.elvovik.peoplbrain.editor.libraries.comment.fragments.ListCommentsFragment;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.lang.reflect.Field;

public class CommentActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, CommentInterface {

    /**
     * Extra keys read by readIntentExtras. Session id, user, how-to id and language lead to
     * finish() when absent; page, comment and open-add are optional.
     */
    public static final String EXTRA_HOWTO_ID = "peoplbrain.comment.extra.HOWTO";
    public static final String EXTRA_COMMENT = "peoplbrain.comment.extra.comment";
    public static final String EXTRA_SESSION_ID = "peoplbrain.comment.extra.SESSION_ID";
    public static final String EXTRA_PAGE = "peoplbrain.comment.extra.PAGE";
    public static final String EXTRA_USER = "peoplbrain.comment.extra.USER";
    public static final String EXTRA_LANG = "peoplbrain.comment.extra.LANG";
    public static final String EXTRA_OPEN_ADD = "peoplbrain.comment.extra.open.add";
    public static final String EXTRA_FROM_EDITOR = "peoplbrain.comment.extra.FROM.EDITOR";

    /**
     * Request codes that onActivityResult dispatches on; each selects which fragment update a
     * returned result triggers.
     */
    public static final int REQUEST_CODE_ADD_COMMENT = 1;
    public static final int REQUEST_CODE_ADD_EMBED_HOWTO = 2;
    public static final int REQUEST_CODE_SELECT_STEP = 3;

    /**
     * Filled from the Intent in readIntentExtras. openAdd stays null when its extra is absent, and
     * fromEditor is only assigned when a how-to id extra is present.
     */
    private String sessionId = null;
    private HowTo howto = null;
    private User user = null;
    private String lang = null;
    private Page page = null;
    private Comment comment = null;
    private Boolean openAdd = null;
    private Boolean fromEditor = null;

    /**
     * After recreation these are looked up by tag in setupFragments rather than rebuilt.
     * addFragment stays null when canAddComment() is false.
     */
    private Fragment addFragment = null;
    private Fragment listFragment;
    private FrameLayout addLayout;
    private FrameLayout listLayout;
    private FloatingActionButton fabAddComment;

    // Resolves the status label resource by its name
    private String getStatusText(final String status) {

        // Stays 0 when the reflective lookup throws, because the exception is only printed.
        int id = 0;

        try {
            // Builds the R.string field name from the status, so a status value s needs a string
            // resource named peoplbrain_editor_status_ followed by s.
            final Field idField = R.string.class.getField("peoplbrain_editor_status_" + status);
            id = idField.getInt(null);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return getResources().getString(id);
    }

    /**
     * Hands the given Intent back to the launching screen as RESULT_OK and closes; onStepSelected
     * uses it.
     */
    private void finishWithResult(final Intent intent) {
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Méthode qui permet d'initialiser les fragments d'ajout et de liste de commentaires
     * ainsi que de dispatcher tous les paramètres pour les init
     */
    private void setupFragments() {
        final FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            // on ajoute le fragment que si il n'existe pas
            if (fm.findFragmentByTag("listFragment") == null) {
                // Bundle contenant les différents paramètres pour le fragment des commentaires
                final Bundle bundleListFrament = new Bundle();

                // Outside the editor the list gets the how-to's current publication status as a
                // filter argument; editor launches pass no filter, and the popup menu filters
                // instead.
                if (!fromEditor) {
                    bundleListFrament.putString("peoplbrain.comment.extra.FILTER.STATUS", howto.getPublicationStatus());
                }

                final FragmentTransaction ft = fm.beginTransaction();
                // Goes through the overridable factory so a subclass can supply its own list
                // fragment.
                listFragment = createListFragment();

                listFragment.setArguments(bundleListFrament);

                // The tag is what lets a recreated activity find the restored fragment in the
                // branch below instead of adding a second one.
                ft.replace(R.id.fragment_main_container, listFragment, "listFragment");
                ft.commit();
            } else {
                listFragment = fm.findFragmentByTag("listFragment");
            }

            // Callers of getCommentAddFragment() null-check it because this branch is skipped when
            // commenting is not allowed.
            if (canAddComment()) {
                if (fm.findFragmentByTag("addFragment") == null) {
                    // Bundle contenant les différents paramètres pour le fragment d'ajout de commentaire
                    final Bundle bundleAddFrament = new Bundle();

                    // Page, comment and open-add are forwarded only when set, so the add fragment
                    // sees a missing key rather than a null value.
                    if (page != null) {
                        bundleAddFrament.putSerializable("peoplbrain.comment.add.extra.PAGE", page);
                    }

                    if (comment != null) {
                        bundleAddFrament.putSerializable("peoplbrain.comment.add.extra.COMMENT", comment);
                    }

                    if (openAdd != null) {
                        bundleAddFrament.putBoolean("peoplbrain.comment.add.extra.OPEN.FRAGMENT", openAdd);
                    }

                    final FragmentTransaction ft = fm.beginTransaction();
                    addFragment = createAddFragment();
                    addFragment.setArguments(bundleAddFrament);
                    ft.replace(R.id.fragment_add_comment_container, addFragment, "addFragment");
                    ft.commit();

                } else {
                    addFragment = fm.findFragmentByTag("addFragment");
                }
            }
        }
    }

    /**
     * Méthode qui permet de récupérer tous les paramètres de l'Intent lancant l'activité
     */
    private void readIntentExtras() {
        // finish() only schedules closing, so this method keeps reading after a missing required
        // extra. Only the missing-user branch returns early, because the how-to lookup below calls
        // getCurrentUser().
        if (getIntent() != null && getIntent().getExtras() != null) {

            if (getIntent().getExtras().getString(EXTRA_SESSION_ID) != null) {
                sessionId = getIntent().getExtras().getString(EXTRA_SESSION_ID);
            } else {
                finish();
            }

            if (getIntent().hasExtra(EXTRA_USER) && getIntent().getExtras().getSerializable(EXTRA_USER) != null) {
                user = (User) getIntent().getExtras().getSerializable(EXTRA_USER);
            } else {
                finish();
                return;
            }

            // Presence is checked with getSerializable, but the value is read with getLong, so
            // callers must put the id as a long.
            if (getIntent().hasExtra(EXTRA_HOWTO_ID) && getIntent().getExtras().getSerializable(EXTRA_HOWTO_ID) != null) {

                // An editor launch first looks for the temporary copy, then falls back to the
                // stored one. For id 42 the keys are "HowTo/42_tmp" and then "HowTo/42". Both
                // lookups call getCurrentUser(), so the user extra must be read before this block.
                if (getIntent().hasExtra(EXTRA_FROM_EDITOR) && getIntent().getExtras().getBoolean(EXTRA_FROM_EDITOR)) {
                    fromEditor = true;
                    howto = (HowTo) SyncOffline.getInstance()
                            .get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + getIntent().getExtras().getLong(EXTRA_HOWTO_ID) + "_tmp", getCurrentUser().getId());
                } else {
                    fromEditor = false;
                }

                // Covers both a non-editor launch and an editor launch whose temporary copy was
                // not found.
                if (howto == null) {
                    howto = (HowTo) SyncOffline.getInstance()
                            .get(getApplicationContext(), HowTo.class.getSimpleName() + "/" + getIntent().getExtras().getLong(EXTRA_HOWTO_ID), getCurrentUser().getId());
                }

                if (howto == null) {
                    finish();
                }

            } else {
                finish();
            }

            // The language is required and is exposed to the fragments through getLang().
            if (getIntent().hasExtra(EXTRA_LANG) && getIntent().getExtras().getString(EXTRA_LANG) != null) {
                this.lang = getIntent().getExtras().getString(EXTRA_LANG);
            } else {
                finish();
            }

            if (getIntent().hasExtra(EXTRA_PAGE) && getIntent().getExtras().getSerializable(EXTRA_PAGE) != null) {
                this.page = (Page) getIntent().getExtras().getSerializable(EXTRA_PAGE);
            }

            if (getIntent().hasExtra(EXTRA_COMMENT) && getIntent().getExtras().getSerializable(EXTRA_COMMENT) != null) {
                this.comment = (Comment) getIntent().getExtras().getSerializable(EXTRA_COMMENT);
            }

            // Only the key's presence is tested, so an explicit false still sets openAdd and is
            // forwarded.
            if (getIntent().hasExtra(EXTRA_OPEN_ADD)) {
                this.openAdd = getIntent().getExtras().getBoolean(EXTRA_OPEN_ADD);
            }
        }
    }

    /**
     * The returned fragment must be a ListCommentsFragment, because getCommentListFragment casts
     * listFragment to that type.
     */
    protected Fragment createListFragment() {
        return new ListCommentsFragment();
    }

    /**
     * The returned fragment must be an AddCommentFragment, because getCommentAddFragment casts
     * addFragment to that type.
     */
    protected Fragment createAddFragment() {
        return new AddCommentFragment();
    }

    /**
     * Replaces the list container's layout params with fresh wrap-content ones that carry only a
     * right margin. This pushes the list aside to make room for the add panel, and a margin of 0
     * restores it.
     */
    protected void setListLayoutMargin(final int margin) {
        final CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, margin, 0);
        listLayout.setLayoutParams(params);
    }

    /**
     * Closes the add panel. It resets the landscape margin, hides the panel, shows the button
     * again, and clears the fragment's fields and keyboard. Back, home and a successful save all
     * lead here.
     */
    @SuppressLint("RestrictedApi")
    public void backEvent() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setListLayoutMargin(0);
        }

        addLayout.setVisibility(View.INVISIBLE);
        fabAddComment.setVisibility(View.VISIBLE);

        if (getCommentAddFragment() != null) {
            getCommentAddFragment().resetCommentViews();
            getCommentAddFragment().displayOrHideKeyboard(false);
        }
    }

    /**
     * Always true in the editor; otherwise the revision decides, e.g. "0.4" gives false and "1.2"
     * gives true. Needs howto and fromEditor to have been set.
     */
    public boolean canAddComment() {
        return fromEditor || !howto.getRevision().startsWith("0.");
    }

    /**
     * The runtime type of the attachment extra picks which embed view to remove: a HowTo hides the
     * embedded how-to and a Page hides the embedded step. Any other type is ignored.
     */
    public void deleteAttachement(final Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.hasExtra("peoplbrain.commentview.extra.embed.attachment") && intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.attachment") != null) {
            if (intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.attachment") instanceof HowTo) {
                // delete embed how to
                getCommentAddFragment().hideEmbedHowtoView(addLayout);
            } else if (intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.attachment") instanceof Page) {
                // delete embed step
                getCommentAddFragment().hideEmbedStepView(addLayout);
            }
        }
    }

    /**
     * Opens the add panel. It does nothing unless the add fragment and both containers exist. The
     * animated flag is false when restoring after recreation.
     */
    @SuppressLint("RestrictedApi")
    public void displayAddCommentFragment(final Intent intent, final boolean animated) {
        if (getCommentAddFragment() != null && addLayout != null && listLayout != null) {
            if (animated) {
                // Get the center for the clipping circle
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The panel's diagonal is used as the end radius, e.g. 300 by 400 pixels gives
                    // 500, so a circle grown from one corner covers the whole panel.
                    final float finalRadius = (float) Math.hypot(addLayout.getWidth(), addLayout.getHeight());

                    // Centered at the bottom-right corner (width, height), so the reveal grows
                    // from that corner; the keyboard is raised once it ends.
                    final Animator anim = ViewAnimationUtils.createCircularReveal(addLayout, addLayout.getWidth(), addLayout.getHeight(), 0, finalRadius);
                    anim.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            if (getCommentAddFragment() != null) {
                                getCommentAddFragment().displayOrHideKeyboard(true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });

                    // start the animation
                    anim.setDuration(250);
                    anim.start();
                }
            }

            // A boolean resource decides whether the list shifts aside. When it is false, the
            // keyboard is requested immediately instead.
            if (getResources().getBoolean(R.bool.peoplbrain_editor_comments_list_animation)) {
                if (animated) {
                    final Animation anim = new Animation() {

                        @Override
                        protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                            // The right margin grows linearly with time, e.g. a 320-pixel
                            // dimension at interpolatedTime 0.5 gives a margin of 160, reaching
                            // the full value after 250 ms.
                            setListLayoutMargin((int) (getResources().getDimensionPixelSize(R.dimen.add_comment_layout_land) * interpolatedTime));
                        }
                    };
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(final Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            if (getCommentAddFragment() != null) {
                                getCommentAddFragment().displayOrHideKeyboard(true);
                            }
                        }
                    });
                    anim.setDuration(250);

                    listLayout.startAnimation(anim);
                } else {
                    // Without animation the full margin is applied at once, as on restore after
                    // recreation.
                    setListLayoutMargin(getResources().getDimensionPixelSize(R.dimen.add_comment_layout_land));
                }
            } else {
                getCommentAddFragment().displayOrHideKeyboard(true);
            }

            // Optional extras preselect content: a page shows the embedded-step view, and a
            // comment shows the reply view for that parent comment.
            if (intent != null && intent.getExtras() != null) {

                if (intent.hasExtra(EXTRA_PAGE)) {
                    getCommentAddFragment().setEmbedPageRef((Page) intent.getExtras().getSerializable(EXTRA_PAGE));
                    // display layout
                    getCommentAddFragment().displayEmbedStepView(addLayout);
                }

                if (intent.hasExtra("peoplbrain.commentview.extra.embed.comment")) {
                    getCommentAddFragment().setEmbedParentComment((Comment) intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.comment"));
                    // displayLayout
                    getCommentAddFragment().displayEmbedAnswerView(addLayout);
                }
            }

            // The button is hidden while the panel is open; backEvent shows it again.
            if (fabAddComment != null) {
                fabAddComment.setVisibility(View.INVISIBLE);
            }

            addLayout.setVisibility(View.VISIBLE);


        }
    }

    public Fragment getAddFragment() {
        return addFragment;
    }

    public FrameLayout getAddLayout() {
        return addLayout;
    }


    /**
     * The cast relies on createAddFragment returning an AddCommentFragment. It yields null when
     * commenting is not allowed.
     */
    public AddCommentFragment getCommentAddFragment() {
        return (AddCommentFragment) addFragment;
    }

    public ListCommentsFragment getCommentListFragment() {
        return (ListCommentsFragment) listFragment;
    }

    public FloatingActionButton getFabAddComment() {
        return fabAddComment;
    }

    public Boolean getFromEditor() {
        return fromEditor;
    }

    @Override
    public HowTo getHowto() {
        return howto;
    }

    @Override
    public String getLang() {
        return lang;
    }

    /**
     * Get layout resource id
     *
     * @return layout id
     */
    public int getLayoutRes() {
        return R.layout.peoplbrain_editor_comment_activity;
    }

    public Fragment getListFragment() {
        return listFragment;
    }

    public FrameLayout getListLayout() {
        return listLayout;
    }

    @Override
    public String getSession() {
        return sessionId;
    }


    @Override
    public User getCurrentUser() {
        return user;
    }

    /**
     * Routes the three request codes to the fragments. Unknown codes and non-OK results other than
     * those handled below are ignored.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ADD_COMMENT) {
            // On a successful save the list reloads, the form is cleared and the panel closes.
            if (resultCode == Activity.RESULT_OK) {
                if (getCommentListFragment() != null) {
                    getCommentListFragment().refreshList();
                }

                if (getCommentAddFragment() != null) {
                    getCommentAddFragment().resetCommentViews();
                }

                backEvent();
            } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getExtras() != null && data.hasExtra("ERROR")) {

                if (data.getIntExtra("ERROR", 0) == PeoplbrainError.EMPTY_COMMENT.getCode()) {
                    GlobalUtils.displayNeutralSnackBar(findViewById(R.id.editor_comment_activity_container), this, getResources().getString(R.string.peoplbrain_editor_comments_empty_comment), Snackbar.LENGTH_LONG);
                } else {
                    GlobalUtils.displayNeutralSnackBar(findViewById(R.id.editor_comment_activity_container), this, getResources().getString(R.string.peoplbrain_editor_comments_error_global), Snackbar.LENGTH_LONG);
                }
            }
        } else if (requestCode == REQUEST_CODE_ADD_EMBED_HOWTO) {
            // A how-to picked from search is attached to the draft comment and its embed view is
            // shown.
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.hasExtra("peoplbrain.search.extra.result.howto")) {
                if (getCommentAddFragment() != null) {
                    getCommentAddFragment().setEmbedHowTo((HowTo) data.getSerializableExtra("peoplbrain.search.extra.result.howto"));
                    getCommentAddFragment().displayEmbedHowtoView(addLayout);
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_STEP) {
            // A step picked from search becomes the embedded page reference, the same path as an
            // EXTRA_PAGE passed to displayAddCommentFragment.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.hasExtra("peoplbrain.search.extra.result.step")) {
                    if (getCommentAddFragment() != null) {
                        getCommentAddFragment().setEmbedPageRef((Page) data.getSerializableExtra("peoplbrain.search.extra.result.step"));
                        getCommentAddFragment().displayEmbedStepView(addLayout);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the add panel open, the first back press only closes it, and a second one leaves
        // the screen.
        if (addLayout == null || addLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            backEvent();
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupFragments, because the fragment transactions target
        // its container ids.
        setContentView(getLayoutRes());

        if (getIntent() != null && getIntent().getExtras() != null) {

            readIntentExtras();
        }

        // When no how-to was loaded, nothing else is set up; readIntentExtras has already called
        // finish() in that case.
        if (howto != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getResources().getString(R.string.peoplbrain_editor_comments_title));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }

            setupFragments();

            addLayout = (FrameLayout) findViewById(R.id.fragment_add_comment_container);
            listLayout = (FrameLayout) findViewById(R.id.fragment_main_container);
            fabAddComment = (FloatingActionButton) findViewById(R.id.fab_add_comment);

            // The button is shown only when commenting is allowed; otherwise it is removed from
            // layout with GONE.
            if (canAddComment()) {
                if (fabAddComment != null) {
                    fabAddComment.setVisibility(View.VISIBLE);
                    fabAddComment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View view) {
                            displayAddCommentFragment(null, true);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            } else {
                if (fabAddComment != null) {
                    fabAddComment.setVisibility(View.GONE);
                }
            }

            // Reopens the panel without animation when the saved state says it was visible, using
            // the flag written in onSaveInstanceState.
            if (savedInstanceState != null && savedInstanceState.containsKey("CommentActivity.LAYOUT") && savedInstanceState.getBoolean("CommentActivity.LAYOUT")) {
                if (addLayout != null) {
                    displayAddCommentFragment(null, false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.peoplbrain_editor_menu_comment, menu);

        if (menu.findItem(R.id.peoplbrain_editor_action_filter) != null) {
            final MenuItem filterItem = menu.findItem(R.id.peoplbrain_editor_action_filter);

            // Boolean.TRUE.equals treats a null fromEditor as false, so the filter action appears
            // only for editor launches.
            if (Boolean.TRUE.equals(fromEditor)) {
                filterItem.setVisible(true);
            } else {
                filterItem.setVisible(false);
            }
        }

        return true;
    }

    /**
     * The clicked item's order is its position. Order 0 clears the filter with an empty string,
     * and order n filters by PublicationType.values()[n - 1], e.g. order 2 uses the second
     * constant's value. It returns false.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        if (getCommentListFragment() != null) {
            getCommentListFragment().setFilterPositionSelected(item.getOrder());

            if (getCommentListFragment().getFilterPositionSelected() != 0) {
                final HowTo.PublicationType type = HowTo.PublicationType.values()[getCommentListFragment().getFilterPositionSelected() - 1];

                if (type != null) {
                    getCommentListFragment().getAdapter().getFilter().filter(type.getValue());
                }
            } else {
                getCommentListFragment().getAdapter().getFilter().filter("");
            }
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home behaves like back: it closes the open panel first, and otherwise finishes.
        if (item.getItemId() == android.R.id.home) {
            if (addLayout == null || addLayout.getVisibility() != View.VISIBLE) {
                finish();
            } else {
                backEvent();
            }
        } else if (item.getItemId() == R.id.peoplbrain_editor_action_filter) {
            if (fromEditor) {
                item.setVisible(true);

                if (getCommentListFragment() != null) {
                    // The popup is rebuilt on each tap so the current filter position can be shown
                    // as checked.
                    final PopupMenu popup = new PopupMenu(this, findViewById(R.id.peoplbrain_editor_action_filter));
                    final Menu menu = popup.getMenu();
                    MenuItem menuItem;
                    int cpt = 1;

                    // Adds "see all" at order 0 with id 0, matching the position-0 case in
                    // onMenuItemClick.
                    menuItem = menu.add(1, 0, 0, getResources().getString(R.string.peoplbrain_editor_comments_see_all));
                    menuItem.setTitleCondensed(getResources().getString(R.string.peoplbrain_editor_comments_see_all));

                    if (getCommentListFragment().getFilterPositionSelected() == 0) {
                        menuItem.setChecked(true);
                    }

                    for (final HowTo.PublicationType type : HowTo.PublicationType.values()) {
                        // Each status gets id and order cpt starting at 1, so its order minus one
                        // is its index in PublicationType.values().
                        menuItem = menu.add(1, cpt, cpt, getStatusText(type.getValue()));
                        menuItem.setCheckable(true);

                        if (getCommentListFragment().getFilterPositionSelected() == cpt) {
                            menuItem.setChecked(true);
                        }

                        cpt++;
                    }

                    // Makes group 1 exclusive, so only one filter appears checked at a time.
                    menu.setGroupCheckable(1, true, true);

                    popup.setOnMenuItemClickListener(this);
                    popup.show();
                }
            } else {
                item.setVisible(false);
            }
        }

        // Every item still reaches the superclass handler, including home and the filter action.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records whether the add panel is open; onCreate reads this flag to reopen it.
        outState.putBoolean("CommentActivity.LAYOUT", (addLayout != null && addLayout.getVisibility() == View.VISIBLE));
    }


    /**
     * Returns the Intent to the caller only when it carries a non-null embedded page; any other
     * Intent is ignored and the screen stays open.
     */
    public void onStepSelected(final Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.hasExtra("peoplbrain.commentview.extra.embed.page") && intent.getExtras().getSerializable("peoplbrain.commentview.extra.embed.page") != null) {
            finishWithResult(intent);
        }
    }
    
}
