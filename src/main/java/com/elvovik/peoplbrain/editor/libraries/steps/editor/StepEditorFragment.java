/*
 * Builds a tabbed editor for the host activity's current page. There is a page tab, a transition
 * tab added only when the "transition_tab" shared preference is true, and a comments tab, all
 * served by one ViewPager adapter and mirrored in a TabLayout. Child fragments that the child
 * fragment manager already holds are reused, others are created, and they are added to the adapter
 * in that fixed order. updatePage pushes a page to each child, relabels the page tab with its
 * one-based position and the comments tab with a comment count, and hides the whole view when the
 * page is null.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.steps.editor.comment.CommentsEditorFragment;
import com.elvovik.peoplbrain.editor.libraries.steps.editor.step.EditorPageFragment;
import com.elvovik.peoplbrain.editor.libraries.steps.editor.transition.EditorTransitionFragment;
import com.elvovik.peoplbrain.editor.libraries.utils.ViewsEditor;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.player.libraries.utils.ViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Hosts the tabs of the step editor: the page, the optional transition and the comments of the
 * current page.
 */
public class StepEditorFragment extends Fragment {
  /**
   * Assigned in onAttach by casting the context, so the host must be a PeoplbrainEditorActivity or
   * attaching throws.
   */
  private PeoplbrainEditorActivity editorActivity;
  /**
   * Created in onCreate and filled in onViewCreated, so any lookup on it before the view exists
   * finds no children.
   */
  private ViewPagerAdapter pagerAdapter;
  /**
   * Null until onViewCreated; title changes made before then reach only the adapter, not a visible
   * tab.
   */
  private TabLayout tabLayout;

