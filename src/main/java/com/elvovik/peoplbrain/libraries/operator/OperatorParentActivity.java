/*
 * Base for operator screens: holds the client and server shared with subclasses, restores them
 * from the launching intent or saved state, and wires the options menu and a network receiver.
 * onCreate fills client and server before subclasses run their own onCreate body. onStart passes
 * the client to SyncOffline and registers for connectivity changes, and onStop unregisters. The
 * menu's parameters item opens OperatorParametersActivity with the client configuration and server
 * under the keys that activity reads.
 */
package com.elvovik.peoplbrain.libraries.operator;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.utils.NetworkBroadcastReceiver;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.remote.RemoteActivity;
import com.google.android.material.snackbar.Snackbar;

public abstract class OperatorParentActivity extends RemoteActivity {
    // EXTRAS
    public static final String EXTRA_OPERATOR_CLIENT = "peoplbrain.operator.parent.activity.extra.client";
    public static final String EXTRA_OPERATOR_SERVER = "peoplbrain.operator.parent.activity.extra.server";

    // VARIABLES
    protected PeoplbrainClient client = null;
    protected Server server = null;
    protected NetworkBroadcastReceiver networkReceiver;
    protected Snackbar snackbar;

    //region ABSTRACT
    protected int getMenuResId() {
        return R.menu.menu_operator;
    }
    protected void refresh() {
        // Hook for subclasses
    }
    //endregion

    //region INTENTS
    private void openParameters() {
        // Requires a non-null client, since only its configuration is sent; the server may be
        // null.
        Intent operatorParametersIntent = new Intent(this, OperatorParametersActivity.class);
        operatorParametersIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        operatorParametersIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
        startActivity(operatorParametersIntent);
    }
    //endregion

    //region ACTIVITY LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved bundle takes precedence: after recreation the intent extras are not read again.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                if (getIntent().hasExtra(EXTRA_OPERATOR_SERVER)) {
                    server = (Server) getIntent().getSerializableExtra(EXTRA_OPERATOR_SERVER);
                }

                if (getIntent().hasExtra(EXTRA_OPERATOR_CLIENT)) {
                    client = PeoplbrainClientSession.getInstance().getClient(
                            getApplicationContext(), (PeoplbrainConfiguration) getIntent().getSerializableExtra(EXTRA_OPERATOR_CLIENT));
                }
            }
        } else {
            if (savedInstanceState.containsKey("peoplbrain.operator.main.activity.save.instance.client")) {
                client = PeoplbrainClientSession.getInstance().getClient(
                        getApplicationContext(),
                        (PeoplbrainConfiguration) savedInstanceState.getSerializable("peoplbrain.operator.main.activity.save.instance.client"));
            }
            if (savedInstanceState.containsKey("peoplbrain.operator.main.activity.save.instance.server.data")) {
                server = (Server) savedInstanceState.getSerializable("peoplbrain.operator.main.activity.save.instance.server.data");
            }
        }

        // Created here, but registered only between onStart and onStop.
        networkReceiver = new NetworkBroadcastReceiver(this);
    }
    //endregion

    //region NETWORK
    public void onNetworkChanged(boolean isNetAvailable) {
        // The banner text is reset on every call. When isNetAvailable is false and a snackbar is
        // showing, it is dismissed and the field cleared. Nothing happens when the layout has no
        // offline_banner view.
        TextView offlineBanner = findViewById(R.id.offline_banner);
        if (offlineBanner != null) {
            offlineBanner.setText(getResources().getText(R.string.picomto_error_mode_offline));
            offlineBanner.setVisibility(isNetAvailable ? View.VISIBLE : View.GONE);
            if (snackbar != null && snackbar.isShown() && !isNetAvailable) {
                snackbar.dismiss();
                snackbar = null;
            }
        }
    }
    //endregion

    //region MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true even when nothing is inflated, so the options menu is still considered
        // created.
        if (getMenuResId() != 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true, so the superclass does not process them further.
        if (item.getItemId() == R.id.menu_refresh) {
            refresh();
            return true;
        } else if ( item.getItemId() == R.id.menu_parameters) {
            openParameters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region GETTER / SETTER
    public PeoplbrainClient getClient() {
        return client;
    }
    public Server getServer() {
        return server;
    }
    //endregion

    //region SAVE INSTANCE
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the client configuration and the server data
        if (client != null) {
            savedInstanceState.putSerializable("peoplbrain.operator.main.activity.save.instance.client", client.getPeoplbrainConfiguration());
        }
        // The server is written even when null, so after recreation the key exists and server is
        // restored as null.
        savedInstanceState.putSerializable("peoplbrain.operator.main.activity.save.instance.server.data", server);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
    //endregion

    //region BROADCAST
    @Override
    protected void onStart() {
        super.onStart();
        // Subclasses read their client after this class's onCreate: it is handed on once they have.
        SyncOffline.getInstance().setClient(client);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch logs it instead of letting onStop crash.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion
}
