package com.elvovik.peoplbrain.libraries.navigationmanager.navigation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elvovik.peoplbrain.editor.libraries.settings.KnowledgeActivity;
import com.elvovik.peoplbrain.editor.libraries.settings.SupportActivity;
import com.elvovik.peoplbrain.editor.libraries.settings.SupportCustomActivity;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.list.HowtoListFragment;
import com.elvovik.peoplbrain.libraries.howto.search.HowtoSearchFilter;
import com.elvovik.peoplbrain.libraries.settings.SettingsApplicationActivity;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.HowToService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Home list of guides. It shows the navigation drawer with no toolbar back button, adds a faceted
 * search, hides online-only menu entries when offline, and shows a create button to creators.
 */
public class HomeNavigation extends HowtoListFragment {

    public HomeNavigation()
    {
        // The flags are set after super(), so these values replace any the base constructor sets.
        super();
        // Activate the navigation drawer
        hasDrawerLayout = true;

        // Disable the toolbar back button
        hasHomeBackButton = false;
    }

    /**
     * Return the menu resource to display
     */
    @Override
    public int getActionBarRes() {
        return R.menu.menu_home;
    }

    /**
     * Return the layout resource to display
     */
    @Override
    public int getLayoutRes() {
        return R.layout.peoplbrain_libraries_home_list_view;
    }

