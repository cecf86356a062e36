/*
 * Shows a screen that asks for a reason text and/or a secondary password before a caller's action
 * goes ahead, and hands the answers back as an activity result. The static launchers pick the
 * concrete activity class, fill in whichever of the two flags the caller left unset from
 * GlobalUtils settings, and start it for result. onCreate copies the launch extras into datasTmp
 * and finishes at once with RESULT_OK when neither field is needed. Otherwise it restores saved
 * flags, binds views and shows only the needed fields. Validate returns the entered values plus
 * datasTmp; cancel or the home button return RESULT_CANCELED.
 */
package com.elvovik.peoplbrain.player.libraries.fda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.utils.EncryptTool;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class FdaActivity extends AppCompatActivity {

    /**
     * Keys for the launch intent; EXTRA_REASON and EXTRA_SECONDARY_PASSWORD hold booleans and are
     * also reused as keys in the saved instance state.
     */
    public static final String EXTRA_REASON = "picomto.extra.reason";
    public static final String EXTRA_SECONDARY_PASSWORD = "picomto.extra.secondary.password";
    public static final String EXTRA_TOKEN_PAD = "picomto.extra.token.pad";
    public static final String EXTRA_DATAS_TMP = "picomto.extra.datas.tmp";
    public static final String RESULT_EXTRA_REASON = "picomto.result.extra.reason";
    public static final String RESULT_EXTRA_SECONDARY_PASSWORD = "picomto.result.extra.secondary.password";
    public static final String RESULT_EXTRA_DATAS_TMP = "picomto.result.extra.datas.tmp";
    /**
     * Request codes that callers pass to the launchers so their result handler can tell which
     * action a result belongs to.
     */
    public static final int REQUEST_CODE_DELETE_HOWTO = 7810;
    public static final int REQUEST_CODE_UPDATE_PERMISSIONS = 7811;
    public static final int REQUEST_CODE_DELETE_PERMISSIONS = 7812;
    public static final int REQUEST_CODE_PUBLISH_HOWTO = 7813;
    public static final int REQUEST_CODE_UPDATE_USER = 7814;
    public static final int REQUEST_CODE_CHECK_SECONDARY_PASSWORD = 7815;
    public static final int REQUEST_CODE_ARCHIVED_HOWTO = 7816;
    /**
     * The complete extras bundle of the launch intent, returned untouched as
     * RESULT_EXTRA_DATAS_TMP so a caller gets back any data it put into the intent, including the
     * two flag booleans.
     */
    private Bundle datasTmp;
    private boolean secondaryPasswordNeeded = false;
    private boolean reasonNeeded = false;

    private LinearLayout secondaryPasswordLayout, reasonLayout;
    protected TextInputEditText secondaryPasswordInput, reasonInput;

    private Button cancelButton, validateButton;

    // ----------------- PUBLIC METHODS -----------------------//

    /**
     * Launches the FDA activity for result with an empty intent
     *
     * @param activity    Calling activity which receives the result
     * @param requestCode activity request for result code
     */
    public static void launchFdaActivity(Activity activity, int requestCode) {
        launchFdaActivity(activity, new Intent(), requestCode);
    }

    /**
     * Launches the FDA activity for result; does nothing when the intent is null
     *
     * @param activity    Calling activity which receives the result
     * @param requestCode activity request for result code
     */
    public static void launchFdaActivity(Activity activity, Intent intent, int requestCode) {
        // A caller's explicit flags win over the global settings: passing EXTRA_REASON=false skips
        // the reason even when the setting is on.
        if (intent != null) {
            intent.setClass(activity, resolveActivityClass(activity));
            if (!intent.hasExtra(EXTRA_REASON)) {
                intent.putExtra(EXTRA_REASON, GlobalUtils.isFdaReasonActivated(activity));
            }
            if (!intent.hasExtra(EXTRA_SECONDARY_PASSWORD)) {
                intent.putExtra(EXTRA_SECONDARY_PASSWORD, GlobalUtils.isFdaSecondaryPasswordActivated(activity));
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Launches the FDA activity for result from the fragment's activity
     *
     * @param fragment    Calling fragment whose activity launches and receives the result
     * @param requestCode activity request for result code
     */
    public static void launchFdaActivity(Fragment fragment, Intent intent, int requestCode) {
        // Returns silently when the fragment is null or detached; the result goes to the host
        // activity's onActivityResult, not to the fragment.
        if (intent != null && fragment != null && fragment.getActivity() != null) {
            intent.setClass(fragment.getActivity(), resolveActivityClass(fragment.getActivity()));
            if (!intent.hasExtra(EXTRA_REASON)) {
                intent.putExtra(EXTRA_REASON, GlobalUtils.isFdaReasonActivated(fragment.getActivity()));
            }
            if (!intent.hasExtra(EXTRA_SECONDARY_PASSWORD)) {
                intent.putExtra(EXTRA_SECONDARY_PASSWORD, GlobalUtils.isFdaSecondaryPasswordActivated(fragment.getActivity()));
            }
            fragment.getActivity().startActivityForResult(intent, requestCode);
        }
    }

    // ----------------- PRIVATE METHODS -----------------------//

    private static Class resolveActivityClass(Context context) {
        // On a RealWear device the GlassFdaActivity class is launched instead, with the same
        // extras.
        if (GlassesHelper.isRealwear(context)) {
            return GlassFdaActivity.class;
        }
        return FdaActivity.class;
    }

    private void applyFieldVisibility() {
        reasonLayout.setVisibility(isReasonNeeded() ? View.VISIBLE : View.GONE);
        secondaryPasswordLayout.setVisibility(isSecondaryPasswordNeeded() ? View.VISIBLE : View.GONE);
    }

    private boolean isReasonValid() {
        // Passes when no reason is asked for; otherwise the text must hold a non-blank character,
        // so "   " trims to empty and fails.
        return !isReasonNeeded() || (reasonInput.getText() != null && !reasonInput.getText().toString().isEmpty() && !reasonInput.getText().toString().trim().isEmpty());
    }

    /**
     * Used by both the cancel button and the home button, so every user-driven cancel returns
     * RESULT_CANCELED with no data.
     */
    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout may lack a toolbar; the title and up-button settings then go to whatever
        // action bar the theme provides, if any.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.picomto_fda_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    // ----------------- PROTECTED METHODS -----------------------//

    protected int getLayoutId() {
        return R.layout.picomto_fda_activity;
    }

    /**
     * Must run before applyFieldVisibility and setClickListeners, which dereference these fields.
     */
    protected void bindViews() {
        secondaryPasswordLayout = (LinearLayout) findViewById(R.id.secondary_password_linear_layout);
        secondaryPasswordInput = (TextInputEditText) findViewById(R.id.secondary_password);
        reasonLayout = (LinearLayout) findViewById(R.id.reason_linear_layout);
        reasonInput = (TextInputEditText) findViewById(R.id.reason);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        validateButton = (Button) findViewById(R.id.button_validate);
    }

    protected void setClickListeners() {
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the reason is checked here; submitResult is reached whatever the password
                // field holds.
                if (isReasonValid()) {
                    submitResult();
                } else {
                    GlobalUtils.displayErrorSnackBar(
                            findViewById(R.id.secondary_password_main_container), getApplicationContext(),
                            getString(R.string.picomto_fda_error_empty_reason), Snackbar.LENGTH_SHORT);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
    }

    protected void submitResult() {
        Intent resultIntent = new Intent();
        // Each extra is added only when its field was requested, so a caller should check hasExtra
        // rather than expect both keys.
        if (isReasonNeeded() && reasonInput != null) {
            resultIntent.putExtra(RESULT_EXTRA_REASON, reasonInput.getText().toString());
        }
        if (isSecondaryPasswordNeeded() && secondaryPasswordInput != null) {
            resultIntent.putExtra(RESULT_EXTRA_SECONDARY_PASSWORD, hashSecondaryPassword());
        }
        if (getDatasTmp() != null) {
            resultIntent.putExtra(RESULT_EXTRA_DATAS_TMP, getDatasTmp());
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    protected SecondaryPasswordObject hashSecondaryPassword() {
        SecondaryPasswordObject secondaryPassword = null;
        try {
            // The typed password is hashed with SHA-1 before it leaves the activity and is wrapped
            // in a SecondaryPasswordObject. If either checked exception occurs, the stack trace is
            // printed and null is returned, so the result extra then holds null.
            secondaryPassword = new SecondaryPasswordObject(EncryptTool.SHA1(secondaryPasswordInput.getText().toString()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return secondaryPassword;
    }

    public void exitIfFDANotNeeded() {
        Intent resultIntent = new Intent();
        if (getDatasTmp() != null) {
            resultIntent.putExtra(RESULT_EXTRA_DATAS_TMP, getDatasTmp());
        }
        // With no extras there is nothing requested, so the activity ends with RESULT_OK and an
        // intent carrying no datasTmp.
        if (getIntent() == null || getIntent().getExtras() == null) {
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }
        // A missing key counts as false, so the flags come only from the launch intent at this
        // point.
        setSecondaryPasswordNeeded(getIntent().hasExtra(EXTRA_SECONDARY_PASSWORD) && getIntent().getBooleanExtra(EXTRA_SECONDARY_PASSWORD, false));
        setReasonNeeded(getIntent().hasExtra(EXTRA_REASON) && getIntent().getBooleanExtra(EXTRA_REASON, false));
        // Neither field requested: the caller receives RESULT_OK plus datasTmp as though the user
        // had validated.
        if (!isSecondaryPasswordNeeded() && !isReasonNeeded()) {
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    // ---------------- GETTER AND SETTER ---------------------//

    public Bundle getDatasTmp() {
        return datasTmp;
    }

    public boolean isReasonNeeded() {
        return reasonNeeded;
    }

    public boolean isSecondaryPasswordNeeded() {
        return secondaryPasswordNeeded;
    }

    // ----------------- ANDROID -----------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before exitIfFDANotNeeded so that even an immediate exit returns the caller's
        // extras.
        if (getIntent().getExtras() != null) {
            setDatasTmp(getIntent().getExtras());
        }
        exitIfFDANotNeeded();
        setContentView(getLayoutId());
        // Saved values are applied after the intent-based check and override the flags derived
        // from the intent on recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_REASON)) {
                setReasonNeeded(savedInstanceState.getBoolean(EXTRA_REASON));
            }
            if (savedInstanceState.containsKey(EXTRA_SECONDARY_PASSWORD)) {
                setSecondaryPasswordNeeded(savedInstanceState.getBoolean(EXTRA_SECONDARY_PASSWORD));
            }
            if (savedInstanceState.containsKey(EXTRA_DATAS_TMP)) {
                setDatasTmp(savedInstanceState.getBundle(EXTRA_DATAS_TMP));
            }
        }
        // When the activity is shown as a dialog, a tap outside does not close it, so it ends only
        // through validate, cancel, home or back.
        setFinishOnTouchOutside(false);
        // Order matters: views are bound first, then shown or hidden from the flags just restored,
        // then wired.
        bindViews();
        applyFieldVisibility();
        setClickListeners();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home cancels, but the event is still passed to the superclass, and its return value is
        // returned.
        if (item.getItemId() == android.R.id.home) {
            cancelAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads back from savedInstanceState.
        outState.putBoolean(EXTRA_SECONDARY_PASSWORD, isSecondaryPasswordNeeded());
        outState.putBoolean(EXTRA_REASON, isReasonNeeded());
        if (getDatasTmp() != null) {
            outState.putBundle(EXTRA_DATAS_TMP, getDatasTmp());
        }
    }

    public void setDatasTmp(Bundle datasTmp) {
        this.datasTmp = datasTmp;
    }

    public void setReasonNeeded(boolean reasonNeeded) {
        this.reasonNeeded = reasonNeeded;
    }

    public void setSecondaryPasswordNeeded(boolean secondaryPasswordNeeded) {
        this.secondaryPasswordNeeded = secondaryPasswordNeeded;
    }
}
