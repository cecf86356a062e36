/*
 * Logs a glass user in by scanning a QR code. onCreate restores the client and server from the
 * launch intent or from saved state, registers a local broadcast receiver, and, when online,
 * schedules a scan one second later. The scanned text is parsed as JSON and turned into a login
 * request to PeoplbrainService. The service replies through a local broadcast that the inner
 * receiver handles. On success the receiver shows a message and, after 1.5 seconds, starts either
 * the operator or the regular glass main activity. On failure it shows the retry button, which
 * starts a new scan.
 */
package com.elvovik.peoplbrain.libraries.glass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.glass.GlassOperatorMainActivity;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.EncryptTool;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

public class GlassLogin extends AppCompatActivity implements View.OnClickListener
{
    /**
     * The three view fields are looked up in initViews and may be null if the layout lacks them,
     * which is why every show method checks them first.
     */
    private TextView retryButton = null;
    private ProgressBar progressBar = null;
    private TextView loadingText = null;
    /**
     * Built from the PeoplbrainConfiguration found in the intent or saved state. Its configuration
     * is forwarded both to the login service and to the next activity.
     */
    private PeoplbrainClient client = null;
    /**
     * Restored in onCreate, read when choosing LDAP login, and passed on to the main activity.
     */
    private Server server = null;

    /**
     * Kept in a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private LoginResultReceiver resultReceiver = null;


    /**
     * Offline state: red message, retry button visible, progress hidden.
     */
    private void showNoConnection()
    {
        if(this.loadingText != null)
        {
            this.loadingText.setTextColor(this.getResources().getColor(R.color.red));
            this.loadingText.setText(this.getResources().getString(R.string.picomto_glass_login_no_connection));
        }

        if(this.retryButton != null)
        {
            this.retryButton.setVisibility(View.VISIBLE);
        }

        if(this.progressBar != null)
        {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Failure or cancel state: normal text color, retry explanation, retry button visible,
     * progress hidden.
     */
    private void showRetryConnection()
    {
        if(this.loadingText != null)
        {
            this.loadingText.setTextColor(this.getResources().getColor(R.color.glass_text_color));
            this.loadingText.setText(this.getResources().getString(R.string.picomto_glass_login_retry_connection_explanation));
        }

        if(this.retryButton != null)
        {
            this.retryButton.setVisibility(View.VISIBLE);
        }

        if(this.progressBar != null)
        {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of the retry state: retry button hidden and progress shown while the service
     * works.
     */
    private void showConnectionInProgress()
    {
        if(this.loadingText != null)
        {
            this.loadingText.setTextColor(this.getResources().getColor(R.color.glass_text_color));
            this.loadingText.setText(this.getResources().getString(R.string.picomto_glass_login_connection_in_progress));
        }

        if(this.retryButton != null)
        {
            this.retryButton.setVisibility(View.GONE);
        }

        if(this.progressBar != null)
        {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void initViews()
    {
        // The activity itself is the click listener, so pressing retry goes through onClick to
        // startQrScan.
        this.retryButton = findViewById(R.id.button_retry);
        if (this.retryButton != null)
        {
            this.retryButton.setOnClickListener(this);
        }

        this.loadingText = findViewById(R.id.text_view_loading);
        this.progressBar = findViewById(R.id.progress_bar_loading);

    }

    private void scheduleQrScan()
    {
        // A Handler made without a Looper binds to the calling thread. Because this is called from
        // onCreate, the scan starts on the main thread after 1000 ms.
        final android.os.Handler mRunHandler = new android.os.Handler();

        mRunHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startQrScan();
            }
        }, 1000);
    }

    private void scheduleMainActivity()
    {
        // Called from LoginResultReceiver, which LocalBroadcastManager runs on the main thread.
        // The 1500 ms delay leaves the success snackbar on screen before the activity is finished.
        final android.os.Handler mRunHandler = new android.os.Handler();

        mRunHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchMainActivity();
            }
        }, 1500);
    }

