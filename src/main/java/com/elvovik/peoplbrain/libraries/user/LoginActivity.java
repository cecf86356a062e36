/*
 * Runs the sign-in screen: it gathers credentials from an email-then-password form, a scanned QR
 * code, a SAML web flow or Google sign-in, and turns each into a start request to
 * PeoplbrainService carrying the client configuration and a connection type. The service answers
 * with a local broadcast that SessionReceiver handles, switching between four layouts (email,
 * password, loading, welcome) that showLoading, onSaveInstanceState and onCreate keep in step.
 * attemptLogin does nothing while loginInProgress is set; showLoading(true) sets it and each reply
 * clears it. On success the activity shows the user's avatar and name and finishes with RESULT_OK
 * after 1.5 seconds; back gives RESULT_CANCELED, and the anonymous button gives
 * RESULT_CODE_ANONYMOUS.
 */
package com.elvovik.peoplbrain.libraries.user;

import android.accounts.AccountManager;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainConfiguration;
import com.elvovik.peoplbrain.editor.libraries.settings.SupportActivity;
import com.elvovik.peoplbrain.editor.libraries.settings.SupportCustomActivity;
import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassQRCode;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.EncryptTool;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainCustomTab;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Result code returned to the caller when the user picks the anonymous button, so the caller
     * can tell that case apart from RESULT_OK and RESULT_CANCELED.
     */
    public static final int RESULT_CODE_ANONYMOUS = 435;

    /**
     * Server settings read from the launching intent; may stay null, and it is passed as-is to the
     * GlobalUtils checks that decide LDAP, SAML and support-screen behaviour.
     */
    private Server server;
    /**
     * Set in onCreate only when the intent carries a client configuration; every start* method
     * reads its configuration, so those paths need it to be present.
     */
    private PeoplbrainClient client;
    /**
     * Guard against a second submission: showLoading(true) sets it, showLoading(false) and
     * SessionReceiver.onReceive clear it.
     */
    private boolean loginInProgress = false;

    /**
     * The four layout containers are looked up near the end of onCreate, after the click listeners
     * are wired, so only handlers that run later may use them.
     */
    private View loadingForm;
    private View emailForm;
    private View passwordForm;
    private View welcomeForm;

    // UI references.
    private EditText emailInput;
    private EditText passwordInput;
    /**
     * Registered in onCreate and unregistered in onDestroy, so service replies are only handled
     * while this activity exists.
     */
    private SessionReceiver sessionReceiver = null;

    /**
     * Starts the ZXing scan with GlassQRCode as the capture screen and an empty prompt; the scan
     * result comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
     */
    private void launchQrScanner() {
        new IntentIntegrator(this)
                .setOrientationLocked(false)
                .setCaptureActivity(GlassQRCode.class)
                .setPrompt("")
                .initiateScan();
    }

    /**
     * Display snackbar notification
     */
    private static void showSnackBar(View view, Context context, String title, Integer duration) {

        // Any exception while building or styling the snackbar is caught and printed, so a display
        // failure never interrupts the login flow that called it.
        try {
            // The snackbar is built with white text, then its text view is allowed two lines and
            // its background is turned red below.
            Snackbar snackbar = GlobalUtils.displaySnackBar(view, context, title, R.color.white, duration);
            if(snackbar != null) {
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);

                if(textView != null) {
                    textView.setMaxLines(2);
                }
                View layout = snackbar.getView();
                layout.setBackgroundColor(ContextCompat.getColor(context, R.color.red));
            }
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a Google sign-in task that onActivityResult has already checked as successful and
     * forwards the account's server auth code to the service.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed; that case is only printed and
            // the screen stays as it is.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if(account != null) {
                // The server auth code is what gets sent, under the same password extra key the
                // credential login uses.
                String token = account.getServerAuthCode();
                // Following the peoplbrainService login for get the Google Session
                showLoading(true);

                // The service is asked for the Google-connect action, so the reply is matched by
                // the Google-connect branch in SessionReceiver.
                Intent intent = new Intent(this, PeoplbrainService.class);
                intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_GOOGLE_CONNECT);
                intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.PASSWORD", token);
                intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());

                startService(intent);
            }

        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing when the layout has no login_form view, because the snackbar needs that view
     * as its anchor.
     */
    private void showErrorSnackBar(String message) {
        if(findViewById(R.id.login_form) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.login_form), getApplicationContext(), message, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Call PeoplbrainService to proceed Login with SAML Response
     */
    private void startSamlLogin(String samlResponse, String connectionType) {
        // Uses the same login action as password login but carries the SAML response instead of a
        // username and password, tagged with the connection type given by the caller.
        Intent intent = new Intent(this, PeoplbrainService.class);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_LOGIN);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SAML.RESPONSE", samlResponse);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CONNECTION.TYPE", connectionType);
        startService(intent);
    }

    /**
     * Call PeoplbrainService to proceed Login
     */
    private void startLogin(String username, String password, String connectionType) {
        // The username is trimmed before sending, so surrounding spaces typed or scanned are
        // dropped; the password is not trimmed.
        Intent intent = new Intent(this, PeoplbrainService.class);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_LOGIN);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.USERNAME", username.trim());
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", client.getPeoplbrainConfiguration());
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CONNECTION.TYPE", connectionType);
        // Only the "password" type is hashed with EncryptTool.SHA1 before sending; "ldap" and
        // "qrcode" secrets go unchanged, since those are checked in their own way on the service
        // side.
        if(connectionType.equals("password")) {
            try {
                // If hashing throws, the error is printed and the intent is still sent without a
                // password extra.
                intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.PASSWORD", EncryptTool.SHA1(password));
            } catch (Exception e) {
                System.err.println("LOGIN ERROR: " + e.getMessage());
            }
        } else {
            intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.USER.PASSWORD", password);
        }
        startService(intent);
    }

    /**
     * Search into the JSONObject the login information and if is valid start the Login Service
     *
     * @throws JSONException
     */
    private void handleQrCodeLogin(JSONObject jsonData) throws JSONException {
        // A null object does nothing; otherwise one of two shapes is read, and a login starts only
        // if both a name and a secret were found as strings.
        if( jsonData != null) {
            String login = null;
            String secret = null;
            String connectionType = null;

            if(jsonData.has("login")) {
                // Connection by email
                if(jsonData.has("login") && jsonData.get("login") instanceof String) {
                    login = jsonData.getString("login");
                }
                if(jsonData.has("password") && jsonData.get("password") instanceof String) {
                    secret = jsonData.getString("password");
                }
                // The email-style QR code follows the server's LDAP setting, the same choice
                // attemptLogin makes for typed credentials.
                connectionType = GlobalUtils.isLDAPActivated(server) ? "ldap" : "password";

            } else if(jsonData.has("username")) {
                // Connection by QRCODE
                if(jsonData.has("username") && jsonData.get("username") instanceof String) {
                    login = jsonData.getString("username");
                }
                if(jsonData.has("token") && jsonData.get("token") instanceof String) {
                    secret = jsonData.getString("token");
                }
                // A non-string "username" or "token" leaves login or secret null, so the check
                // below skips the login without any message.
                connectionType = "qrcode";
            }

            // startLogin hashes the secret only when connectionType is "password", so a QR token
            // is sent as scanned.
            if(login != null && secret != null) {
                try {
                    startLogin(login, secret, connectionType);
                } catch (Exception e) {
                    System.err.println("LOGIN ERROR: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showLoading(final boolean show) {
        // This flag is the only state attemptLogin checks, so showing the loader also blocks a
        // second tap until a reply or showLoading(false) arrives.
        loginInProgress = show;
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The email step is hidden in both directions; hiding the loader brings back the password
        // step, not the email step.
        emailForm.setVisibility(View.GONE);

        // Visibility is set right away and again when the fade ends, so the view is in its final
        // state even if the animation is cut short.
        passwordForm.setVisibility(show ? View.GONE : View.VISIBLE);
        // Fades over the platform's short animation time: alpha 0 while loading, 1 when the form
        // comes back.
        passwordForm.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                passwordForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        // Runs the mirror fade of the password form, so exactly one of the two is visible when the
        // animations end.
        loadingForm.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingForm.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingForm.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Open the password forget URL by a CustomTab or the browser
     */
    private void openForgotPassword() {
        // Both branches use the application context; only the URL differs.
        Context context;
        String url;
        // With server data the URL also depends on the device language, for example "fr" on a
        // French-language device; without it a default URL is used.
        if(server != null) {
            context = getApplicationContext();
            url = GlobalUtils.getForgetPassword(getApplicationContext(), server, Locale.getDefault().getLanguage());
        } else {
            context = getApplicationContext();
            url = GlobalUtils.getForgetPassword(getApplicationContext());
        }
        // The new-task flag is passed because the context given is the application context, not
        // this activity.
        PeoplbrainCustomTab.launchTab(context, Uri.parse(url), Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Check if the Email entered is valid
     */
    private boolean isValidEmail(String email) {
        // Only length is checked: "a@b" (3 characters) is rejected and "ab@c" (4) is accepted,
        // with no test for an "@" sign.
        return email.length() > 3;
    }

    /**
     * Click on connection button. Check the user/password combination and call the Session Service
     */
    private void attemptLogin() {
        // A login already waiting for the service's reply makes further taps and IME actions do
        // nothing.
        if (loginInProgress) {
            return;
        }

        // Reset errors.
        emailInput.setError(null);
        passwordInput.setError(null);
        // The password error goes on the surrounding TextInputLayout, so it is cleared here too;
        // layouts without it skip the password check below.
        TextInputLayout inputLayout = findViewById(R.id.password_layout);
        if(inputLayout != null) {
            inputLayout.setError(null);
        }

        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (!isValidPassword(password) && inputLayout != null) {
            // The error text takes the minimum length from peoplbrain_min_password_char, so the
            // message and isValidPassword always use the same number.
            String errorPasswordInvalid = getString(R.string.error_invalid_password, getResources().getInteger(R.integer.peoplbrain_min_password_char));
            inputLayout.setError(errorPasswordInvalid);
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            // The email check runs after the password check, so when both fail the focus ends on
            // the email field, the first one on screen.
            emailInput.setError(getString(R.string.error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailInput.setError(getString(R.string.error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }


        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showLoading(true);
            // calling Session Service to call WS connexion
            String connectionType = GlobalUtils.isLDAPActivated(server) ? "ldap" : "password";
            // The type matches the server's LDAP setting; startLogin hashes the password only for
            // "password", so an LDAP password is sent unhashed.
            startLogin(email, password, connectionType);
        }
    }

    /**
     * Check the validity of the password stored in the UI
     *
     * @return true if the password respect all the requirements
     */
    private boolean isValidPassword(String password) {
        // A password is valid when it has at least peoplbrain_min_password_char characters; there
        // is no other rule.
        return password.length() >= getResources().getInteger(R.integer.peoplbrain_min_password_char);
    }

    /**
     * Shows a snackbar with the SAML Connection error message
     */
    private void showConnectionError() {
        // With SAML on, the loader is not hidden here; instead the email step is shown and the
        // password step hidden, so the user can start again from the first step.
        if (GlobalUtils.isSamlActivated(server)) {
            showSnackBar(findViewById(R.id.login_form), this,
                    getString(R.string.login_user_saml_connection_error), Snackbar.LENGTH_INDEFINITE);
            emailForm.setVisibility(View.VISIBLE);
            passwordForm.setVisibility(View.GONE);
        } else {
            // Without SAML the normal form comes back through showLoading(false) and a generic
            // error stays on screen until dismissed.
            showLoading(false);
            showSnackBar(findViewById(R.id.login_form), this, getString(R.string.error_global), Snackbar.LENGTH_INDEFINITE);
        }
    }

    /**
     * Shows a snackbar with the blocked message
     */
    private void showUserLocked() {
        // The message stays until dismissed because LENGTH_INDEFINITE is used.
        showSnackBar(findViewById(R.id.login_form), this, getString(R.string.login_user_locked), Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Check if the networks is available
     *
     * @return true if the network is available
     */
    private boolean isNetworkAvailable() {
        // Counts a network that is still connecting as available, so a connection in progress does
        // not produce the no-connection message.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Build an <code>AlertDialog</code> when the user account is disabled
     *
     * @return the <code>AlertDialog</code> with the message set
     */
    private AlertDialog buildInactiveAccountDialog() {
        // Built fresh on each call; SessionReceiver shows it when the service reports an inactive
        // account.
        return new AlertDialog.Builder(this, com.elvovik.peoplbrain.editor.R.style.PeoplbrainWarningDialog)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.login_unactive_account))
                .setPositiveButton(getString(R.string.login_unactive_account_contact), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Display Support Activity
                        final Class<?> supportActivity;
                        // GlobalUtils decides from the server data whether the custom or the
                        // standard support screen opens.
                        if (GlobalUtils.isSupportActivityCustom(server)) {
                            supportActivity = SupportCustomActivity.class;
                        } else {
                            supportActivity = SupportActivity.class;
                        }
                        Intent intent = new Intent(getApplicationContext(), supportActivity);
                        if(server != null) {
                            intent.putExtra("server", server);
                        }
                        // CLEAR_TOP with SINGLE_TOP reuses a support screen already on the back
                        // stack instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.login_unactive_account_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Public so it can be called from the Google button's click listener; the account chooser
     * reply comes back as RC_ACCOUNT_SWITCH.
     */
    public void googleSignin(View view) {
        PeoplbrainUserSession.googleAccountSwitch(this);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Four request codes are handled: Google sign-in, Google account switch, QR scan and SAML
        // web flow; any other code is ignored.
        if (requestCode == PeoplbrainUserSession.RC_SIGN_IN) {
            // A failed task is dropped without a message; only successful tasks reach
            // handleGoogleSignIn.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if(task.isSuccessful()) {
                handleGoogleSignIn(task);
            }
        } else if(requestCode == PeoplbrainUserSession.RC_ACCOUNT_SWITCH
                && resultCode == RESULT_OK) {
            // After the user picks an account, the Google connect step starts with that account's
            // name, and its reply arrives under RC_SIGN_IN.
            PeoplbrainUserSession.googleConnect(this, data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        } else if(requestCode == IntentIntegrator.REQUEST_CODE) {
            // A cancelled scan or missing data does nothing, so the user stays on the current
            // form.
            if(resultCode == RESULT_OK && data != null) {
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                // Only QR_CODE results with content are used; other barcode formats are ignored
                // silently.
                if (result != null && result.getContents() != null && result.getFormatName() != null && result.getFormatName().equals("QR_CODE")) {
                    // QRCODE RESULT : Retrieve the content in JSON format and build the response
                    final JSONObject jsonObject;
                    try {
                        // Content that is not a JSON object shows the QR error snackbar and stops,
                        // so handleQrCodeLogin only ever gets a parsed object.
                        jsonObject = new JSONObject(result.getContents());
                    } catch (JSONException e) {
                        // Handle incompatible JSON content
                        showErrorSnackBar(getResources().getString(R.string.picomto_glass_login_qrcode_error));
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // JSON errors at this point come from typed reads inside handleQrCodeLogin
                        // and are only printed.
                        handleQrCodeLogin(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if(requestCode == SamlConnection.REQUEST_CODE_SAML_CONNECTION) {
            // A login starts only on RESULT_OK with a SAML response; the error result code shows a
            // snackbar, and any other result does nothing.
            if (resultCode == RESULT_OK && data.getStringExtra("saml.connection.extra.saml.response") != null) {
                startSamlLogin(data.getStringExtra("saml.connection.extra.saml.response"), "saml");
            } else if (resultCode == SamlConnection.RESULT_CODE_ERROR) {
                showErrorSnackBar(getResources().getString(R.string.login_user_saml_connection_error));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a cancelled login explicitly before the default back handling finishes the
        // activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the login form.
        setContentView(R.layout.user_login_activity);

        // The client and server extras are optional; without server data the GlobalUtils checks
        // below get null, and without a client the start* methods cannot read its configuration.
        if(getIntent() != null) {
            // The client comes from the PeoplbrainClientSession singleton, keyed by the
            // configuration passed in the intent.
            if(getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT")) {
                // Retrieve client from Session
                client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext(),
                        (PeoplbrainConfiguration) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT"));
            }
            if(getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA")) {
                server = (Server) getIntent().getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA");
            }
        }

        // Keeps the screen open when the user touches outside it.
        setFinishOnTouchOutside(false);
        // Set up the login form.
        emailInput = (EditText) findViewById(R.id.email);

        passwordInput = (EditText) findViewById(R.id.password);
        // Lets the keyboard's action key submit the form, like the sign-in button.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Reacts to the IME action id set in the login_ime_action resource, or to
                // IME_NULL, which an enter key press reports.
                if (id == getResources().getInteger(R.integer.login_ime_action) || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // Each optional control is null-checked because some layout variants don't contain it; the
        // email sign-in button is the only one used without a check.
        Button saml_btn = (Button) findViewById(R.id.button_saml);
        if(saml_btn != null) {
            saml_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // display the WebView in an Intent
                    Intent intent = new Intent(getApplicationContext(), SamlConnection.class);
                    // The server is passed so the SAML screen knows which server to use; its
                    // answer comes back under REQUEST_CODE_SAML_CONNECTION.
                    intent.putExtra("saml.connection.extra.server", server);

                    startActivityForResult(intent, SamlConnection.REQUEST_CODE_SAML_CONNECTION);
                }
            });
        }
        // Anonymous use bypasses the service and returns straight to the caller with
        // RESULT_CODE_ANONYMOUS.
        Button anonymous_btn = (Button) findViewById(R.id.button_log_anonymous);
        if(anonymous_btn != null) {
            anonymous_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    setResult(RESULT_CODE_ANONYMOUS);
                    finish();
                }
            });
        }

        // Password forget action
        boolean isLdap = GlobalUtils.isLDAPActivated(server);
        // The layout may hold two forgot-password links; both get the same listener and are shown
        // or hidden together.
        TextView passwordForgetBottom = (TextView) findViewById(R.id.password_forget);
        TextView passwordForget = (TextView) findViewById(R.id.password_forget_2);

        // With LDAP on, password reset is not offered, so both links are hidden.
        if(!isLdap) {
            if(passwordForgetBottom != null) {
                passwordForgetBottom.setVisibility(View.VISIBLE);
                passwordForgetBottom.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open the Password Forgot URL
                        openForgotPassword();

                    }
                });
            }
            if(passwordForget != null) {
                passwordForget.setVisibility(View.VISIBLE);
                passwordForget.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open the Password Forgot URL
                        openForgotPassword();

                    }
                });
            }
        } else {
            if(passwordForgetBottom != null) {
                passwordForgetBottom.setVisibility(View.GONE);
            }
            if(passwordForget != null) {
                passwordForget.setVisibility(View.GONE);
            }
        }

        // This button submits the password step; the next button below handles the email step.
        Button signInButton = (Button) findViewById(R.id.email_sign_in_button);
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // First step of the two-step form: a valid email moves on to the password step and is
        // shown there as its title.
        Button signNextButton = (Button) findViewById(R.id.email_next_button);
        if(signNextButton != null) {
            signNextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String email = emailInput.getText().toString();

                    View focusView = null;

                    // Here true means the email passed and the form may go on; each failed check
                    // sets it to false and focus stays on the email field.
                    boolean cancel = true;

                    // Check for a valid email address.
                    if (TextUtils.isEmpty(email)) {
                        emailInput.setError(getString(R.string.error_field_required));
                        cancel = false;
                    } else if (!isValidEmail(email)) {
                        emailInput.setError(getString(R.string.error_invalid_email));
                        cancel = false;
                    }


                    if (cancel) {
                        // Swaps the email step for the password step and copies the typed email
                        // into the title, the same state onCreate restores for code 1.
                        findViewById(R.id.email_login_form).setVisibility(View.GONE);
                        TextView fakeTitleEmail = (TextView) findViewById(R.id.fake_email_title);
                        fakeTitleEmail.setText(emailInput.getText());
                        findViewById(R.id.email_paddwd_form).setVisibility(View.VISIBLE);
                        focusView = passwordInput;

                    } else {
                        focusView = emailInput;
                    }
                    focusView.requestFocus();
                }
            });
        }

        // The scan result is handled in onActivityResult.
        Button qrcodeButton = (Button) findViewById(R.id.qrcode_connection);
        if(qrcodeButton != null) {
            qrcodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchQrScanner();
                }
            });
        }

        // Goes back from the password step to the email step without clearing either field.
        ImageView prevStepButton = (ImageView) findViewById(R.id.prev_step);
        if(prevStepButton != null) {
            prevStepButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.email_login_form).setVisibility(View.VISIBLE);
                    findViewById(R.id.email_paddwd_form).setVisibility(View.GONE);
                }
            });
        }
        // The Google button stays as the layout defines it unless Play Services are usable and the
        // peoplbrain_login_google flag is on; only then is it shown and wired.
        SignInButton signinGoogleButton = (SignInButton) findViewById(R.id.sign_in_button);
        if(signinGoogleButton != null) {
            int statusGoogle = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            if(statusGoogle == ConnectionResult.SUCCESS &&
                    getResources().getBoolean(R.bool.peoplbrain_login_google)) {
                signinGoogleButton.setVisibility(View.VISIBLE);
                signinGoogleButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        googleSignin(view);
                    }
                });

            }
        }

        // Hide SAML Button if no SAML connection activated
        if(GlobalUtils.isSamlActivated(server)) {
            // Check if SAML display is only for SAML
            if(!GlobalUtils.isMultipleLoginSamlActivated(server)) {
                // SAML-only mode hides every other way in: QR, Google, email field,
                // forgot-password links and the next button; with multiple login modes everything
                // stays.
                if(qrcodeButton != null) {
                    qrcodeButton.setVisibility(View.GONE);
                }
                if(signinGoogleButton != null) {
                    signinGoogleButton.setVisibility(View.GONE);
                }
                if(emailInput != null) {
                    emailInput.setVisibility(View.GONE);
                }
                if(passwordForgetBottom != null) {
                    passwordForgetBottom.setVisibility(View.GONE);
                }
                if(passwordForget != null) {
                    passwordForget.setVisibility(View.GONE);
                }
                if(signNextButton != null) {
                    signNextButton.setVisibility(View.GONE);
                }
            }
        } else if(saml_btn != null) {
            // Without SAML the SAML button is hidden, if the layout has one.
            saml_btn.setVisibility(View.GONE);
        }

        // Hide anonymous button
        if(anonymous_btn != null) {
            // Anonymous entry is offered only when remote expert is on but not the only mode.
            if(RemoteHelper.isRemoteExpertActivated(this) && !RemoteHelper.isRemoteExpertOnly(this)) {
                anonymous_btn.setVisibility(View.VISIBLE);
            } else {
                anonymous_btn.setVisibility(View.GONE);
            }
        }


        // Looked up here, after all listeners are set; the receiver is registered below, so
        // broadcasts always find these views.
        emailForm = findViewById(R.id.email_login_form);
        passwordForm = findViewById(R.id.email_paddwd_form);
        loadingForm = findViewById(R.id.loading_form);
        welcomeForm = findViewById(R.id.welcome_form);

        // Restores the step saved by onSaveInstanceState: 0 email, 1 password, 2 loading, 3
        // welcome. For example, after a rotation on the password step the stored 1 shows only the
        // password form with the saved email as its title.
        if(savedInstanceState != null && savedInstanceState.containsKey("save_instance_state_layout_visibility")) {
            emailForm.setVisibility(savedInstanceState.getInt("save_instance_state_layout_visibility") == 0 ? View.VISIBLE : View.GONE);
            passwordForm.setVisibility(savedInstanceState.getInt("save_instance_state_layout_visibility") == 1 ? View.VISIBLE : View.GONE);
            if(passwordForm.getVisibility() == View.VISIBLE && savedInstanceState.containsKey("save_instance_state_email")) {
                TextView fakeTitleEmail = (TextView) findViewById(R.id.fake_email_title);
                fakeTitleEmail.setText(savedInstanceState.getString("save_instance_state_email"));
            }
            loadingForm.setVisibility(savedInstanceState.getInt("save_instance_state_layout_visibility") == 2 ? View.VISIBLE : View.GONE);
            welcomeForm.setVisibility(savedInstanceState.getInt("save_instance_state_layout_visibility") == 3 ? View.VISIBLE : View.GONE);
        }

        // Register session receiver
        sessionReceiver = new SessionReceiver();
        // Listens on the local broadcast action that PeoplbrainService sends its replies on;
        // SessionReceiver itself filters by the action code inside.
        IntentFilter broadcastFilter = new IntentFilter("com.elvovik.peoplbrain.libraries.service.session.ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, broadcastFilter);

        // Display reconnect message
        if(getIntent() != null && getIntent().hasExtra("com.elvovik.peoplbrain.libraries.service.session.EXTRA.RECONNECT")) {
            // Shown when the caller asks the user to log in again, for example after a session
            // ended.
            showSnackBar(findViewById(R.id.login_form), this,
                    getString(R.string.login_must_reconnect), Snackbar.LENGTH_INDEFINITE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister session receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Visible views are checked in order password, loading, welcome; if none is visible the
        // default 0 means the email step.
        int visibilityId = 0;
        // Defined the layout showed to store into the Bundle and manage the orientation changes
        if(passwordForm != null && passwordForm.getVisibility() == View.VISIBLE) {
            visibilityId = 1;
        } else if(loadingForm != null && loadingForm.getVisibility() == View.VISIBLE) {
            visibilityId = 2;
        } else if(welcomeForm != null && welcomeForm.getVisibility() == View.VISIBLE) {
            visibilityId = 3;
        }
        // The typed email is saved whatever step is visible; onCreate uses it only to rebuild the
        // password step's title.
        if(emailInput != null && emailInput.getText() != null) {
            savedInstanceState.putString("save_instance_state_email", emailInput.getText().toString());
        }

        // The code must match the values onCreate compares against when restoring, so both sides
        // change together.
        savedInstanceState.putInt("save_instance_state_layout_visibility", visibilityId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Handles the service's login replies on the main thread and turns each result code into a
     * screen change or an error message.
     */
    private class SessionReceiver extends BroadcastReceiver {
        public SessionReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared on every broadcast, even ones this receiver then ignores, so the next tap
            // can start a new attempt.
            loginInProgress = false;
            System.out.println("LOGINACTIVITY: Received Session data !");
            // Action 8 answers a password, QR code or SAML login, action 16 a Google login.
            if(intent != null &&
                    (intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0) == PeoplbrainService.SERVICE_ACTION_LOGIN
                    || intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 0) == PeoplbrainService.SERVICE_ACTION_GOOGLE_CONNECT)) {
                // return result from Session Service connection
                if(intent.hasExtra("com.elvovik.peoplbrain.libraries.service.session.USER")) {

                    // A missing result code counts as SESSION_ERROR, so it falls into the error
                    // branch.
                    if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainService.SESSION_SUCCESS) {
                        // Updates the views for displaying the Welcome message screen
                        loadingForm.setVisibility(View.GONE);
                        // All other layouts are hidden directly, so the welcome step is the only
                        // one on screen.
                        emailForm.setVisibility(View.GONE);
                        passwordForm.setVisibility(View.GONE);
                        welcomeForm.setVisibility(View.VISIBLE);

                        // Retrieve the User Session data in order to display the user information into the Welcome screen
                        PeoplbrainUserSession userSessionData = (PeoplbrainUserSession) intent.getSerializableExtra("com.elvovik.peoplbrain.libraries.service.session.USER.DATA");
                        // The user comes from the session data sent in the reply; when it is null
                        // the welcome screen shows no avatar or name, but the activity still
                        // finishes.
                        User user = userSessionData.getUser(getApplicationContext());

                        if(user != null) {
                            final ImageView imageAvatar = (ImageView) findViewById(R.id.avatar);

                            // AVATAR
                            SyncOffline syncOffline = SyncOffline.getInstance();
                            // SyncOffline maps the avatar reference to a local cached file, which
                            // is checked below.
                            File avatar = syncOffline.getCachedFile(LoginActivity.this, user.getAvatar());
                            // Glide loads the avatar URL unless the cached file exists, in which
                            // case the local file is loaded instead.
                            Object glideUrl = user.getAvatar();

                            if(avatar.exists()) {
                                glideUrl = avatar;
                            }
                            try {
                                // Glide errors are printed so a bad avatar never stops the welcome
                                // step from finishing.
                                Glide.with(LoginActivity.this)
                                        .load(glideUrl)
                                        .apply(new RequestOptions().circleCrop().centerCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                        .into(imageAvatar);
                            } catch (Exception e) {
                                System.err.println("Cannot print Glide : " + e.getMessage());
                            }

                            // USER INFO
                            TextView userName = (TextView) findViewById(R.id.username);
                            if(userName != null) {
                                userName.setText(user.getUsername());
                            }
                        }
                        // Wait 1.5s for displaying Welcome message and finish Login Activity
                        Handler handler = new Handler();
                        // The result is set inside the delayed task, just before finish, so the
                        // caller sees RESULT_OK only after the welcome message has been shown.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The splash reads RESULT_CANCELED as a login given up.
                                LoginActivity.this.setResult(RESULT_OK);
                                finish();
                            }
                        };
                        // The delay is 1500 ms; the Handler posts it to the main thread that is
                        // running this receiver.
                        handler.postDelayed(runnable, 1500);
                    } else {
                        // Check specific connection errors in order to display a specific message
                        if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.UNACTIVE_USER_ACCOUNT.getCode()) {
                            // An inactive account hides the loader and shows the contact-support
                            // dialog; the early return skips the password focus at the end.
                            showLoading(false);
                            loginInProgress = false;
                            buildInactiveAccountDialog().show();
                            return;
                        } else if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.WRONG_USER_PASSWORD.getCode()) {
                            // Wrong credentials show the error on the password field and bring the
                            // form back.
                            showLoading(false);
                            loginInProgress = false;
                            TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.password_layout);
                            if(inputLayout != null) {
                                inputLayout.setError(getString(R.string.error_incorrect_password));
                            }
                        } else if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.UNSECURED_USER_ACCOUNT.getCode()) {
                            // A reply meaning the account must secure its password shows the
                            // password-expired message in the same place.
                            showLoading(false);
                            loginInProgress = false;
                            TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.password_layout);
                            if(inputLayout != null) {
                                inputLayout.setError(getString(R.string.login_password_expire));
                            }
                        } else if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.USER_BLOCKED.getCode()) {
                            // A blocked user gets an indefinite snackbar instead of a field error.
                            showLoading(false);
                            loginInProgress = false;
                            showUserLocked();
                        } else if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.CODE_WRONG_PERMISSION_SUPERVISOR.getCode()) {
                            // Missing supervisor permission is reported on the password field like
                            // a wrong password.
                            showLoading(false);
                            loginInProgress = false;
                            TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.password_layout);
                            if(inputLayout != null) {
                                inputLayout.setError(getString(R.string.login_wrong_permissions));
                            }
                        } else if(intent.getIntExtra("com.elvovik.peoplbrain.libraries.service.session.USER", PeoplbrainService.SESSION_ERROR) == PeoplbrainError.WRONG_PERMISSION.getCode()) {
                            // Permission token error
                            loginInProgress = false;
                            // showConnectionError chooses between the SAML layout reset and a
                            // generic error; the return skips the password focus, which could be
                            // hidden.
                            showConnectionError();
                            return;
                        } else {
                            // Any other code shows a generic error, or the no-connection text when
                            // isNetworkAvailable finds no network.
                            showLoading(false);
                            loginInProgress = false;
                            TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.password_layout);
                            // Without a password_layout in the layout, these error texts are not
                            // shown, but the form still returns.
                            if(inputLayout != null) {
                                inputLayout.setError(isNetworkAvailable() ? getString(R.string.error_global) : getString(R.string.no_connection_available));
                            }
                        }
                        // Every field-error branch ends here so the user can retype the password
                        // straight away.
                        passwordInput.requestFocus();
                    }
                }
            }
        }
    }
}
