/*
 * Decides which screen follows the splash by listening for session broadcasts from
 * PeoplbrainService. onCreate registers two receivers, then starts the service with an init
 * action, or with a user-restore action after recreation. SessionReceiver stores the server data
 * it is sent, then restarts the splash on logout, reports a connection failure, or hands off to
 * forceUpdate. forceUpdate compares the server's advertised Android version with the installed
 * version code and either shows a non-cancellable update dialog or calls launchNextActivity.
 * launchNextActivity routes to account configuration, remote expert, glasses, or the home/login
 * flow, and onActivityResult finishes the splash or continues, depending on the request code.
 * Server, user session and update-dialog state are carried across recreation in the saved instance
 * bundle.
 */
package com.elvovik.peoplbrain.libraries.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainRequestResponse;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassLogin;
import com.elvovik.peoplbrain.libraries.glass.GlassMainActivity;
import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.peoplbrain.libraries.user.AccountConfigurationActivity;
import com.elvovik.peoplbrain.libraries.user.LoginActivity;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.Version;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.RemoteLogin;
import com.elvovik.peoplbrain.remote.RemoteMainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

/**
 * It receives Session data, and redirect to the correct activity, depending on session state and application uses.
 */
public abstract class PeoplbrainSplashActivity extends AppCompatActivity {

    /**
     * Request code for the market page opened from the update dialog, which passes the literal 9.
     * A RESULT_CANCELED result for this code finishes the splash.
     */
    public final static int ACTIVITY_RESULT_GOOGLE_PLAY = 9;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. The popup intent and
     * force flag are written only while updatePopupShown is true.
     */
    private final String userSessionKey = "SAVE_INSTANCE_USER_SESSION";
    private final String serverKey = "SAVE_INSTANCE_SERVER";
    private final String updatePopupKey = "SAVE_INSTANCE_UPDATE_POPUP";
    private final String intentPopupKey = "SAVE_INSTANCE_INTENT_POPUP";
    private final String forceUpdatePopupKey = "SAVE_INSTANCE_FORCE_UPDATE_POPUP";

    // Data
    private PeoplbrainClient client = null;
    /**
     * Restored from the saved bundle, or taken from the PeoplbrainUserSession singleton in
     * launchNextActivity when the broadcast carries user data. A null value makes every routing
     * check treat the user as logged out.
     */
    private PeoplbrainUserSession userSession = null;
    /**
     * Assigned by SessionReceiver only when the service reports SESSION_SUCCESS. While it stays
     * null, every non-logout broadcast ends in the error or offline-restart branch instead of
     * forceUpdate.
     */
    private Server server = null;

    // Update Popup
    private boolean updatePopupShown = false;
    /**
     * Stored by setUpdatePopup; forceUpdate always passes true, so false only comes from a caller
     * of createUpdateAlertDialog passing false, including the rebuild in onCreate from a restored
     * value.
     */
    private boolean forceUpdate = true;
    /**
     * Intent that triggered the update dialog, saved as a Parcelable so that onCreate can rebuild
     * the same dialog after recreation.
     */
    private Intent popupIntent = null;

    // Receivers
    private SessionReceiver sessionReceiver;
    /**
     * Registered on the activity context rather than LocalBroadcastManager, so onDestroy removes
     * it with unregisterReceiver instead of the local manager.
     */
    private NotificationDeviceReceiver notificationDeviceReceiver;

    // Widgets
    private ProgressBar progressBar;

    private boolean startupChecked = false;