    private void startQrScan()
    {
        // ZXing opens GlassQRCode as the capture screen with an empty prompt and orientation
        // unlocked. The result returns to onActivityResult with IntentIntegrator.REQUEST_CODE.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setCaptureActivity(GlassQRCode.class);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("OnActivityResult", "Result Code : " + resultCode);
        // Other request codes are ignored here.
        if (requestCode == IntentIntegrator.REQUEST_CODE)
        {
            if (resultCode == RESULT_OK)
            {
                // A null intent, or a scan with no contents, changes nothing on screen.
                if (data != null)
                {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (scanResult != null &&  scanResult.getContents() != null)
                    {
                        // Only QR_CODE results are accepted. Any other barcode format leads to the
                        // retry state with an error message.
                        if (scanResult.getFormatName() != null && scanResult.getFormatName().equals("QR_CODE"))
                        {
                            JSONObject jsonObject = null;
                            try
                            {
                                // The contents must be the text of a JSON object. Anything else
                                // shows retry and an error snackbar, and returns.
                                jsonObject = new JSONObject(scanResult.getContents());
                            }
                            catch (JSONException e)
                            {
                                this.showRetryConnection();
                                this.showErrorSnackBar(this.getResources().getString(R.string.picomto_glass_login_qrcode_error));
                                e.printStackTrace();
                                return;
                            }

                            // startLogin only throws from getString after its type checks. The
                            // exception is printed, and the screen keeps its current state.
                            try {
                                this.startLogin(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            this.showRetryConnection();
                            this.showErrorSnackBar(this.getResources().getString(R.string.picomto_glass_login_qrcode_error));
                            return;
                        }
                    }
                }
            }
            else if (resultCode == RESULT_CANCELED)
            {
                // The user left the scanner, so the retry button is offered.
                this.showRetryConnection();
            }
        }
    }

    private void startLogin(JSONObject jsonObject) throws JSONException
    {
        // Two payload shapes are read. When "login" is present, "login" and "password" are used
        // with type "ldap" if GlobalUtils.isLDAPActivated(server) returns true, or "password"
        // otherwise. Only when "login" is absent are "username" and "token" used, with type
        // "qrcode". A value that is not a JSON string stays null.
        if(jsonObject != null)
        {
            String  login = null;
            String  password = null;
            String  connectionType = null;

            if(jsonObject.has("login"))
            {
                if (jsonObject.has("login") && jsonObject.get("login") instanceof  String)
                    login = jsonObject.getString("login");

                if (jsonObject.has("password") && jsonObject.get("password") instanceof  String)
                    password = jsonObject.getString("password");

                if(GlobalUtils.isLDAPActivated(server))
                    connectionType = "ldap";
                else
                    connectionType = "password";
            }
            else
            {
                if(jsonObject.has("username"))
                {
                    if (jsonObject.has("username") && jsonObject.get("username") instanceof String)
                        login = jsonObject.getString("username");

                    if (jsonObject.has("token") && jsonObject.get("token") instanceof String)
                        password = jsonObject.getString("token");

                    connectionType = "qrcode";
                }
            }

            // Both values are required. If either is missing, no request is sent and the screen
            // does not change.
            if (login != null && password != null)
            {
                try
                {
                    // The intent carries the login action, the username, the connection type, the
                    // password or token, and the client configuration under keys the service
                    // reads.
                    Intent userIntent = new Intent(this, PeoplbrainService.class);
                    userIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_LOGIN);
                    userIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.USERNAME", login);
                    userIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CONNECTION.TYPE", connectionType);

                    // Only the "password" type is hashed with EncryptTool.SHA1. LDAP passwords and
                    // QR tokens are sent exactly as read.
                    if(connectionType.equals("password"))
                    {
                        String passwordCrypted = EncryptTool.SHA1(password);
                        userIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.PASSWORD", passwordCrypted);
                    }
                    else
                        userIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.PASSWORD", password);

                    userIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", this.client.getPeoplbrainConfiguration());
                    this.startService(userIntent);
                }
                catch (Exception e)
                {
                    // A failure here is only printed to stderr. No receiver reply is expected in
                    // that case.
                    System.err.println("LOGIN ERROR: " + e.getMessage());
                }
                finally {
                    // The in-progress state is shown whether or not startService threw. The
                    // outcome arrives later through LoginResultReceiver.
                    this.showConnectionInProgress();
                }
            }
        }

    }

    public void launchMainActivity()
    {
        Intent intent;

        // The operator screen is chosen only when a user exists and the operator flag is true. A
        // missing user or a null flag leads to GlassMainActivity.
        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();

        if(session != null
                && session.getUser(this) != null
                && session.getUser(this).getOperator() != null
                && session.getUser(this).getOperator())
        {
            if(this.getIntent() == null)
                intent = new Intent(this, GlassOperatorMainActivity.class);
            else
            {
                // The launching intent is reused and retargeted with setClass, so its extras reach
                // the main activity.
                intent = this.getIntent();
                intent.setClass(this, GlassOperatorMainActivity.class);
            }
        }
        else
        {
            if(this.getIntent() == null)
                intent = new Intent(this, GlassMainActivity.class);
            else
            {
                intent = this.getIntent();
                intent.setClass(this, GlassMainActivity.class);
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
        // removes the activities above it. NO_ANIMATION skips the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Adds the client configuration and server under the same keys onCreate reads. finish then
        // removes the login screen from the back stack.
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", this.client.getPeoplbrainConfiguration());
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", this.server);
        this.startActivity(intent);
        this.finish();
    }

    //###########################################################################
    //###########################################################################
    //###########################################################################
    /**
     * DEDICATED ANDROID METHOD
     */
    //###########################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before initViews looks up the views.
        this.setContentView(R.layout.picomto_libraries_glass_login);


        // If the savedInstanceState is null, fetch the data from the intent
        if (savedInstanceState == null)
        {
            // On a first launch the client and server come from intent extras. A missing extra
            // leaves its field null.
            if (this.getIntent() != null)
            {
                if (this.getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"))
                {
                    this.client = PeoplbrainClientSession.getInstance().getClient(
                            this.getApplicationContext(),
                            (PeoplbrainConfiguration) this.getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
                }

                if (this.getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA"))
                {
                        this.server = (Server) this.getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                }
            }
        }
        else // Else load instance
        {
            // On recreation the values come from the keys written in onSaveInstanceState. The
            // user-session entry saved there is not read back here.
            if (savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.client"))
            {
                this.client = PeoplbrainClientSession.getInstance().getClient(
                        this.getApplicationContext(),
                        (PeoplbrainConfiguration) savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.client"));
            }

            if (savedInstanceState.containsKey("peoplbrain.main.activity.save.instance.server.data"))
            {
                this.server = (Server)savedInstanceState.getSerializable("peoplbrain.main.activity.save.instance.server.data");
            }
        }


        //Init all views and UI
        this.initViews();



        // The receiver is registered before a scan can be scheduled, so it is in place before any
        // login request is sent. The filter's action string is the same text the service uses as
        // its extra key.
        this.resultReceiver = new GlassLogin.LoginResultReceiver();
        IntentFilter resultFilter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.resultReceiver, resultFilter);


        // When offline, no scan is scheduled. The retry button then calls startQrScan directly,
        // without checking connectivity again.
        if(UtilsOffline.isOnline(this))
            this.scheduleQrScan();
        else
            this.showNoConnection();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Balances the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.resultReceiver);
    }


    //###########################################################################
    //###########################################################################
    //###########################################################################
    /**
     * Public methods
     */
    //###########################################################################
    public PeoplbrainClient getClient()
    {
        return this.client;
    }

    public Server getServer()
    {
        return this.server;
    }

    private void showErrorSnackBar(String text)
    {
        // If the layout has no main_container, the message is not shown.
        if(this.findViewById(R.id.main_container) != null)
            GlobalUtils.displayErrorSnackBar(this.findViewById(R.id.main_container), this.getApplicationContext(), text, Snackbar.LENGTH_LONG);
    }

    private void showSnackBar(String text)
    {
        if(this.findViewById(R.id.main_container) != null)
            GlobalUtils.displayPicomtoSnackBar(this.findViewById(R.id.main_container), this.getApplicationContext(), text, Snackbar.LENGTH_LONG);
    }

    /**
     * Inner, non-static class so it can call the activity's show and schedule methods.
     */
    private class LoginResultReceiver extends BroadcastReceiver
    {
        public LoginResultReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null)
            {
                // An intent without the action extra reads as 0 and is ignored unless that equals
                // the login action.
                int action = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0);
                if(action == PeoplbrainService.SERVICE_ACTION_LOGIN)
                {
                    // The login result code travels in the USER extra. A reply without it is
                    // ignored.
                    if(intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER"))
                    {
                        // A missing value defaults to SESSION_ERROR, so only an explicit success
                        // leads to the main activity.
                        if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainService.SESSION_SUCCESS)
                        {
                            showSnackBar(getResources().getString(R.string.picomto_glass_login_connection_success));
                            scheduleMainActivity();
                        }
                        else
                        {
                            // Inactive accounts and wrong passwords each get their own message.
                            // Every other code gets the generic connection error. All failures
                            // return to the retry state.
                            if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.UNACTIVE_USER_ACCOUNT.getCode())
                            {
                                showRetryConnection();
                                showErrorSnackBar(getResources().getString(R.string.login_unactive_account));
                            }
                            else if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.WRONG_USER_PASSWORD.getCode())
                            {
                                showRetryConnection();
                                showErrorSnackBar(getResources().getString(R.string.error_incorrect_password));
                            }
                            else
                            {
                                showRetryConnection();
                                showErrorSnackBar(getResources().getString(R.string.picomto_glass_login_connection_error));
                            }
                        }
                    }
                }
            }
        }
    }

    //###########################################################################
    //###########################################################################
    //###########################################################################
    /**
     * ACTIVITY STATE RELATED METHODS
     */
    //###########################################################################
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // These keys match those read in onCreate. The user session instance is saved as well.
        outState.putSerializable("peoplbrain.main.activity.save.instance.client", this.client.getPeoplbrainConfiguration());
        outState.putSerializable("peoplbrain.main.activity.save.instance.server.data", this.server);
        outState.putSerializable("peoplbrain.main.activity.save.instance.user.session", PeoplbrainUserSession.getInstance());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v)
    {
        // Only the retry button registers this listener, so each click starts a new scan.
        this.startQrScan();
    }

}
