/*
 * Shows the operator's parameters screen as a vertical list of actions and carries out the one
 * picked. onCreate takes the client configuration and server data from the launching intent, or
 * from saved state after recreation, and rebuilds the client through PeoplbrainClientSession. It
 * then fills the list from createGlassParams, with this activity as the event listener. Each entry
 * carries an action string that the adapter hands back to onItemSelected, which opens a dialog or
 * starts another activity. onSaveInstanceState writes the configuration and server under the keys
 * onCreate reads back.
 */
package com.elvovik.peoplbrain.libraries.operator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.fragment.parameters.GlassParam;
import com.elvovik.peoplbrain.libraries.glass.fragment.parameters.ParameterEventInterface;
import com.elvovik.peoplbrain.libraries.glass.fragment.parameters.ParameterRecyclerAdapter;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorUserHandlerSignatureActivity;
import com.elvovik.peoplbrain.libraries.user.LogoutActivity;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.operator.OperatorRemoteActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class OperatorParametersActivity extends  AppCompatActivity implements ParameterEventInterface  {
    /**
     * Rebuilt from a serialized PeoplbrainConfiguration rather than stored itself; stays null when
     * neither the intent nor the saved state carries one.
     */
    private PeoplbrainClient client = null;
    private Server server = null;

    /**
     * Builds entries in display order: QR code, remote expert, signature, informations, logout. QR
     * code is left out when GlassesHelper.isRealwear is true, and remote expert unless it is
     * activated. A device where isRealwear is true and remote expert is off therefore gets three
     * entries.
     */
    private ArrayList<GlassParam> createGlassParams(){
        ArrayList<GlassParam> glassParamsList = new ArrayList<>();

        if(!GlassesHelper.isRealwear(this)) {
            // The third argument is the action string returned to onItemSelected; it must match a
            // case there, or selecting the entry does nothing.
            glassParamsList.add(new GlassParam(
                    R.drawable.barcode_scanner,
                    getString(R.string.picomto_glass_param_qrcode),
                    "ACTION_QRCODE"));
        }

        if (RemoteHelper.isRemoteExpertActivated(this)) {
            final String title = getString(R.string.picomto_remote_menu_remote_expert);
            glassParamsList.add(
                    new GlassParam(
                            R.drawable.ic_call_black_24dp,
                            title,
                            "ACTION_REMOTE")
            );
        }

        glassParamsList.add(new GlassParam(
                R.drawable.ic_gesture_black_24dp,
                getString(R.string.picomto_glass_param_signature),
                "ACTION_SIGNATURE"));

        glassParamsList.add(new GlassParam(
                R.drawable.ic_glass_info_24dp,
                getString(R.string.picomto_glass_param_informations),
                "ACTION_INFORMATIONS"));

        glassParamsList.add(new GlassParam(
                R.drawable.ic_glass_log_out_24dp,
                getString(R.string.picomto_glass_param_logout),
                "ACTION_LOGOUT"));

        return glassParamsList;
    }

    /**
     * CLEAR_TOP removes any activities above an existing LogoutActivity in the task; this activity
     * itself is not finished here.
     */
    private void startLogoutActivity() {
        Intent logoutIntent = new Intent(this, LogoutActivity.class);
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(logoutIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picomto_operator_parameters_activity);

        setTitle(R.string.picomto_glass_menu_params);

        // A null bundle means a fresh launch, so the extras set by
        // OperatorParentActivity.openParameters are read; otherwise the values saved by
        // onSaveInstanceState are used and the intent is ignored.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                // Only the configuration travels in the intent; the session turns it into a client
                // instance.
                if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT")) {
                    client =  PeoplbrainClientSession.getInstance().getClient(
                            getApplicationContext(), (PeoplbrainConfiguration) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
                }
                // check that we have server data in the intent.
                if (getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA")) {
                    server = (Server) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }
        } else {
            if (savedInstanceState.containsKey("picomto.operator.parameters.save.instance.client")) {
                client =  PeoplbrainClientSession.getInstance().getClient(
                        getApplicationContext(), (PeoplbrainConfiguration) savedInstanceState.getSerializable("picomto.operator.parameters.save.instance.client"));
            }
            if (savedInstanceState.containsKey("picomto.operator.parameters.save.instance.server.data")) {
                server = (Server) savedInstanceState.getSerializable("picomto.operator.parameters.save.instance.server.data");
            }
        }
        RecyclerView recyclerView = findViewById(R.id.listView);
        // The adapter receives this activity as its ParameterEventInterface, so taps on entries
        // arrive in onItemSelected.
        ParameterRecyclerAdapter adapter = new ParameterRecyclerAdapter(createGlassParams(), this);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected,
        // which finishes this screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dispatches on the entry's action string. The QR code and signature cases only set intent,
     * which is started after the switch, while the other cases show or start what they need
     * themselves. A null or unknown action does nothing.
     */
    @Override
    public void onItemSelected(String action) {
        Intent intent = null;
        if (action != null) {
            switch (action) {
                case "ACTION_INFORMATIONS" :
                    PackageManager packageManager = getPackageManager();
                    if (packageManager != null) {
                        PackageInfo packageInfo ;
                        try {
                            // Flags 0 asks only for basic package data, which is enough for
                            // versionName and versionCode.
                            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                            int versionCode = packageInfo.versionCode;
                            String versionName = packageInfo.versionName;

                            // The message joins version name and code with the user's formatted
                            // timezone, read from the user session.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.picomto_glass_param_informations))
                                    .setMessage(getString(R.string.pref_version_code_title) + ": " + versionName + " - " + versionCode + "\n\n" +
                                            getString(R.string.pref_timezone) + ": " + GlobalUtils.getNameTimezoneFormatted(
                                            new Timezone(PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getTimezoneId(),
                                                    PeoplbrainUserSession.getInstance().getUser(getApplicationContext()).getTimezoneName())))
                                    .setNeutralButton(getString(R.string.picomto_quit), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } catch (PackageManager.NameNotFoundException e) {
                            // This app's own package name is being looked up; if it fails, the
                            // exception is only logged and no dialog is shown.
                            e.printStackTrace();
                        }
                    }
                    break;
                case "ACTION_LOGOUT" :
                    // Logout needs confirmation; the negative button has no listener, so it only
                    // closes the dialog.
                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.peoplbrain_want_logout))
                            .setPositiveButton(getResources().getString(R.string.peoplbrain_want_logout_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startLogoutActivity();
                        }
                    })
                            .setNegativeButton(getResources().getString(R.string.peoplbrain_want_logout_not_ok), null)
                            .show();
                    break;
                case "ACTION_QRCODE" :
                    intent = new Intent(this, OperatorAuthQRCodeActivity.class);
                    break;
                case "ACTION_SIGNATURE" :
                    intent = new Intent(this, OperatorUserHandlerSignatureActivity.class);
                    break;
                case "ACTION_REMOTE" :
                    // Remote expert needs a connection. When online, it hands over the client
                    // configuration and server data under the same keys this activity reads, so
                    // getClient() must be non-null here. It then finishes and returns, so the
                    // shared startActivity below is not reached a second time.
                    if (UtilsOffline.isOnline(this)) {
                        intent = new Intent(this, OperatorRemoteActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", getClient().getPeoplbrainConfiguration());
                        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", getServer());
                        startActivity(intent);
                        finish();
                        return;
                    } else {
                        // Offline, intent stays null, so nothing is started; the snackbar appears
                        // only if the layout has a main_container view.
                        View viewMainContainer = this.findViewById(R.id.main_container);
                        if (viewMainContainer != null) {
                            GlobalUtils.displayNeutralSnackBar(viewMainContainer, this, getResources().getString(R.string.no_connection_available), Snackbar.LENGTH_LONG);
                        }
                    }
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
                // Up navigation closes this screen; the superclass call still runs for every item.
                if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the client configuration and the server data
        if(client != null) {
            // The configuration is saved instead of the client, so it can be serialized; onCreate
            // turns it back into a client through the session.
            savedInstanceState.putSerializable("picomto.operator.parameters.save.instance.client", client.getPeoplbrainConfiguration());
        }
        if(server != null) {
            // Nothing is written for a null server, so after recreation it stays null.
            savedInstanceState.putSerializable("picomto.operator.parameters.save.instance.server.data", server);
        }
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /* Getter / Setter */
    public PeoplbrainClient getClient() {
        return client;
    }
    public Server getServer() {
        return server;
    }
    /**
     * The setters change only the fields; the new values reach saved state at the next
     * onSaveInstanceState.
     */
    public void setClient(PeoplbrainClient client) {
        this.client = client;
    }
    public void setServer(Server server) {
        this.server = server;
    }
}