    /**
     * Return the generated query for the given request
     */
    @Override
    public HowToService.Find getSearchRequest() {
        // Default search query
        HowToService.Find query = super.getSearchRequest();

        // Set the facet query
        query.setFacet(true);
        // The home list uses its own facet field; the publishing list uses a different one.
        query.setFacetField(HowtoSearchFilter.HOWTO_SEARCH_FACET_FIELD);

        // if howToSearch != null, we have filters to apply
        if (howToSearch != null) {
            // Only a non-null howToSearch is applied; null leaves the base query's search as it
            // was.
            query.setSearch(howToSearch);
        }

        // If the user is logged, add the user session to the query
        return (PeoplbrainUserSession.getInstance().getUser(getContext()) != null) ? query.setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext())) : query;
    }

    /**
     * Called when the fragment is created and initialized
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search is secured only for a user with a non-null id above 0. Anonymous users and
        // ids of null or 0 leave it unsecured.
        PeoplbrainUserSession sessionManager = PeoplbrainUserSession.getInstance();
        // if the current user is authenticated, we mark the HowtoSearch as secured
        if (sessionManager != null && sessionManager.getUser(getContext()) != null && sessionManager.getUser(getContext()).getId() != null && sessionManager.getUser(getContext()).getId() > 0) {
            getHowToSearch().setSecured(true);
        }
    }

    /**
     * Update the entries of the options menu
     * @param menu The options menu in which you place your items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Visibility is adjusted after the base call. Each item is looked up first and skipped
        // when the menu lacks it.
        super.onCreateOptionsMenu(menu, inflater);

        // Display or not the support menu entry
        if (menu.findItem(R.id.action_support) != null)
            menu.findItem(R.id.action_support).setVisible(PeoplbrainSharedPreferences.getBoolean(getContext(), "support"));

        // Hide search on action bar when there no internet connexion available
        if (menu.findItem(R.id.action_search) != null)
            menu.findItem(R.id.action_search).setVisible(UtilsOffline.isOnline(getContext()));

        // Filter follows the same online rule as search. Connectivity is read only when the menu
        // is built, so a later change shows once the menu is recreated.
        if (menu.findItem(R.id.action_filter) != null)
            menu.findItem(R.id.action_filter).setVisible(UtilsOffline.isOnline(getContext()));

        // Synchronize is likewise shown only while online.
        if (menu.findItem(R.id.action_synchronize) != null)
            menu.findItem(R.id.action_synchronize).setVisible(UtilsOffline.isOnline(getContext()));
    }

    /**
     * Called to instantiate the view. Creates and returns the view hierarchy associated with the fragment.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout may lack the button. It is also left untouched without a context, so it keeps
        // its layout visibility.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Add a button to create a new guide
        if (rootView != null) {
            FloatingActionButton fab = rootView.findViewById(R.id.fab_add_new_guide);
            if (fab != null && getContext() != null)
            {
                // Set the color of the button
                DrawableCompat.setTint(fab.getDrawable(), ContextCompat.getColor(getContext(), R.color.colorPrimaryText));

                // Display the button if the user is logged and is creator
                if (getActivity() != null && PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(getContext()) != null && PeoplbrainUserSession.getInstance().getUser(getContext()).getCreator() != null && PeoplbrainUserSession.getInstance().getUser(getContext()).getCreator()) {
                    // Shown only when getCreator() is non-null and true; null counts as not a
                    // creator.
                    fab.setVisibility(View.VISIBLE);
                    // The click handler casts the host activity to MainActivity, so this screen
                    // must be hosted by one.
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Call navigation manager to display the "new guide" screen
                            ((MainActivity) getActivity()).getNavigationManager().showNewGuide();
                        }
                    });
                } else {
                    // Hide it otherwise
                    fab.setVisibility(View.GONE);
                }
            }
        }

        return rootView;
    }

    /**
     * Action bar item click callback
     * @param item The menu item that was selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        PeoplbrainUserSession sessionManager = PeoplbrainUserSession.getInstance();

        // The logged flag is true only when a user exists with an id above 0.
        if (id == R.id.action_settings) {
                Intent intent = new Intent(getActivity(), SettingsApplicationActivity.class);
                if (sessionManager != null && sessionManager.getUser(getContext()) != null && sessionManager.getUser(getContext()).getId() != null && sessionManager.getUser(getContext()).getId() > 0) {
                    intent.putExtra("peoplbrain.extra.settings.application.user.logged", true);
                } else {
                    intent.putExtra("peoplbrain.extra.settings.application.user.logged", false);
                }
                // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and removes the
                // activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Started from the activity, so the result for request code 1234 goes to the
                // activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, SettingsApplicationActivity.SETTINGS_ACTIVITY);

            return true;
        } else if (id == R.id.action_support) {
            Class activity;

            // The custom support screen is used only when the host is a MainActivity with a server
            // and GlobalUtils.isSupportActivityCustom accepts that server. Every other case gets
            // the default screen.
            if (getContext() != null && getContext() instanceof com.elvovik.peoplbrain.libraries.activities.MainActivity && ((MainActivity) getContext()).getServer() != null && GlobalUtils.isSupportActivityCustom(((MainActivity)getContext()).getServer()))
            {
                activity = SupportCustomActivity.class;
            } else {
                activity = SupportActivity.class;
            }
            Intent intent  = new Intent(getActivity(), activity);

            // The server extra is added only when the host can supply one.
            if (getContext() != null && getContext() instanceof com.elvovik.peoplbrain.libraries.activities.MainActivity && ((com.elvovik.peoplbrain.libraries.activities.MainActivity)getContext()).getServer() != null)
                intent.putExtra("server", ((MainActivity) getContext()).getServer());

             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
             startActivity(intent);
         } else if (id == R.id.action_knowledge) {
            // The knowledge screen opens only while online. Offline, a snackbar is shown if the
            // view still exists.
            if (UtilsOffline.isOnline(getContext())) {
                Intent intent = new Intent(getContext(), KnowledgeActivity.class);
                // The session extra is sent only when the user has a non-null session id.
                if (sessionManager != null && sessionManager.getUser(getContext()) != null && sessionManager.getUser(getContext()).getSessionId() != null) {
                    intent.putExtra("session", sessionManager.getUser(getContext()).getSessionId());
                }

                if (getContext() != null && getContext() instanceof com.elvovik.peoplbrain.libraries.activities.MainActivity && ((MainActivity)getContext()).getServer() != null)
                    intent.putExtra("server", ((MainActivity) getContext()).getServer());

                startActivity(intent);
            } else {
                if (getView() != null) {
                    GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getResources().getString(R.string.no_connection_available), android.widget.Toast.LENGTH_SHORT);
                }
            }
        }


        // Settings returns true early. Support and knowledge still pass the item on to the base
        // class.
        return super.onOptionsItemSelected(item);
    }
}
