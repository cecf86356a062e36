/*
 * Runs the glass search screen: a search view that is enabled or disabled by network state and, on
 * submit, swaps the search container's content for a SearchResultFragment holding the query.
 * onCreateView binds the views, registers this fragment as the query listener and, when online,
 * enables the search and forces the keyboard up; offline it disables the search instead.
 * onNetworkChanged and showing the keyboard only act once onCreateView has bound the views.
 */
package com.elvovik.peoplbrain.libraries.glass.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.offline.UtilsOffline;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * The search view's inner text field, looked up by id; both fields stay null until
     * onCreateView inflates the layout.
     */
    EditText searchText;
    SearchView searchView;

    /**
     * Show keyboard. Used when fragment is resumed from pause.
     *
     * @param enabled true to display keyboard.
     */
    public void displayOrHideKeyboard(final boolean enabled) {
        // Force keyboard focus on the search view.
        try {
            if (enabled) {
                // The keyboard is toggled only if the search view actually took focus.
                if (searchView != null && searchView.requestFocus()) {
                    if (getContext() != null)
                        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            } else {
                Context context = getContext();
                if (context != null) {
                    ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    View view = ((Activity) context).getCurrentFocus();
                    if (view != null) {
                        IBinder binder = view.getWindowToken();
                        if (binder != null) {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(binder, 0);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a context that is not an Activity, is printed and swallowed, so
            // callers never see an exception.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Display help for user.
        GlassesHelper.showSearchHelp(context, 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.picomto_libraries_glass_search_layout, container, false);

            if (view != null) {
                // Get the Search View. We allow option no overlay for the view.
                searchView = (SearchView) view.findViewById(R.id.search_view);
                searchText = (EditText) view.findViewById(R.id.search_src_text);
                if (searchText != null)//voice
                    searchText.setContentDescription(getString(R.string.picomto_voice_command_search_hint) + "|" + getString(R.string.picomto_voice_command_option_no_overlay));

                // Prepare search view for handling the query.
                searchView.setOnQueryTextListener(this);
                // The keyboard is forced up only when the search is usable; offline the view is
                // disabled and left without focus.
                if (UtilsOffline.isOnline(getContext())) {
                    onNetworkChanged(false);
                    displayOrHideKeyboard(true);
                } else
                    onNetworkChanged(true);
            }

            return view;

        } catch (InflateException e) {
            e.printStackTrace();
        }
        // Reached only when inflation fails, leaving the fragment without a view.
        return null;
    }


    /**
     * Enable or disable the search view depending on the network state.
     *
     * @param disabled true if disabled and false if not.
     */
    public void onNetworkChanged(boolean disabled) {
        // Before onCreateView binds both views this call changes nothing.
        if (searchView != null && searchText != null) {
            searchView.setEnabled(!disabled);
            searchView.setFocusableInTouchMode(!disabled);
            if (disabled) {
                // Dropping focus keeps a disabled search from still holding input focus.
                searchView.clearFocus();
            }
            searchText.setEnabled(!disabled);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the search view's default handling; no search runs
        // until submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Switch to search result fragment
        SearchResultFragment fragment = new SearchResultFragment();
        // The query is set before the transaction so the result fragment already has it when it
        // loads.
        fragment.setQuery(query);
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // A new fragment has no tag yet, so getTag() is null and the replacement is added
            // untagged.
            transaction.replace(R.id.container_search_fragments, fragment, fragment.getTag());
            transaction.commit();
        }
        if (searchView != null)
            searchView.clearFocus();
        // Returning false lets the search view also run its default submit handling.
        return false;
    }
}
