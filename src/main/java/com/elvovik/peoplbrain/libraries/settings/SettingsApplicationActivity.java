/*
 * Settings screen that loads the general preferences XML into a nested PreferenceFragment and
 * places it as the activity's whole content. The launching intent's EXTRA_USER_LOGGED flag decides
 * whether the logout entry stays. The fragment handles clicks on three keys: logout asks for
 * confirmation before opening the logout screen, QR-code authentication opens only when the device
 * is online, and signature opens its screen for a result. The activity overrides startActivity, so
 * every plain start routed through it becomes startActivityForResult with SETTINGS_ACTIVITY.
 */
package com.elvovik.peoplbrain.libraries.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.elvovik.peoplbrain.editor.libraries.settings.PreferenceEditorActivity;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.user.AuthQRCodeActivity;
import com.elvovik.peoplbrain.libraries.user.LogoutActivity;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.signature.UserHandlerSignatureActivity;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

public class SettingsApplicationActivity extends PreferenceEditorActivity {

    public static final String EXTRA_USER_LOGGED = "peoplbrain.extra.settings.application.user.logged";
    /**
     * Request code for screens started through startActivity. QR authentication and signature use
     * 48464 and 48465 instead.
     */
    public static final int SETTINGS_ACTIVITY = 1234;

    public static class PreferenceFragment extends PeoplbrainPreferenceFragment {

        // Info user logged
        boolean userLogged = false;
        boolean syncPending = false;

        /**
         * This must be set before the fragment's onCreate, which decides the logout entry, so the
         * activity sets it before committing the fragment.
         */
        void setUserLogged(boolean userLogged) {
            this.userLogged = userLogged;
        }

        boolean isUserLogged() {
            return userLogged;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if(findPreference("logout") != null) {
                Preference preference = findPreference("logout");
                // The flag defaults to false, so a missing extra hides the logout entry.
                if(!isUserLogged()) {
                    getPreferenceScreen().removePreference(preference);
                }
            }
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            if (preference.getKey().equals("logout")) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.peoplbrain_want_logout))
                        .setPositiveButton(getResources().getString(R.string.peoplbrain_want_logout_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent myIntent = new Intent(PreferenceFragment.this.getActivity(), LogoutActivity.class);

                                        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                        // getActivity() is this settings activity, so the
                                        // overridden startActivity opens the logout screen for a
                                        // result with SETTINGS_ACTIVITY.
                                        PreferenceFragment.this.getActivity().startActivity(myIntent);
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.peoplbrain_want_logout_not_ok), null).show();
            }
            else if(preference.getKey().equals("qrcode_auth")) {
                if(getActivity() != null) {
                    // When offline, no screen opens, and the error snack bar appears only if the
                    // fragment already has a view.
                    if(!UtilsOffline.isOnline(getActivity())) {
                        if(getView() != null)
                            GlobalUtils.displayErrorSnackBar(getView(), getActivity(), getString(R.string.picomto_auth_qrcode_no_connexion), Snackbar.LENGTH_LONG);
                    }
                    else {
                        Intent intent = new Intent(getActivity(), AuthQRCodeActivity.class);
                        // The result reaches the activity's onActivityResult, which only logs it
                        // and defers to the superclass.
                        getActivity().startActivityForResult(intent, 48464);
                    }
                }
            }
            else if(preference.getKey().equals("signature")) {
                if(getActivity() != null) {
                    Intent intent = new Intent(getActivity(), UserHandlerSignatureActivity.class);
                    getActivity().startActivityForResult(intent, 48465);
                }
            }

            // Default handling still runs for every key, including the three handled above.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceFragment preferenceFragment = new PreferenceFragment();
        // The context and the preferences resource are given to the fragment before it is
        // attached. The commit replaces whatever is in android.R.id.content.
        preferenceFragment.setContext(this);

        if(getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_USER_LOGGED)) {
            preferenceFragment.setUserLogged(getIntent().getBooleanExtra(EXTRA_USER_LOGGED, false));
        }
        preferenceFragment.setRessourceId(R.xml.settings_general);
        getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment).commit();
    }

    @Override
    public void startActivity(Intent myIntent) {
        // Every plain start through this activity expects a result, so its outcome reaches
        // onActivityResult with request code 1234.
        super.startActivityForResult(myIntent, SETTINGS_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A screen opened through startActivity that finishes with RESULT_OK logs "1234 / -1".
        Log.i("OnActivityResult", requestCode + " / " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
