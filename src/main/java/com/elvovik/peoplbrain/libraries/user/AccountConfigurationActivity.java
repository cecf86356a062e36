package com.elvovik.peoplbrain.libraries.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.user.TimezoneIntentService;
import com.elvovik.peoplbrain.player.libraries.user.UserIntentService;
import com.elvovik.peoplbrain.player.libraries.utils.EncryptTool;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity class to configuring the user account
 */
public class AccountConfigurationActivity extends AppCompatActivity{

    /** The action code for this activity */
    public static final int ACCOUNT_CONFIGURATION_ACTIVITY             = 2495;
    private AccountConfigurationBroadCastReceiver broadcastReceiver;


    private ConstraintLayout setPasswordLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText secondaryPassword;
    private TextInputLayout passwordLayoutRevalidate;
    private TextInputEditText secondaryPasswordRevalidate;

    private ConstraintLayout timezoneLayout;
    private PicomtoAppCompatButton selectTimezoneButton;
    private TextView selectTimezoneResult;
    private Button informationsButton;

    private Boolean timezoneUnchangedCache = null;
    private Boolean passwordUnsetCache = null;
    private PeoplbrainCollection<Timezone> timezones = null;
    private int selectedTimezonePosition = -1;
    private Timezone selectedTimezone = null;


    /**
     * Determines the direction between two consecutive steps
     *
     * @param pStep  the current or "from" step
     * @param nStep  the next or "to" step
     * @return null indicates that the direction could not be determined,
     *         true indicates we have incremented or goes "forward" in the step process while
     *         false indicates that we're at previous step in the process
     */
    private Boolean getStepDirection(int pStep, int nStep) {
        if (nStep == pStep + 1) {
            return true;
        } else if (nStep == pStep - 1) {
            return false;
        }
        return null;
    }

