/*
 * Shows an operator's manufacturing orders in a ViewPager, split into a fabrication tab and a
 * mission tab, followed by a shared guides tab that is added last. A load runs through refreshList
 * and loadOrders. When online, they ask ManufacturingOrderIntentService to find orders; when
 * offline, they show an empty set with a retry snackbar. Results come back through the service
 * binding or an ACTION.MANUFACTURING.FIND local broadcast, are kept in manufacturingOrders and
 * passed to showManufacturingOrders, which empties and rebuilds the pager. Session broadcasts can
 * replace the server, log the user out or send the app back to the splash screen.
 */
package com.elvovik.peoplbrain.libraries.operator;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.SharedHowtosListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.FabricationOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.MissionOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.service.ManufacturingOrderIntentService;
import com.elvovik.peoplbrain.libraries.user.FinishActivity;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ViewPagerAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;

/**
 * Main generic operator mobile view
 */

public class OperatorMainActivity extends OperatorParentActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Boolean intent extra; when it is true in onNewIntent, refreshList is posted with zero delay
     * instead of run at once.
     */
    public static final String EXTRA_FORCE_REFRESH = "extra_force_refresh";

    // Main views
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Pager index saved by refreshList before the adapter is cleared and restored at the end of
     * showManufacturingOrders, so a reload keeps the user on the same tab: on tab 1, a reload
     * rebuilds the tabs and selects index 1 again. onPageSelected does not update it.
     */
    private int currentPosition = 0;

    /**
     * Set only once the options menu is created, so every use checks it for null.
     */
    private SearchView searchView;

    // Service settings
    private boolean serviceBound = false;
    /**
     * Last full order collection of mixed types, set from the bound service, from a FIND broadcast
     * or from the saved instance state; the empty collection shown when offline does not replace
     * it.
     */
    private PeoplbrainCollection<ManufacturingOrder> manufacturingOrders = null;

    /**
     * Bound in registerReceivers with BIND_AUTO_CREATE; on connection it displays any result the
     * service already holds, so orders found before this activity bound still appear.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ManufacturingOrderIntentService.ManufacturingOrderBinder binder =
                    (ManufacturingOrderIntentService.ManufacturingOrderBinder) service;
            ManufacturingOrderIntentService managementService = binder.getInstance();
            serviceBound = true;

            // Load data from intent service
            if (managementService != null) {
                // A null result means the service has nothing yet, and the list then waits for the
                // FIND broadcast.
                if (managementService.getResult() != null) {
                    manufacturingOrders = managementService.getResult();
                    showManufacturingOrders(manufacturingOrders);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays in place; the system reconnects when the service restarts.
        }
    };

    /**
     * Both receivers are built in onCreate before registerReceivers, which skips null ones, and
     * both are unregistered in onDestroy.
     */
    private SessionReceiver sessionReceiver;
    private OperatorMainBroadcast manufacturingBroadcast;


    @Override
    protected int getMenuResId() {
        return R.menu.menu_operator_main;
    }

    /**
     * Returns the first fragment attached to the support FragmentManager that is an instance of
     * classToFind (subclasses match too), or null; reusing it after recreation avoids adding a
     * second copy of a list fragment.
     */
    protected Fragment findFragment(Class classToFind){
        if(getSupportFragmentManager() != null
                && getSupportFragmentManager().getFragments() != null
                && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if ( f != null && classToFind.isInstance(f) ){
                    return f;
                }
            }
        }
        return null;
    }

    /** Shared guides list */
    protected Class getSharedGuidesListClass() {
        // Overridable hook used for lookup, tab de-duplication and search; when no instance is
        // attached, getSharedGuidesFragment still creates a plain SharedHowtosListFragment.
        return SharedHowtosListFragment.class;
    }
    protected Fragment getSharedGuidesFragment() {
        Fragment f = findFragment(getSharedGuidesListClass());
        return (f != null) ? f : new SharedHowtosListFragment();
    }
    /**
     * Never returns null because of the fallback, and the result is cast, so any guides fragment
     * found must be a SharedHowtosListFragment.
     */
    protected SharedHowtosListFragment getSharedGuidesListFragment() {
        return ((SharedHowtosListFragment)getSharedGuidesFragment());
    }
    /** Fabrication orders list */
    protected Class getFabricationOrdersClass() {
        return FabricationOrderListFragment.class;
    }
    /**
     * Same lookup-or-create pattern as the guides fragment; the class from
     * getFabricationOrdersClass also decides whether showManufacturingOrders adds a new tab.
     */
    protected Fragment getFabricationOrdersFragment() {
        Fragment f = findFragment(getFabricationOrdersClass());
        return (f != null) ? f : new FabricationOrderListFragment();
    }
    /** Mission orders list */
    protected Class getMissionOrdersClass() {
        return MissionOrderListFragment.class;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Expose the pager and adapter built in setupViewPager; both are null until onCreate has run
     * it.
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public ViewPagerAdapter getViewPagerAdapter() {
        return pagerAdapter;
    }

    protected Fragment getMissionOrdersFragment() {
        Fragment f = findFragment(getMissionOrdersClass());
        return (f != null) ? f : new MissionOrderListFragment();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 3691 redisplays the cached orders, whatever the result
        // code; no new load is started.
        if (requestCode == 3691) {
            showManufacturingOrders(manufacturingOrders);
        }
    }

    @Override
    public void onBackPressed() {
        // True means a fragment was popped. False asks for confirmation before leaving.
        boolean finished = tryPopFragment();
        if (!finished) { // Case of the onBackPressed does not mean a popBackStack
            showQuitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh launch reads the client configuration and the server from the launch intent; a
        // recreation only restores the saved order collection, and client and server are not read
        // here.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT")) {
                    // The client is looked up from PeoplbrainClientSession using the serialized
                    // PeoplbrainConfiguration carried in the intent.
                    client = PeoplbrainClientSession.getInstance()
                            .getClient(getApplicationContext(),
                                    (PeoplbrainConfiguration) getIntent()
                                            .getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));

                }
                if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA")) {
                    server = (Server) getIntent().getSerializableExtra(
                            "com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");

                }
            }
        } else {
            if (savedInstanceState.containsKey("peoplbrain.operator.main.activity.save.instance.manufacturing.orders")) {
                manufacturingOrders = (PeoplbrainCollection<ManufacturingOrder>) savedInstanceState
                        .getSerializable("peoplbrain.operator.main.activity.save.instance.manufacturing.orders");
            }
        }

        // Without a client or a server the activity redirects to the splash screen;
        // redirectToSplash calls finish, but onCreate does not return, so the layout, receivers
        // and first load below still run.
        if (client == null || server == null) {
            Log.e("OperatorMainActivity", "Some required elements are null : "
                    + client + " + " + server);
            redirectToSplash(getIntent());
        }

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.picomto_operator_main_activity);

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(getString(R.string.app_name));
                getSupportActionBar().setSubtitle(getString(R.string.picomto_connected_as,
                        PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getUsername()));
            }
        }

        // Configure swipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                }
            });
        }

        manufacturingBroadcast = new OperatorMainBroadcast();
        sessionReceiver = new SessionReceiver();
        // Registers the session receiver, binds the service and registers the manufacturing
        // receiver, so results can arrive before or after the first load.
        registerReceivers();

        // The adapter must exist before the first showManufacturingOrders call, which uses
        // pagerAdapter without a null check.
        setupViewPager();

        // A fresh start loads from the service; a recreation only redisplays the restored
        // collection, which may be null and then leaves just the guides tab.
        if (savedInstanceState == null) {
            refreshList();
        } else {
            showManufacturingOrders(manufacturingOrders);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        if(menu.findItem(R.id.action_search) != null){
            searchView =(SearchView)menu.findItem(R.id.action_search).getActionView();
            if(searchView != null) {
                // Keeps the search field expanded rather than collapsed to an icon; any query
                // already held by the guides fragment is copied into it.
                searchView.setIconifiedByDefault(false);
                searchView.setQueryHint(getString(R.string.picomto_operator_search_hint));
                // Keep the current search word of the shared guides list
                if(getSharedGuidesListFragment() != null
                        &&  getSharedGuidesListFragment().getSearchQuery() != null) {
                    searchView.setQuery( getSharedGuidesListFragment().getSearchQuery(), false);
                }
                // The close button is replaced: it empties the field, resets the guides query to
                // null, reloads the guides list and drops focus.
                ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
                if (closeButton != null) {
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (searchView != null) {
                                searchView.setQuery("", false);
                                if (getSharedGuidesListFragment() != null) {
                                    getSharedGuidesListFragment().setSearchQuery(null);
                                    getSharedGuidesListFragment().refreshList();
                                }
                                searchView.clearFocus();
                            }
                        }
                    });
                }
                // Submitting a query searches the shared guides on the last page
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting jumps to the last page, where showManufacturingOrders appends
                        // the guides tab; with both order tabs the count is 3 and index 2 is
                        // selected.
                        if (viewPager != null
                                && viewPager.getAdapter() != null
                                && viewPager.getAdapter().getCount() > 0) {
                            viewPager.setCurrentItem( viewPager.getAdapter().getCount() - 1);
                        }

                        if(getSharedGuidesListFragment() != null) {
                            getSharedGuidesListFragment().setSearchQuery(query);
                            getSharedGuidesListFragment().refreshList();
                        }
                        if (searchView != null) {
                            searchView.clearFocus();
                        }
                        // Returning false leaves SearchView's default submit handling in place.
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Typing alone does nothing; the guides list is filtered only on submit.
                        return false;
                    }
                });
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbind ManufacturingOrderIntentService
        if (serviceBound) {
            // Unbinding happens only after a successful bind; any exception from unbindService is
            // printed, and serviceBound is still reset.
            if (serviceConnection != null) {
                try {
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                serviceBound = false;
            }
        }

        // Both local receivers stay registered from onCreate until here, so broadcasts arriving
        // while the activity is stopped still update the lists.
        if (manufacturingBroadcast != null) {
            unregisterManufacturingReceiver();
        }

        if (sessionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        // Reload lists when the connection is lost
        super.onNetworkChanged(connected);
        // Only a lost connection triggers a reload: loadOrders then sees the device offline, shows
        // an empty order set with just the guides tab and raises the retry snackbar.
        if (!connected) {
            refreshList();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A true extra_new_manufacturing reloads the lists and shows a snackbar with the
            // old-manufacturing-order message.
            if (intent.hasExtra("extra_new_manufacturing")
                    && intent.getBooleanExtra("extra_new_manufacturing", false)) {
                refreshList();
                GlobalUtils.displayNeutralSnackBar(findViewById(R.id.activity_content),
                        this, getResources().getString(R.string.picomto_error_old_manufacturing_order),
                        Snackbar.LENGTH_LONG);
            } else if (intent.hasExtra(EXTRA_FORCE_REFRESH)
                    && intent.getBooleanExtra(EXTRA_FORCE_REFRESH, false)) {
                // A zero delay still defers refreshList until the main thread finishes the current
                // message, so it runs after onNewIntent returns.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        refreshList();
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only logs; refreshList reads the selected page from the pager instead.
        Log.i("OnPageSelected", "Id : " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Load ManufacturingOrder list if ViewPager is empty
        if (viewPager != null
                && viewPager.getAdapter() != null
                && viewPager.getAdapter().getCount() == 0) {
            // An empty pager, for example after clearViews, is rebuilt from the cached orders
            // without a network call.
            showManufacturingOrders(manufacturingOrders);
        }
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key onCreate reads; a null collection is not saved, so a recreation
        // then shows only the guides tab.
        if (manufacturingOrders != null) {
            outState.putSerializable("peoplbrain.operator.main.activity.save.instance.manufacturing.orders",
                    manufacturingOrders);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the spinner so it is not left spinning after the activity stops; a load still in
        // flight reports through the receivers later.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Refresh all manufacturing order list
     */
    public void refreshList() {
        // Reloads every tab. The current page is captured first because clearViews empties the
        // adapter, an old error snackbar is dismissed and the spinner forced on. Then loadOrders
        // either starts the service request, whose result arrives later by broadcast, or rebuilds
        // at once with an empty set when offline.
        if (viewPager != null && viewPager.getAdapter() != null) {
            currentPosition = viewPager.getCurrentItem();
        }
        if (snackbar != null) {
            snackbar.dismiss();
        }
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            // Force spinner to show
            swipeRefreshLayout.setRefreshing(true);
        }

        // Clear views
        clearViews();

        // Refresh lists
        loadOrders();

        // The guides list is refreshed on its own, only when a fragment of the guides class is
        // attached; any exception is only logged.
        try {
            Fragment f = findFragment(getSharedGuidesListClass());
            if (f instanceof SharedHowtosListFragment) {
                ((SharedHowtosListFragment) f).refreshList();
            }
        } catch (Exception e) {
            Log.e("Operator", "Can't refresh Guides list");
        }
    }

    /**
     * Filter list of manufacturing orders to return only the ones that correspond to key
     * @param manufacturingOrders : all manufacturing orders
     * @param key : the manufacturing order type value to keep
     */
    private ArrayList<ManufacturingOrder> filterOrdersByType(
            PeoplbrainCollection<ManufacturingOrder> manufacturingOrders, int key) {
        // Builds a new list, never null, in the collection's order, skipping null orders and
        // orders with a null type; types FABRICATION, MISSION, null, FABRICATION with the
        // fabrication key give two orders.
        ArrayList<ManufacturingOrder> list = new ArrayList<ManufacturingOrder>();

        if (manufacturingOrders != null
                && manufacturingOrders.getResult() != null
                && manufacturingOrders.getResult().size() > 0) {
            for (ManufacturingOrder o : manufacturingOrders.getResult()) {
                if (o != null
                        && o.getType() != null) {
                    // getType() is a boxed value; comparing it with the int key unboxes it, so
                    // values compare by number.
                    if (o.getType() == key) {
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Show list of manufacturing order in the corresponding fragments.
     *
     * @param manufacturingOrders : all manufacturing orders (mission and fabrication)
     */
    private void showManufacturingOrders(PeoplbrainCollection<ManufacturingOrder> manufacturingOrders) {

        // Clear views
        clearViews();

        // Hide SwipeRefreshView
        if (swipeRefreshLayout != null) {
            // Redisplaying always ends a pending refresh, whether or not any orders came back.
            swipeRefreshLayout.setRefreshing(false);
        }

        // A null collection skips both order tabs; each order tab is added only when its filtered
        // list is non-empty, so with only mission orders the tabs are mission, then guides.
        if (manufacturingOrders != null) {
            // Sort orders depending on the type
            ArrayList<ManufacturingOrder> fabricationOrders = filterOrdersByType(manufacturingOrders,
                    ManufacturingOrder.ManufacturingOrderType.FABRICATION_ORDER.getValue());

            ArrayList<ManufacturingOrder> missionOrders = filterOrdersByType(manufacturingOrders,
                    ManufacturingOrder.ManufacturingOrderType.MISSION_ORDER.getValue());

            // Build fragments
            if (fabricationOrders != null && fabricationOrders.size() > 0) {
                Fragment fabricationOrdersFragment = getFabricationOrdersFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("manufacturing.order.type",
                        ManufacturingOrder.ManufacturingOrderType.FABRICATION_ORDER.getValue());
                bundle.putSerializable("manufacturing.order.elements",
                        fabricationOrders);

                // The tab and its arguments are added only when getItemByClassName gives null for
                // this class.
                if ( pagerAdapter.getItemByClassName(getFabricationOrdersClass() ) == null) {
                    // Set arguments
                    try {
                        // setArguments throws IllegalStateException on a fragment that is already
                        // added and whose state is saved; a reused fragment then keeps its
                        // previous arguments and the error is only printed.
                        fabricationOrdersFragment.setArguments(bundle);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                    pagerAdapter.addFragment(fabricationOrdersFragment,
                            getResources().getString(R.string.picomto_fabrication_orders));
                }
                tabLayout.setVisibility(View.VISIBLE);
            }

            if (missionOrders != null && missionOrders.size() > 0) {
                Fragment missionOrdersFragment = getMissionOrdersFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("manufacturing.order.type",
                        ManufacturingOrder.ManufacturingOrderType.MISSION_ORDER.getValue());
                bundle.putSerializable("manufacturing.order.elements",
                        missionOrders);

                if (pagerAdapter.getItemByClassName(getMissionOrdersClass()) == null) {
                    // Set arguments
                    try {
                        missionOrdersFragment.setArguments(bundle);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }

                    pagerAdapter.addFragment(missionOrdersFragment,
                            getResources().getString(R.string.picomto_mission_orders));
                }
                tabLayout.setVisibility(View.VISIBLE);
            }
        }

        // Build SharedHowtoList fragment
        Fragment sharedHowtosListFragment = getSharedGuidesFragment();
        // The guides tab is appended after both order tabs, so on a rebuild it is the last page,
        // which the search submit relies on.
        if (pagerAdapter.getItemByClassName( getSharedGuidesListClass() ) == null) {
            pagerAdapter.addFragment(sharedHowtosListFragment,
                    getResources().getString(R.string.picomto_shared_guides));
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Notify
        if (viewPager != null) {
            // The refilled adapter is set on the pager again and notified before the saved page is
            // selected.
            viewPager.setAdapter(pagerAdapter);
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        try {
            if (viewPager != null) {
                // Restores the page saved by refreshList; any exception is printed and the pager
                // keeps its current page.
                viewPager.setCurrentItem(currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call ManufacturingOrderIntentService using the provided action
     *
     * @param action : manufacturing action
     */
    private void startManufacturingAction(String action) {
        // Starts ManufacturingOrderIntentService with the given action and the STARTED and CREATED
        // status values as an ArrayList extra; the activity listens for results through the
        // manufacturing receiver and the service binding.
        Intent intent = new Intent(this, ManufacturingOrderIntentService.class);
        intent.putExtra("extra.manufacturing.action", action);
        intent.putExtra("extra.manufacturing.order.status.array",
                new ArrayList<>(
                        Arrays.asList(ManufacturingOrder.ManufacturingOrderStatus.STARTED.getValue(),
                                ManufacturingOrder.ManufacturingOrderStatus.CREATED.getValue())
                )
        );

        // Launch service
        startService(intent);
    }

    private void onManufacturingLaunched() {
        // Nothing to do when a manufacturing order is launched
    }

    /**
     * Applies a session broadcast whose ACTION extra is a bit mask defaulting to 0, which matches
     * no branch. The server is replaced only when the SERVER bit is set and the SERVER extra
     * equals SESSION_SUCCESS; the LOGOUT bit logs the session out, and an action with both bits
     * does both. When a USER extra is present, the session from USER.DATA (if sent) is checked,
     * and a missing user or an id that is null or not above zero redirects to the splash screen.
     */
    private void handleSessionIntent(Intent intent) {
        if (intent != null) {
            int action = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0);

            // Reset server
            if ((action & PeoplbrainService.SERVICE_ACTION_SERVER) != 0
                    && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER")
                    && intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER", PeoplbrainService.SESSION_ERROR) == PeoplbrainService.SESSION_SUCCESS) {
                server = (Server) intent.getSerializableExtra(
                        "com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
            }

            // Logout user
            PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
            if ((action & PeoplbrainService.SERVICE_ACTION_LOGOUT) != 0) {
                if (userSession != null) {
                    userSession.logout(this);
                }
            }

            // Check user and logout, etc.
            if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER")) {
                if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")) {
                    userSession = (PeoplbrainUserSession)
                            intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA");
                }

                if (userSession == null
                        || userSession.getUser(this) == null
                        || userSession.getUser(this).getId() == null
                        || userSession.getUser(this).getId() <= 0) {
                    System.out.println("OperatorMainActivity: User has been logged out!");
                    // The received intent is passed on so that a RECONNECT extra reaches the
                    // splash screen.
                    redirectToSplash(intent);
                }
            }
        }
    }

    /**
     * Handles the FIND result: the spinner is stopped first, and only an intent carrying the type
     * extra redisplays the lists; without the object extra the previous collection is shown again.
     */
    private void handleFindResult(Intent intent) {
        // Hide SwipeRefreshLayout
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("manufacturing.service.extra.type")) {
                if (intent.hasExtra("manufacturing.service.extra.object")) {
                    manufacturingOrders = (PeoplbrainCollection<ManufacturingOrder>) intent
                            .getSerializableExtra("manufacturing.service.extra.object");
                }
                showManufacturingOrders(manufacturingOrders);
            }
        }
    }

    //
    // Redirect
    //

    /**
     * Go back to splash activity and redirect according to the status of the previous one
     * @param intent : the last activity intent
     */
    private void redirectToSplash(Intent intent) {
        try {
            // The splash class name comes from the SPLASH_CLASS string resource and is loaded by
            // reflection; if the class is missing, the exception is printed and this activity
            // stays open.
            Class classs = Class.forName(this.getString(R.string.SPLASH_CLASS));

            // Switch to SplashActivity
            Intent newIntent = new Intent(this, classs);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // RECONNECT is passed on as true whenever the key is present, whatever its value was.
            if (intent != null
                    && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT")) {
                newIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT", true);
            }

            startActivity(newIntent);
            // Finishing removes this activity, so the splash screen is not stacked on top of it.
            finish();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Try to pop a fragment if the fragment can be poped
     * @return true if the fragment has been poped, false otherwise
     */
    private boolean tryPopFragment() {
        // Returns true only when an entry was popped. When exactly one back stack entry
        // remains after the pop, the quit dialog is shown here.
        try {
            boolean popped = getSupportFragmentManager().popBackStackImmediate();
            if (popped && getSupportFragmentManager().getBackStackEntryCount() == 1) {
                showQuitDialog();
            }
            return popped;
        } catch (EmptyStackException ex) {
            // An EmptyStackException counts as nothing popped, so onBackPressed shows the quit
            // dialog.
            return false;
        }
    }

    //
    // Register/unregister receivers
    //
    private void registerReceivers() {
        // SessionReceiver first
        if (sessionReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
            // handleSessionIntent.
            LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, intentFilter);
        }

        if (serviceConnection != null) {
            Intent intent = new Intent(OperatorMainActivity.this, ManufacturingOrderIntentService.class);
            // serviceBound records whether bindService succeeded; BIND_AUTO_CREATE creates the
            // service if it is not running, and onServiceConnected fires later.
            serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        if (manufacturingBroadcast != null) {
            registerManufacturingReceiver();
        }
    }

    /**
     * Register ManufacturingOrderReceiver to broadcast
     */
    private void registerManufacturingReceiver() {
        if (manufacturingBroadcast != null) {
            IntentFilter intentFilter = new IntentFilter();
            // These three actions match the three branches of OperatorMainBroadcast.
            intentFilter.addAction("ACTION.MANUFACTURING.LAUNCHED");
            intentFilter.addAction("ACTION.MANUFACTURING.FIND");
            intentFilter.addAction("ACTION.MANUFACTURING.ERROR");
            LocalBroadcastManager.getInstance(this).registerReceiver(manufacturingBroadcast, intentFilter);
        }
    }

    /**
     * Unregister ManufacturingOrderReceiver from broadcast
     */
    private void unregisterManufacturingReceiver() {
        if (manufacturingBroadcast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(manufacturingBroadcast);
        }
    }

    /**
     * Call the intent service to load all manufacturing orders
     */
    private void loadOrders() {
        // Check if device is connected
        if (UtilsOffline.isOnline(this)) {
            // Online, the service is asked to find orders; offline, an empty collection is
            // displayed without overwriting manufacturingOrders, so onResume and saved state keep
            // the last loaded orders, and the retry snackbar is shown.
            startManufacturingAction("action.find");
        } else {
            showManufacturingOrders(new PeoplbrainCollection<ManufacturingOrder>());
            showErrorSnackBar();
        }
    }

    /**
     * Show error Snackbar to inform the user the list could not be loaded
     */
    private void showErrorSnackBar() {
        // Stops the spinner and shows an indefinite snackbar whose retry action calls refreshList;
        // it is kept in the snackbar field so the next refreshList dismisses it, and nothing is
        // shown if activity_content is missing.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (findViewById(R.id.activity_content) != null) {
            snackbar = GlobalUtils.displayNeutralSnackBarWithAction(
                    findViewById(R.id.activity_content),
                    this,
                    getString(R.string.picomto_error_list_operator),
                    getString(R.string.picomto_error_list_operator_retry),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshList();
                        }
                    },
                    Snackbar.LENGTH_INDEFINITE);
            if (snackbar != null) {
                snackbar.show();
            }
        }
    }

    /**
     * Show quit dialog to check if the user wants to quit the application
     */
    private void showQuitDialog() {
        // The dialog cannot be dismissed by back or outside taps; the negative button only closes
        // it.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.picomto_quit_application))
                .setPositiveButton(getResources().getString(R.string.picomto_quit_application_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            // Use FinishActivity to clear the whole activity stack.
                            Intent intent = new Intent(getApplicationContext(), FinishActivity.class);
                            // CLEAR_TASK with NEW_TASK starts FinishActivity in a task cleared of
                            // all other activities, and this activity finishes too.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                }).setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.picomto_quit_application_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
        }).show();
    }

    //
    // Classes
    //
    private class SessionReceiver extends BroadcastReceiver {

        public SessionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the session handling can touch
            // the activity directly.
            handleSessionIntent(intent);
        }
    }

    /**
     * Dispatches manufacturing broadcasts by action: a null or unknown action is ignored, LAUNCHED
     * does nothing, FIND rebuilds the lists and ERROR shows the retry snackbar.
     */
    public class OperatorMainBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.MANUFACTURING.LAUNCHED")) {
                    onManufacturingLaunched();
                } else if (intent.getAction().equals("ACTION.MANUFACTURING.FIND")) {
                    handleFindResult(intent);
                } else if (intent.getAction().equals("ACTION.MANUFACTURING.ERROR")) {
                    showErrorSnackBar();
                }
            }
        }
    }
    /**
     * Clear view pager and other views.
     */
    private void clearViews() {
        // Hides the tabs, removes the pager's child views and empties the adapter; an exception at
        // any step is printed and the remaining steps are skipped.
        try {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }

            if (viewPager != null) {
                viewPager.removeAllViews();
            }

            if (pagerAdapter != null) {
                pagerAdapter.clear();
                pagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the pager adapter and attach the view pager and tabs
     */
    private void setupViewPager() {
        // To get fragment
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Detect layout view
        viewPager = findViewById(R.id.viewPager);

        // The adapter is built on the support FragmentManager; old page listeners are cleared
        // before this activity is added, so it is the only listener.
        if (viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            viewPager.clearOnPageChangeListeners();
            viewPager.addOnPageChangeListener(this);
        }

        tabLayout = findViewById(R.id.tabs);
        if (tabLayout != null) {
            // setupWithViewPager builds the tabs from the pager's adapter and keeps them in step
            // with it.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    // Main views
    private ViewPager viewPager;
    /**
     * Declared here but created in setupViewPager, so these views and the adapter are null until
     * onCreate calls it.
     */
    private TabLayout tabLayout;

    // Adapters
    private ViewPagerAdapter pagerAdapter;
}