    /**
     * Method to dynamically load the classes that are not in the library, for example, depending on the application.
     *
     * @param className The class to load.
     * @return The class loaded if success, null otherwise.
     */
    private Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException classNotFoundException) {
            // Callers must cope with null; goToHome returns without starting anything when the
            // HOME_CLASS resource names a class that cannot be loaded.
            classNotFoundException.printStackTrace();
            return null;
        }
    }

    // Routes to the remote expert, the glasses or the standard flow
    private void routeByDevice(Intent intent) {
        // Remote-expert-only mode is checked before device detection, so when both helper checks
        // hold, even a RealWear device takes the remote login path.
        if (RemoteHelper.isRemoteExpertActivated(this) && RemoteHelper.isRemoteExpertOnly(this)) {
            goToRemoteLogin();
        } else if (GlassesHelper.isRealwear(this)) {
            goToGlassScreen();
        } else {
            // Neither special mode applies, so the standard flow chooses between home and login
            // from the current userSession field.
            routeToMainOrLogin(intent);
        }
    }

    /**
     * The logo view is optional in the layout; when it is absent the drawable is silently ignored.
     */
    private void setLogo(Drawable drawable) {
        ImageView imageView = findViewById(R.id.imageViewLogo);
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Called before the dialog is built, so any later broadcast reaching forceUpdate sees
     * updatePopupShown true and does not stack a second dialog until the update button clears the
     * flag.
     */
    private void setUpdatePopup(boolean isForce, Intent intent) {
        updatePopupShown = true;
        forceUpdate = isForce;
        popupIntent = intent;
    }

    /**
     * Compares the installer package reported by PackageManager with the two listed package names.
     * A null installer or any other installer returns false, which makes the update button close
     * the app instead of opening the market page.
     */
    private boolean isInstalledFromStore() {
        List<String> validInstallers = new ArrayList<>(
                Arrays.asList("com.android.vending", "com.google.android.feedback"));
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        return installer != null && validInstallers.contains(installer);
    }

    /**
     * True when the secondary-password feature is activated and the user has no secondary
     * password, or when the user's timezoneHasChanged flag is false. Either case sends a logged-in
     * user to AccountConfigurationActivity. getUser is dereferenced directly, so callers test
     * isLoggedIn first.
     */
    private boolean needsSecurityCheck(PeoplbrainUserSession session) {
        boolean needsSecurityPassword = !session.getUser(this).getHasSecondaryPassword() && GlobalUtils.isFdaSecondaryPasswordActivated(this);
        return needsSecurityPassword || !session.getUser(this).getTimezoneHasChanged();
    }

    /**
     * Empties every key in the "offline" preferences file with an asynchronous apply.
     * SessionReceiver calls this right before restarting the splash once a connection has
     * returned.
     */
    private void clearOfflinePreferences() {
        System.out.print("Clear Shared Preferences for Update 3.2 ");

        SharedPreferences sharedPreferencesOffline = this.getSharedPreferences("offline", MODE_PRIVATE);
        if (sharedPreferencesOffline != null) {
            System.out.print("Got a sharedPreferencesOffline");
            SharedPreferences.Editor editOffline = sharedPreferencesOffline.edit();
            if (editOffline != null) {
                System.out.print("EditOffline is not null");
                editOffline.clear();
                editOffline.apply();
                System.out.print("clearSharedPreferences finished and success");
            }
        }
    }

    /**
     * Uses the same test as isLoggedIn, written inline. A positive user id goes home; a null
     * session, null user, or a null or non-positive id goes to login.
     */
    private void routeToMainOrLogin(Intent intent) {
        if (userSession != null && userSession.getUser(this) != null && userSession.getUser(this).getId() != null && userSession.getUser(this).getId() > 0) {
            goToHome();

        } else {
            goToLogin(intent);
        }
    }

    /**
     * Example: a user whose id is 0 or null counts as logged out, exactly like a missing session.
     */
    private boolean isLoggedIn(PeoplbrainUserSession session) {
        return session != null && session.getUser(this) != null && session.getUser(this).getId() != null && session.getUser(this).getId() > 0;
    }

    /**
     * Builds "versionName - versionCode", for instance "3.2 - 45", and keeps "/" when the package
     * lookup fails. The string is formatted with the app name and domain strings into the licence
     * view, if the layout has one.
     */
    private void showLicenceInfo() {
        TextView licenceInformation = findViewById(R.id.licence_information);
        if (licenceInformation != null) {
            String appVersion = "/";
            PackageManager manager = getPackageManager();
            if (manager != null) {
                try {
                    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                    int versionCode = info.versionCode;
                    appVersion = info.versionName + " - " + versionCode;
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            licenceInformation.setText(getString(R.string.picomto_licence_informations, appVersion,
                    getString(R.string.peoplbrain_api_app_name), getString(R.string.peoplbrain_url_domain_name)));
        }
    }

    /**
     * The login screen is started for a result with request code 2, so a cancelled login finishes
     * the splash in onActivityResult.
     */
    private void goToLogin(Intent intent) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // client is obtained in onCreate before the service is started, so it is already set by
        // the time any broadcast leads here.
        loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
        // The reconnect flag is forwarded when either the broadcast intent or the splash's own
        // launch intent carries it. Because && binds tighter than ||, each side is null-checked
        // separately.
        if (intent != null && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT")
                || getIntent() != null && getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT")) {
            loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT", true);
        }
        startActivityForResult(loginIntent, 2);
    }

    /**
     * The operator flag is a nullable Boolean; a null value is treated as not an operator instead
     * of being unboxed.
     */
    private boolean isOperator(PeoplbrainUserSession session) {
        return session != null
                && session.getUser(this) != null
                && session.getUser(this).getOperator() != null
                && session.getUser(this).getOperator();
    }

    /**
     * The session receiver listens in-process through LocalBroadcastManager for the service's
     * session action. The notification receiver uses a context registration marked not exported.
     */
    private void registerReceivers() {
        sessionReceiver = new SessionReceiver();
        notificationDeviceReceiver = new NotificationDeviceReceiver();

        if (sessionReceiver != null) {
            IntentFilter filter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
            LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, filter);
        }

        if (notificationDeviceReceiver != null) {
            IntentFilter filterNotifDevice = new IntentFilter("NotificationDeviceChanged");
            ContextCompat.registerReceiver(this, notificationDeviceReceiver, filterNotifDevice,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }

    /**
     * Handles each session broadcast from PeoplbrainService. The action extra is a bit mask, so
     * one broadcast can carry several actions: the server bit is tested with a bitwise AND, while
     * logout is compared for equality.
     */
    private class SessionReceiver extends BroadcastReceiver {

        public SessionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Splash", "onReceive");
            // The spinner shown in onCreate is hidden on any broadcast, whatever its outcome.
            if (getProgressBar() != null) {
                getProgressBar().setVisibility(View.GONE);
            }
            if (intent != null) {
                System.out.println("SPLASH: Received Session data ! " + intent.getExtras());
                final int action = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0);

                // Server data is taken only when the server bit is set and the status extra equals
                // SESSION_SUCCESS; a missing status defaults to SESSION_ERROR. A failed status
                // leaves any earlier server value untouched.
                if ((action & PeoplbrainService.SERVICE_ACTION_SERVER) != 0
                        && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER")) {
                    final int serverData = intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER", PeoplbrainService.SESSION_ERROR);
                    if (serverData == PeoplbrainService.SESSION_SUCCESS) {
                        server = (Server) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
                    }
                }

                // The splash restarts only when logout is the sole bit set; a logout combined with
                // other bits falls into the else branch.
                if (action == PeoplbrainService.SERVICE_ACTION_LOGOUT) {
                    restartSplash(intent);
                } else {

                    // No server data: show an error, or restart when the connection is back in offline mode
                    if (server == null) {
                        // The default message is the no-internet string. An HTTP 403 response in
                        // the error-info extra replaces it with the access-refused message.
                        String message = getResources().getString(R.string.no_internet);

                        if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.ERROR.INFO")) {
                            PeoplbrainRequestResponse response = (PeoplbrainRequestResponse) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.ERROR.INFO");
                            if (response != null && response.getCode() == HttpsURLConnection.HTTP_FORBIDDEN) {
                                message = getResources().getString(R.string.peoplbrain_error_request_server_access_refused);
                            }
                        }

                        // Case when the application is started in offline mode,
                        // without connection and then retrieve connection
                        if (UtilsOffline.isModeOffline(getApplicationContext()) &&
                                UtilsOffline.isConnectionOnline(getApplicationContext())) {
                            // Clear all the saved preferences in "offline"
                            clearOfflinePreferences();
                            // Restart the splash activity
                            try {
                                // The class name comes from the SPLASH_CLASS string resource, so
                                // the app's concrete subclass is restarted. CLEAR_TOP together
                                // with finish drops this instance, and a missing class only logs,
                                // leaving this splash open.
                                Class clazz = Class.forName(getString(R.string.SPLASH_CLASS));
                                Intent intentSplash = new Intent(getApplicationContext(), clazz);
                                intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intentSplash);
                                finish();

                            } catch (final ClassNotFoundException classNotFoundException) {
                                classNotFoundException.printStackTrace();
                            }
                        } else {
                            // The getColor overload that takes a Theme exists from API 23; older
                            // versions fall back to the single-argument form.
                            int color;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                color = getResources().getColor(R.color.red, null);
                            } else {
                                color = getResources().getColor(R.color.red);
                            }
                            // Use a ForegroundColorSpan to set the text color.
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                            // Use a SpannableStringBuilder so the entire message will be red.
                            SpannableStringBuilder snackbarText = new SpannableStringBuilder(message);
                            snackbarText.setSpan(colorSpan, 0, snackbarText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            // Keep the snackbar displayed indefinitely
                            Snackbar.make(findViewById(R.id.splash_screen), snackbarText, Snackbar.LENGTH_INDEFINITE).show();
                        }
                    } else if (((action & PeoplbrainService.SERVICE_ACTION_SERVER) != 0 && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER"))
                            || ((action & (PeoplbrainService.SERVICE_ACTION_LOGIN | PeoplbrainService.SERVICE_ACTION_GOOGLE_CONNECT)) != 0 && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA"))) {
                        // Server or user data received, check for an update before continuing
                        forceUpdate(intent, server);

                    }
                }
            }
        }
    }

    /**
     * Restarts the concrete splash class named by SPLASH_CLASS. Only the reconnect flag is carried
     * over from the broadcast, so the new instance starts fresh with the init action in onCreate.
     */
    private void restartSplash(Intent intent) {
        try {
            Class clazz = Class.forName(getString(R.string.SPLASH_CLASS));
            Intent intentSplash = new Intent(this, clazz);
            intentSplash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (intent != null && intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT")) {
                intentSplash.putExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT", true);
            }
            startActivity(intentSplash);
            finish();
        } catch (final ClassNotFoundException classNotFoundException) {
            classNotFoundException.printStackTrace();
        }
    }

    /**
     * Started with the ACCOUNT_CONFIGURATION_ACTIVITY request code. In onActivityResult, RESULT_OK
     * continues to goToHome and any other result finishes the splash.
     */
    private void goToAccountConfiguration() {
        Intent loginIntent = new Intent(this, AccountConfigurationActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
        startActivityForResult(loginIntent, AccountConfigurationActivity.ACCOUNT_CONFIGURATION_ACTIVITY);
    }

    /**
     * A logged-in user skips RemoteLogin and opens the remote main activity directly. Otherwise
     * RemoteLogin runs with request code 2, and a RESULT_CODE_ANONYMOUS result returns through
     * retryRemoteMain.
     */
    private void goToRemoteLogin() {
        if (userSession != null && userSession.getUser(this) != null && userSession.getUser(this).getId() != null && userSession.getUser(this).getId() > 0) {
            goToRemoteMain();
        } else {
            Intent loginIntent = new Intent(this, RemoteLogin.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
            loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
            startActivityForResult(loginIntent, 2);
        }
    }

    /**
     * Opens the remote expert main activity
     */
    private void goToRemoteMain() {
        // Reuses the splash's own launch intent when there is one, so its extras reach the next
        // screen; only the target class and the flags are replaced.
        Intent intent;
        if (getIntent() == null) {
            intent = new Intent(this, RemoteMainActivity.class);
        } else {
            intent = getIntent();
            intent.setClass(this, RemoteMainActivity.class);
        }
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the target instead of stacking
        // a new one. The splash then finishes because no result is expected back.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);

        startActivity(intent);
        finish();
    }

    /**
     * Opens the glass operator, the glass main or the glass login screen
     */
    private void goToGlassScreen() {
        // Follows the same intent-reuse pattern as goToRemoteMain, picking the glass operator
        // activity when the user's operator flag is true.
        if (isLoggedIn(userSession)) {
            Intent intent;
            if (isOperator(userSession)) {
                if (getIntent() == null) {
                    intent = new Intent(this, com.elvovik.peoplbrain.libraries.operator.glass.GlassOperatorMainActivity.class);
                } else {
                    intent = getIntent();
                    intent.setClass(this, com.elvovik.peoplbrain.libraries.operator.glass.GlassOperatorMainActivity.class);
                }
            } else {
                if (getIntent() == null) {
                    intent = new Intent(this, GlassMainActivity.class);
                } else {
                    intent = getIntent();
                    intent.setClass(this, GlassMainActivity.class);
                }
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
            intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
            startActivity(intent);
            finish();
        } else {
            // Glass login uses request code 2, like the other login screens, so a cancellation
            // finishes the splash and an anonymous result can open the remote main activity.
            Intent loginIntent = new Intent(this, GlassLogin.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
            loginIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);
            startActivityForResult(loginIntent, 2);
        }
    }

    /**
     * Opens the tutorial screens, or the operator or application home activity
     */
    private void goToHome() {
        int request;
        Intent intent;
        // Applies the user's timezone name as the JVM default before any home screen opens.
        // TimeZone.getTimeZone returns GMT for an unrecognised name.
        if (PeoplbrainUserSession.getInstance().getUser(this) != null && PeoplbrainUserSession.getInstance().getUser(this).getTimezoneName() != null) {
            TimeZone timeZone = TimeZone.getTimeZone(PeoplbrainUserSession.getInstance().getUser(this).getTimezoneName());
            TimeZone.setDefault(timeZone);
        }


        // The tutorial is shown once per tutorial version, and only to non-operators. Example: if
        // TUTO_VERSION were 2 and nothing were stored yet (default 0), 2 is saved and the tutorial
        // opens with request 5. Its result calls goToHome again, which now takes the else branch.
        // The version is saved before the tutorial runs, so leaving it early still counts as seen.
        if (getSharedPreferences("config", MODE_PRIVATE) != null && getSharedPreferences("config", MODE_PRIVATE).getInt("tutorial", 0) < TutorialScreensActivity.TUTO_VERSION && !isOperator(userSession)) {
            SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
            editor.putInt("tutorial", TutorialScreensActivity.TUTO_VERSION);
            editor.apply();
            intent = new Intent(this, TutorialScreensActivity.class);
            request = 5;
        } else {
            request = 4;

            // HOME_CLASS is loaded only to check that it exists; the activity that opens comes
            // from HOME_ACTIVITY_CLASS or is the operator screen.
            Class clHome = loadClass(getResources().getString(R.string.HOME_CLASS));

            if (clHome == null) {
                return;
            }
            if (isOperator(userSession)) {
                if (getIntent() == null) {
                    intent = new Intent(this, com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity.class);
                } else {
                    intent = getIntent();
                    intent.setClass(this, com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity.class);
                }
            } else {
                if (getIntent() == null) {
                    intent = new Intent(this, loadClass(getResources().getString(R.string.HOME_ACTIVITY_CLASS)));
                } else {
                    intent = getIntent();
                    intent.setClass(this, loadClass(getResources().getString(R.string.HOME_ACTIVITY_CLASS)));
                }
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Home screens receive the user session as well as the client configuration and
            // server, unlike the login intents, which only get the last two.
            intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA", userSession);
            intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
            intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", server);

        }

        // Request 4 finishes the splash when home returns; request 5 re-enters goToHome after the
        // tutorial.
        startActivityForResult(intent, request);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_splash_activity);
        if (findViewById(R.id.progressBarLoader) != null) {
            progressBar = findViewById(R.id.progressBarLoader);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setLogo(getDrawable(R.drawable.screen));
        } else {
            setLogo(getResources().getDrawable(R.drawable.screen));
        }
        // Receivers are registered before the service is started, so a listener exists when the
        // first session broadcast is sent.
        registerReceivers();
        showLicenceInfo();
        client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext());
        // On a fresh start, the service is asked to initialise and the spinner stays visible until
        // SessionReceiver receives a broadcast.
        if (savedInstanceState == null) {
            Intent serviceIntent = new Intent(this, PeoplbrainService.class);
            serviceIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_INIT);
            serviceIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
            startService(serviceIntent);
            if (getProgressBar() != null) {
                getProgressBar().setVisibility(View.VISIBLE);
            }
        } else {
            // After recreation, the server and session come back from the bundle, and the service
            // is asked to restore the user rather than initialise again.
            if (savedInstanceState.getSerializable(serverKey) != null) {
                server = (Server) savedInstanceState.getSerializable(serverKey);
            }
            if (savedInstanceState.getSerializable(userSessionKey) != null) {
                userSession = (PeoplbrainUserSession) savedInstanceState.getSerializable(userSessionKey);
            }
            Intent serviceIntent = new Intent(this, PeoplbrainService.class);
            serviceIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_USER_RESTORE);
            serviceIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
            startService(serviceIntent);
            // Routes at once only when both values were restored; launchNextActivity still does
            // nothing unless the launch intent carries the USER extra.
            if (server != null && userSession != null) {
                launchNextActivity(getIntent());
            }
            // updatePopupKey is always written on save. The dialog is rebuilt only when the intent
            // and force flag were saved too, which happens only while it was flagged as shown.
            if (savedInstanceState.containsKey(updatePopupKey)) {
                updatePopupShown = savedInstanceState.getBoolean(updatePopupKey);
                if (savedInstanceState.containsKey(intentPopupKey)
                        && savedInstanceState.containsKey(forceUpdatePopupKey)) {
                    createUpdateAlertDialog(savedInstanceState.getBoolean(forceUpdatePopupKey),
                            (Intent) savedInstanceState.getParcelable(intentPopupKey)).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is removed through the same mechanism that registered it: the local
        // manager for sessions, the context for notification devices.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
        unregisterReceiver(notificationDeviceReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null server or session is simply left out of the bundle, so onCreate's null checks
        // leave the fields null.
        if (server != null) {
            outState.putSerializable(serverKey, server);
        }
        if (userSession != null) {
            outState.putSerializable(userSessionKey, userSession);
        }
        // Saved even when false, so onCreate can tell that the popup state was recorded.
        outState.putBoolean(updatePopupKey, updatePopupShown);
        if (updatePopupShown) {
            outState.putParcelable(intentPopupKey, popupIntent);
            outState.putBoolean(forceUpdatePopupKey, forceUpdate);
        }
        super.onSaveInstanceState(outState);
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request codes this class uses: 9 for the market page, the account
        // configuration code, 2 for every login screen, 4 for home and 5 for the tutorial. Any
        // other code is ignored.
        System.out.println("SPLASH: " + requestCode + " -- " + resultCode + " +++ " + data);
        switch (requestCode) {

            case (ACTIVITY_RESULT_GOOGLE_PLAY):
                // Coming back from the market page with RESULT_CANCELED ends the splash; other
                // results leave it in place.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;

            case (AccountConfigurationActivity.ACCOUNT_CONFIGURATION_ACTIVITY):
                if (resultCode == RESULT_OK) {
                    goToHome();
                } else {
                    finish();
                }
                break;

            case (2):
                /**
                 * User cancels the login, stop the onSplashActivity
                 */
                if (resultCode == RESULT_CANCELED) {
                    finish();

                } else if (resultCode == LoginActivity.RESULT_CODE_ANONYMOUS) {// Open the remote main activity
                    // An anonymous login result opens the remote main activity, provided remote
                    // expert is activated.
                    retryRemoteMain();
                }
                break;

            case (4):
                // The home screen has returned, so the splash has nothing left to show and
                // finishes.
                finish();
                break;

            case (5):
                goToHome();
                break;
        }

    }

    private void retryRemoteMain() {
        // When remote expert is not activated, nothing is started and the splash stays on screen
        // after the login screen returns.
        if (RemoteHelper.isRemoteExpertActivated(this)) {
            goToRemoteMain();
        }
    }

    /**
     * This receiver is used to forward the push notification token to the PeoplbrainService.
     */
    private class NotificationDeviceReceiver extends BroadcastReceiver {

        public NotificationDeviceReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Turns each NotificationDeviceChanged broadcast into a PeoplbrainService start with
            // SERVICE_ACTION_ANDROID_DEVICE, copying the token extra across; a missing token is
            // passed on as null.
            if (intent != null) {
                try {
                    final Intent pushNotifId = new Intent(PeoplbrainSplashActivity.this, PeoplbrainService.class);
                    pushNotifId.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_ANDROID_DEVICE);
                    pushNotifId.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
                    pushNotifId.putExtra("com.elvovik.peoplbrain.libraries.service.session.ANDROID_TOKEN",
                            intent.getStringExtra("com.elvovik.peoplbrain.libraries.service.session.ANDROID_TOKEN"));
                    startService(pushNotifId);

                } catch (IllegalStateException ie) {
                    Log.e("PushNotifIdReceiver", ie.getMessage());
                    ie.printStackTrace();
                }
            }
        }
    }

    public PeoplbrainClient getClient() {
        return client;
    }

    /**
     * Replaces the client whose configuration every outgoing intent carries; routing dereferences
     * it, so it must not be null.
     */
    public void setClient(PeoplbrainClient client) {
        this.client = client;
    }

    public PeoplbrainUserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(PeoplbrainUserSession userSession) {
        this.userSession = userSession;
    }

    /**
     * Force update
     */
    public AlertDialog createUpdateAlertDialog(final boolean isForce, final Intent intent) {
        // Set as shown to prevent from showing it too much times. It will be shown again only on activity recreation.
        setUpdatePopup(isForce, intent);

        // The dialog cannot be cancelled, so the update button is the only way to leave it.
        AlertDialog.Builder builder = new AlertDialog.Builder(PeoplbrainSplashActivity.this, com.elvovik.peoplbrain.editor.R.style.PeoplbrainWarningDialog);

        builder = builder.setTitle(R.string.app_name)
                .setCancelable(false)
                .setMessage(getString(R.string.update_version));


        return builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Clearing the flag lets a later forceUpdate call show the dialog again.
                updatePopupShown = false;
                // When user clicks on the update button, launch play store or close app

                // Check if app has been downloaded from google play store
                if (isInstalledFromStore()) {
                    // A store install opens this package's market page with request 9. When no
                    // activity handles the market URI, only a toast appears and the splash stays
                    // open.
                    final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                    final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                    try {
                        // Place where App has been downloaded => Play store
                        startActivityForResult(intent, 9);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(PeoplbrainSplashActivity.this, "Unable to find Market APP", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a recognised installer there is no page to open, so the dialog
                    // closes and the splash finishes.
                    dialog.dismiss();
                    // Close the application
                    finish();
                }
            }
        }).create();
    }

    public void forceUpdate(Intent intent, Server server) {
        Log.i("Splash", "Force Update");
        // The version check runs only when the server lists mobile Android version data and the
        // device is online; otherwise routing continues straight away.
        if (server.getMobile() != null && server.getMobile().getAndroid() != null && isOnline()) {
            PackageManager manager = getApplicationContext().getPackageManager();
            final Version availableVersion = server.getMobile().getAndroid();
            if (manager != null) {
                try {
                    int versionCode = manager.getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
                    // Example: an advertised current version of 120 against an installed
                    // versionCode of 118 shows the forced dialog, at most once while
                    // updatePopupShown stays true, and does not route. An installed version of 120
                    // or higher routes on.
                    if (availableVersion.getCurrent() > versionCode) {
                        if (!updatePopupShown) {

                            // show popup for force update
                            createUpdateAlertDialog(true, intent).show();
                        }
                    } else {
                        launchNextActivity(intent);
                    }
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
        launchNextActivity(intent);
    }


    /**
     * A network that is still connecting counts as online. A null active network means offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The active network info may be null
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public void launchNextActivity(Intent intent) {
        // Does nothing unless the intent carries the USER extra. When it also carries USER.DATA,
        // the singleton session replaces the current one.
        if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER")) {
            if (intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA")) {
                userSession = PeoplbrainUserSession.getInstance();
            }
            // A logged-in user who needs the security check goes to account configuration; every
            // other case goes through routeByDevice.
            if (isLoggedIn(userSession) && needsSecurityCheck(userSession)) {
                goToAccountConfiguration();
            } else {
                routeByDevice(intent);
            }
        }
    }
}