    /**
     * Refreshs the view in function of the current user status
     */
    private void refreshViews() {
        // The timezone zone is visible only when the user timezone has not been changed yet
        if (timezoneLayout != null) {
            timezoneLayout.setVisibility(isTimezoneUnchanged() ? View.VISIBLE : View.GONE);
        }
        // The password zone is visible only when user has not password set
        if (setPasswordLayout != null) {
            setPasswordLayout.setVisibility(isPasswordUnset() ? View.VISIBLE : View.GONE);
        }
        // Initializes global onclick button
        if (selectTimezoneButton != null) {
            selectTimezoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimezoneDialog();
                }
            });
        }
        // Initializes default text result
        if (selectTimezoneResult != null) {
            selectTimezoneResult.setText(R.string.picomto_account_configuration_timezone_label);
        }
        // Prepare next button to save
        if (informationsButton != null) {
            informationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitChanges();
                }
            });
        }
        // Refresh select button status
        updateSelectButton();
    }

    /**
     * Handle user if password has been changed set next group of action
     * @param user the updated user Object
     */
    private void handleUser(User user) {
        if (isTimezoneUnchanged()) {
            // Password are changed next we can set timezone
            setTimezone();
        } else {
            // If the password is now set
            if (user != null && (user.getHasSecondaryPassword())) {
                // The user informations has changed
                // We refresh session
                refreshSession();
                // The user has been saved with success so we send the RESULT_OK code
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Tests if the password is made of 4 consecutive ascending or descending characters
     * @param password the password to test
     * @return true if the password is sequential
     */
    private boolean isSequentialPassword(String password) {
        char[] chars = password.toCharArray();
        if (chars.length == 4) {
            Boolean forward = getStepDirection(chars[0], chars[1]);
            if (forward != null) {
                int pi = -1;
                for (int i = 0; i < chars.length; i++) {
                    if (pi >= 0) {
                        if (forward && chars[i] != pi + 1) {
                            return false;
                        } else if (!forward && chars[i] != pi - 1) {
                            return false;
                        }
                    }
                    pi = chars[i];
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Callback when button is pressed, it validate all form before to submit changes
     */
    private void submitChanges() {
        if (isFormValid()) {
            clearErrors();
            // if password is unset, it call the change password service
            if (isPasswordUnset()) {
                changePassword();
            } else {
                // else it sets the timezone
                setTimezone();
            }
        } else {
            // If wrong pass tell it
            // Validate form
            showPasswordErrors();
        }
    }

    /**
     * Save the timezone at the specified index
     * @param pos the index in timezone list
     */
    private void selectTimezoneAt(int pos) {
        if (timezones != null && pos >= 0) {
            selectedTimezonePosition = pos;
            // Lets select timezone by default for get the value in any cases
            selectedTimezone = timezones.getResult().get(pos);
            // We format timezone and display it in global button
            selectTimezoneButton.setText(GlobalUtils.getNameTimezoneFormatted(selectedTimezone));
            if (selectTimezoneResult != null) {
                selectTimezoneResult.setText(getString(R.string.picomto_account_configuration_timezone_label, GlobalUtils.getCurrentTimeByTimezone(selectedTimezone)));
            }
        }
    }

    /**
     * Handle the user after timezone is set
     *
     * @param user the User Object returned
     */
    private void handleTimezoneSaved(User user) {
        if (user != null && user.getTimezoneHasChanged()) {
            // The user informations has changed
            // We refresh session
            refreshSession();
            // The user has been saved with success so we send the RESULT_OK code
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Validate that the password is not made of 4 identical digits
     * @param pass the password to test
     * @return true or false if password has not 4 same digits
     */
    private boolean isNotRepeatedDigits(String pass) {
        Pattern pattern = Pattern.compile("(\\d)\\1{3}");
        Matcher matcher = pattern.matcher(pass);
        return !matcher.matches();
    }

    /**
     * Clear the errors in the form
     */
    private void clearErrors() {
        passwordLayout.setError(null);
        passwordLayoutRevalidate.setError(null);
    }

    /**
     * Show all password errors in the view
     *
     */
    private void showPasswordErrors() {
        if (isPasswordUnset() && !isPasswordValid()) {
            if (passwordLayout != null) {
                if (!isPasswordFieldValid()) {
                    passwordLayout.setError(getString(R.string.picomto_account_configuration_change_password_error_length));
                } else {
                    passwordLayout.setError(null);
                }
            }
            if (passwordLayoutRevalidate != null) {
                if (!isRevalidateValid()) {
                    passwordLayoutRevalidate.setError(getString(R.string.picomto_account_configuration_change_password_error_length));
                } else {
                    passwordLayoutRevalidate.setError(null);
                }
            }
        }
    }

    /**
     * Call the intent service for password change
     */
    private void changePassword() {

        Intent changePasswordIntent = new Intent(this, UserIntentService.class);
        changePasswordIntent.putExtra("extra.user.action", "ACTION.USER.CHANGE.PASSWORD");
        changePasswordIntent.putExtra("extra.user.session", PeoplbrainUserSession.getInstance().getUser(this).getSessionId());
        if (getPassword() != null) {
            try {
                changePasswordIntent.putExtra(UserIntentService.EXTRA_PASSWORD, EncryptTool.SHA1(getPassword()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (getPasswordRevalidate() != null) {
            try {
                changePasswordIntent.putExtra(UserIntentService.EXTRA_PASSWORD2, EncryptTool.SHA1(getPasswordRevalidate()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        startService(changePasswordIntent);
    }

    /**
     * Show error when the password change fails
     */
    private void showChangePasswordError() {
        if (findViewById(R.id.main_container) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.main_container), this,
                    getString(R.string.picomto_account_configuration_change_password_error),
                    Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Show error when the timezone cannot be set
     */
    private void showSetTimezoneError() {
        if (findViewById(R.id.main_container) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.main_container), this,
                    getString(R.string.picomto_account_configuration_set_timezone_error),
                    Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Refresh user session
     */
    private void refreshSession() {
        Intent refreshIntent = new Intent(this, PeoplbrainService.class);
        refreshIntent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", PeoplbrainService.SERVICE_ACTION_USER);
        startService(refreshIntent);
    }

    /**
     * Call the intent service to set the timezone
     */
    private void setTimezone() {
        if (selectedTimezone == null) {
            showSetTimezoneError();
            return;
        }

        Intent setTimezoneIntent = new Intent(this, UserIntentService.class);
        setTimezoneIntent.putExtra("extra.user.action", "ACTION.USER.SET.TIMEZONE");
        setTimezoneIntent.putExtra("extra.user.session", PeoplbrainUserSession.getInstance().getUser(this).getSessionId());
        setTimezoneIntent.putExtra("extra.user.id", PeoplbrainUserSession.getInstance().getUser(this).getId());
        setTimezoneIntent.putExtra("extra.user.timezone.id", Integer.valueOf(selectedTimezone.getId()));
        startService(setTimezoneIntent);
    }

    ///////////////////////////
    // VALIDATION
    ///////////////////////////

    /**
     * Validate that form is valid
     * @return true or false if form is valid
     */
    private boolean isFormValid() {
        // Either the password is unset and the new one is valid,
        // or the password is already set
        return ((isPasswordUnset() && isPasswordValid()) || !isPasswordUnset());
    }

    /**
     * Validate password from form
     *
     * @return if password is valid
     */
    private boolean isPasswordValid() {
        return (isPasswordFieldValid() && isRevalidateValid());
    }

    /**
     * Test that first password of form is valid
     * @return if form is valid
     */
    private boolean isPasswordFieldValid() {
        return getPassword() != null && getPassword().length() == 4 && isNotRepeatedDigits(getPassword()) && !isSequentialPassword(getPassword());
    }

    /**
     * Test that second try password of form is valid
     * @return if form is valid
     */
    private boolean isRevalidateValid() {
        return getPasswordRevalidate() != null && getPasswordRevalidate().length() == 4 && isNotRepeatedDigits(getPasswordRevalidate()) && !isSequentialPassword(getPasswordRevalidate());
    }

    /**
     * Return the text written in password field
     * @return String the field of password
     */
    private String getPassword() {
        return secondaryPassword != null && secondaryPassword.getText() != null ? secondaryPassword.getText().toString() : null;
    }

    /**
     * Return the text written in password revalidate field
     * @return String the field of password revalidate
     */
    private String getPasswordRevalidate() {
        return secondaryPasswordRevalidate != null && secondaryPasswordRevalidate.getText() != null ? secondaryPasswordRevalidate.getText().toString() : null;
    }

    /**
     * Bind all views in the layout to field of current view
     */
    private void bindViews() {
        setPasswordLayout = (ConstraintLayout) findViewById(R.id.layout_set_password);
        passwordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        secondaryPassword = (TextInputEditText) findViewById(R.id.secondary_password);
        passwordLayoutRevalidate = (TextInputLayout) findViewById(R.id.password_layout_revalidate);
        secondaryPasswordRevalidate = (TextInputEditText) findViewById(R.id.secondary_password_revalidate);
        timezoneLayout = (ConstraintLayout) findViewById(R.id.layout_set_timezone);
        selectTimezoneButton = (PicomtoAppCompatButton) findViewById(R.id.select_timezone);
        selectTimezoneResult = (TextView) findViewById(R.id.select_timezone_result);
        informationsButton = (Button) findViewById(R.id.button_set_informations);
    }

    /**
     * Launch the timezone service
     */
    private void loadTimezones() {
        Intent timezoneIntent = new Intent(this, TimezoneIntentService.class);
        timezoneIntent.putExtra("extra.user.action", "ACTION.FIND.ALL");
        startService(timezoneIntent);
    }

    /**
     * Make select button active
     */
    private void updateSelectButton() {
        if (selectTimezoneButton != null) {
            selectTimezoneButton.setEnabled(
                    timezones != null &&
                    timezones.getResult() != null &&
                    timezones.getResult().size() > 0
            );
        }
    }

    /**
     * Put content of the timezone list to a adapter array and display the dropdown of timezone
     */
    private void showTimezoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // We create the adapter with all timezones loaded by the service
        builder.setSingleChoiceItems(new TimezoneArrayAdapter(this,
                android.R.layout.simple_list_item_single_choice, timezones.getResult()), selectedTimezonePosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectTimezoneAt(which);
                // We close and clean the dialog
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The activity recieve all Intents updates to update the view
     */
    public class AccountConfigurationBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                // Action when intent return with list of timezone...
                if (intent.getAction().equals("ACTION.FIND.ALL")) {
                    // Check if every condition if respected to load the file
                    if (intent.getExtras() != null && intent.hasExtra("EXTRA.RESULT.DATAS")) {
                        // Retrieve the PeoplbrainCollection in the intent bundle
                        timezones = (PeoplbrainCollection<Timezone>) intent.getExtras().getSerializable("EXTRA.RESULT.DATAS");
                        // We select the last timezone in the result list
                        if (timezones != null && timezones.getResult() != null) {
                            selectedTimezonePosition = timezones.getResult().size() - 1;
                        }
                        updateSelectButton();
                        // Selects current or defaults timezone position
                        selectTimezoneAt(selectedTimezonePosition);
                    }
                } else if (intent.getAction().equals("ACTION.USER.CHANGE.PASSWORD")) {
                    if (intent.getExtras() != null && intent.hasExtra("EXTRA.USER.OBJECT")) {
                        User user = (User)intent.getExtras().getSerializable("EXTRA.USER.OBJECT");
                        handleUser(user);
                    }
                } else if (intent.getAction().equals("ACTION.USER.CHANGE.PASSWORD.ERROR")) {
                    showChangePasswordError();
                } else if (intent.getAction().equals("ACTION.USER.SET.TIMEZONE")) {
                    if (intent.getExtras() != null && intent.hasExtra("EXTRA.USER.OBJECT")) {
                        User user = (User)intent.getExtras().getSerializable("EXTRA.USER.OBJECT");
                        handleTimezoneSaved(user);
                    }
                } else if (intent.getAction().equals("ACTION.USER.SET.TIMEZONE.ERROR")) {
                    showSetTimezoneError();
                }
            }
        }
    }

    /**
     * Register the account broadcast receiver
     */
    private void registerAccountReceiver() {
        if (broadcastReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.FIND.ALL");
            intentFilter.addAction("ACTION.ERROR");
            intentFilter.addAction("ACTION.USER.CHANGE.PASSWORD");
            intentFilter.addAction("ACTION.USER.CHANGE.PASSWORD.ERROR");
            intentFilter.addAction("ACTION.USER.SET.TIMEZONE");
            intentFilter.addAction("ACTION.USER.SET.TIMEZONE.ERROR");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * Unregister the account broadcast receiver
     */
    private void unregisterAccountReceiver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    private boolean isTimezoneUnchanged() {
        if (timezoneUnchangedCache == null) {
            timezoneUnchangedCache = PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(this) != null && PeoplbrainUserSession.getInstance().getUser(this).getTimezoneHasChanged() != null && !PeoplbrainUserSession.getInstance().getUser(this).getTimezoneHasChanged();
        }
        return timezoneUnchangedCache.booleanValue();
    }

    private boolean isPasswordUnset() {
        if (passwordUnsetCache == null) {
            passwordUnsetCache = PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(this) != null && PeoplbrainUserSession.getInstance().getUser(this).getHasSecondaryPassword() != null && !PeoplbrainUserSession.getInstance().getUser(this).getHasSecondaryPassword();
        }
        return passwordUnsetCache.booleanValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_account_configuration_activity);
        // We create the receiver for the service callbacks
        broadcastReceiver = new AccountConfigurationBroadCastReceiver();
        // We register accountReceiver
        registerAccountReceiver();
        if (savedInstanceState == null) {
            // If user timezone has been changed, we do not have to load timezone list
            if (isTimezoneUnchanged()) {
                loadTimezones();
            }
        } else {
            if (savedInstanceState.containsKey(SAVE_INSTANCE_SELECTED_TIMEZONE)) {
                selectedTimezone = (Timezone) savedInstanceState.getSerializable(SAVE_INSTANCE_SELECTED_TIMEZONE);
            }
            if (savedInstanceState.containsKey(SAVE_INSTANCE_SELECTED_TIMEZONE_POSITION)) {
                selectedTimezonePosition = savedInstanceState.getInt(SAVE_INSTANCE_SELECTED_TIMEZONE_POSITION);
            }
            if (savedInstanceState.containsKey(SAVE_INSTANCE_TIMEZONES)) {
                timezones = (PeoplbrainCollection<Timezone>) savedInstanceState.getSerializable(SAVE_INSTANCE_TIMEZONES);
            }
        }
        bindViews();
        // Initializes the views and their listeners
        refreshViews();
        // Set timezone by default
        if (timezones != null) {
            selectTimezoneAt(selectedTimezonePosition);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterAccountReceiver();
    }

    private final static String SAVE_INSTANCE_SELECTED_TIMEZONE_POSITION = "SAVE_INSTANCE_SELECTED_TIMEZONE_POSITION";
    private final static String SAVE_INSTANCE_SELECTED_TIMEZONE = "SAVE_INSTANCE_SELECTED_TIMEZONE";
    private final static String SAVE_INSTANCE_TIMEZONES = "SAVE_INSTANCE_TIMEZONES";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // We need to save state to restore it later
        outState.putInt(SAVE_INSTANCE_SELECTED_TIMEZONE_POSITION, selectedTimezonePosition);
        outState.putSerializable(SAVE_INSTANCE_SELECTED_TIMEZONE, selectedTimezone);
        outState.putSerializable(SAVE_INSTANCE_TIMEZONES, timezones);
    }
}