  /**
   * The count uses the activity's current page, not the argument, and includes every comment whose
   * page reference matches, replies too. For example, three comments of which two reference the
   * current page give a title formatted with "2".
   */
  private void updateCommentsTab(final Page page) {
    /*
     * Update comments title according to current page
     */

    CommentsEditorFragment commentsEditorFragment = (CommentsEditorFragment) pagerAdapter.getItemByClassName(CommentsEditorFragment.class);
    if (commentsEditorFragment != null) {
      commentsEditorFragment.updatePage(page);
    }

    PeoplbrainEditorActivity peoplbrainEditorActivity = (PeoplbrainEditorActivity) getActivity();
    if (peoplbrainEditorActivity != null && commentsEditorFragment != null) {
      int comment_number = 0;
      if (peoplbrainEditorActivity.getComments() != null) {
        for (Comment comment : peoplbrainEditorActivity.getComments()) {
          // Comments without a page reference, or a current page without a reference, are skipped
          // instead of compared.
          if (comment.getPageRef() != null && peoplbrainEditorActivity.getCurrentPage() != null && peoplbrainEditorActivity.getCurrentPage().getReference() != null) {
            if (comment.getPageRef().equals(peoplbrainEditorActivity.getCurrentPage().getReference())) {
              comment_number++;
            }
          }
        }
      }

      String strComment = getString(R.string.peoplbrain_editor_comments_title_with_number, String.valueOf(comment_number));

      // The adapter returns the tab index of the fragment, and only a non-negative index leads to
      // the visible tab being relabelled. The comments tab sits at index 1 or 2 depending on the
      // transition preference, so its position cannot be fixed.
      int index = pagerAdapter.setFragmentTitle(commentsEditorFragment, strComment);
      if (index >= 0 && tabLayout != null) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
          tab.setText(strComment);
        }
      }
    }
  }


  /* ================================================= */
  /* ================ LIFE CYCLE ===================== */
  /* ================================================= */

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    editorActivity = (PeoplbrainEditorActivity) context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The child fragment manager makes the tab fragments children of this fragment, so they are
    // restored with it.
    pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.peoplbrain_step_editor_fragment, container, false);
  }

  @SuppressLint("RestrictedApi")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    EditorPageFragment editorPageFragment = null;
    EditorTransitionFragment editorTransitionFragment = null;
    CommentsEditorFragment commentsEditorFragment = null;

    // Reuse the child fragments restored by the fragment manager.
    List<Fragment> subfragments = getChildFragmentManager().getFragments();
    // After recreation the manager already holds the children; reusing them keeps a second copy of
    // each tab from being added.
    if (subfragments != null) {
      for (Fragment subfragment : subfragments) {
        if (subfragment instanceof EditorPageFragment) {
          editorPageFragment = (EditorPageFragment) subfragment;
        } else if (subfragment instanceof EditorTransitionFragment) {
          editorTransitionFragment = (EditorTransitionFragment) subfragment;
        } else if (subfragment instanceof CommentsEditorFragment) {
          commentsEditorFragment = (CommentsEditorFragment) subfragment;
        }
      }
    }

    if (editorPageFragment == null) {
      editorPageFragment = new EditorPageFragment();
    }
    if (editorTransitionFragment == null) {
      editorTransitionFragment = new EditorTransitionFragment();
    }
    // Only a newly created comments fragment receives the current page in its arguments; a
    // restored one keeps its old arguments.
    if (commentsEditorFragment == null) {
        commentsEditorFragment = new CommentsEditorFragment();
        Bundle commentsBundle = new Bundle();
        // A missing current language makes this finish the host activity.
        if (editorActivity.getCurrentLang() == null) {
          getActivity().finish();
        }

        commentsBundle.putSerializable("peoplbrain.comment.extra.SPECIFIC.PAGE", editorActivity.getCurrentPage()); // SEND PAGES
        commentsEditorFragment.setArguments(commentsBundle);
    }

    // Add fragment order
    pagerAdapter.addFragment(editorPageFragment, getString(R.string.peoplbrain_editor_step_page_tab, 0));

    // With the preference off, the adapter holds two tabs and the comments tab takes index 1
    // instead of 2.
    if (PeoplbrainSharedPreferences.getBoolean(getContext(), "transition_tab")) {
      pagerAdapter.addFragment(editorTransitionFragment, getString(R.string.peoplbrain_editor_step_transition_tab));
    }

    pagerAdapter.addFragment(commentsEditorFragment, getString(R.string.peoplbrain_editor_comments_title));

    ViewPager viewPager = view.findViewById(R.id.peoplbrain_editor_step_viewpager);
    viewPager.setAdapter(pagerAdapter);

    tabLayout = view.findViewById(R.id.peoplbrain_editor_step_tabs);
    tabLayout.setupWithViewPager(viewPager);

    // Fills every child and the tab titles with the activity's current page as soon as the tabs
    // exist.
    updatePage(editorActivity.getCurrentPage());


    if (getView() != null) {
      // The listener is not removed here, so onViewLoaded is called on each global layout pass,
      // not only the first.
      getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          if (getActivity() != null) {
            ((PeoplbrainEditorActivity)getActivity()).onViewLoaded(ViewsEditor.STEP_EDITOR_FRAGMENT);
          }
        }
      });
    }
  }

  /**
   * Update all children fragments
   *
   * @param page
   */
  public void updatePage(Page page) {
    // Before onViewCreated there are no tabs to update; onViewCreated calls this again once the
    // view exists.
    if (getView() == null) {
      return;
    }

    EditorPageFragment editorPageFragment = (EditorPageFragment) pagerAdapter.getItemByClassName(EditorPageFragment.class);

    if (editorPageFragment != null) {
      editorPageFragment.updatePage(page);
    } else {
      System.out.println("FRAGMENT : PAGE NULL");
    }
    EditorTransitionFragment editorTransitionFragment = (EditorTransitionFragment) pagerAdapter.getItemByClassName(EditorTransitionFragment.class);
    if (editorTransitionFragment != null) {
      editorTransitionFragment.updatePage(page);
    }


    // Runs before the null check below, so the comments title is still refreshed when the page is
    // null.
    updateCommentsTab(page);


    // INVISIBLE hides the editor but keeps its space in the layout.
    if (page == null) {
      getView().setVisibility(View.INVISIBLE);
      return;
    }

    if (editorPageFragment != null) {
      // Positions are zero-based, so a page at position 0 gets a tab label formatted with 1.
      if (page.getPosition() != null) {

        String strPage = getString(R.string.peoplbrain_editor_step_page_tab, page.getPosition() + 1);

        int index = pagerAdapter.setFragmentTitle(editorPageFragment, strPage);
        if (index >= 0 && tabLayout != null) {
          TabLayout.Tab tab = tabLayout.getTabAt(index);
          if (tab != null) {
            tab.setText(strPage);
          }
        }
      }
    }

    // Shows the view again after an earlier null page hid it.
    getView().setVisibility(View.VISIBLE);
  }


}
