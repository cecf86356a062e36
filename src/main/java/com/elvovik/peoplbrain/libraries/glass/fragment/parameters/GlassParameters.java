/*
 * Builds the glasses settings menu as a vertical RecyclerView of GlassParam rows and reacts to
 * taps on them. createParameters produces the rows in display order. onCreateView hands them to a
 * ParameterRecyclerAdapter with this fragment as listener, and the adapter calls back
 * onItemSelected with the tapped row's action string. Sync and signature start screens through the
 * host activity for a result, remote expert needs a network connection, and information and logout
 * open alert dialogs.
 */
package com.elvovik.peoplbrain.libraries.glass.fragment.parameters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.GlassMainActivity;
import com.elvovik.peoplbrain.libraries.glass.GlassSynchroOffline;
import com.elvovik.peoplbrain.libraries.user.LogoutActivity;
import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass.GlassUserHandlerSignatureActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.RemoteMainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class GlassParameters extends Fragment implements ParameterEventInterface {

    /**
     * Action keys stored in each GlassParam and matched in onItemSelected; a row carrying any
     * other string does nothing when tapped.
     */
    public static final String ACTION_SYNC = "ACTION_SYNC";
    public static final String ACTION_SIGNATURE = "ACTION_SIGNATURE";
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final String ACTION_INFORMATIONS = "ACTION_INFORMATIONS";
    public static final String ACTION_REMOTE = "ACTION_REMOTE";

    /**
     * Passed to the host activity's startActivityForResult, so each result comes back to that
     * activity's onActivityResult with these codes.
     */
    public static final int REQUEST_CODE_SYNCHRO_OFFLINE = 1963;
    public static final int REQUEST_CODE_USER_SIGNATURE = 1933;

    /**
     * Returns rows in display order: sync, remote expert when it is activated for this context,
     * signature, information, then logout, giving four or five entries. A subclass can override
     * this, but a row only has an effect if its action is one of the keys above.
     */
    protected ArrayList<GlassParam> createParameters()
    {
        ArrayList<GlassParam> parameters = new ArrayList<>();

        parameters.add(new GlassParam(R.drawable.ic_glass_sync_24dp, getString(R.string.picomto_glass_param_synchronize), ACTION_SYNC));

        if(RemoteHelper.isRemoteExpertActivated(getContext()))
        {
            parameters.add(new GlassParam(R.drawable.ic_call_black_24dp, getString(R.string.picomto_remote_menu_remote_expert), ACTION_REMOTE));
        }

        parameters.add(new GlassParam(R.drawable.ic_gesture_black_24dp, getString(R.string.picomto_glass_param_signature), ACTION_SIGNATURE));

        parameters.add(new GlassParam(R.drawable.ic_glass_info_24dp, getString(R.string.picomto_glass_param_informations), ACTION_INFORMATIONS));

        parameters.add(new GlassParam(R.drawable.ic_glass_log_out_24dp, getString(R.string.picomto_glass_param_logout), ACTION_LOGOUT));

        return parameters;
    }

    @Override
    public void onAttach(Context context) {
        // Passes the context to GlassesHelper.showSearchHelp on every attach, which happens before
        // onCreateView.
        super.onAttach(context);
        GlassesHelper.showSearchHelp(context, 4);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.picomto_libraries_glass_parameters, container, false);

        if(rootView != null)
        {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.listView);
            // Passing this fragment as listener is what routes row taps to onItemSelected; without
            // a layout manager the RecyclerView would lay out no rows.
            ParameterRecyclerAdapter parameterRecyclerAdapter = new ParameterRecyclerAdapter(createParameters(), this);
            recyclerView.setAdapter(parameterRecyclerAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
        return rootView;
    }

    @Override
    public void onItemSelected(String action) {

        // A null action is ignored, and the switch has no default, so unknown actions are ignored
        // too.
        if(action != null)
        {
            switch (action)
            {
                case ACTION_SYNC:
                    Intent intentSync = new Intent(getContext(), GlassSynchroOffline.class);
                    // The intent is built regardless, but only launched while the fragment is
                    // still attached to an activity.
                    if(getActivity() != null)
                    {
                        getActivity().startActivityForResult(intentSync, REQUEST_CODE_SYNCHRO_OFFLINE);
                    }
                    break;

                case ACTION_SIGNATURE:
                    Intent intentUserSignature = new Intent(getContext(), GlassUserHandlerSignatureActivity.class);
                    if(getActivity() != null)
                    {
                        getActivity().startActivityForResult(intentUserSignature, REQUEST_CODE_USER_SIGNATURE);
                    }
                    break;

                case ACTION_REMOTE:

                    // Remote expert only opens when UtilsOffline reports a connection; otherwise a
                    // long snackbar about the missing connection is shown on this fragment's view,
                    // if it still has one.
                    if(UtilsOffline.isOnline(getContext()))
                    {
                        Intent intent = new Intent(getContext(), RemoteMainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing RemoteMainActivity in the
                        // task and closes the activities above it; NO_ANIMATION suppresses the
                        // transition.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The client configuration and server object are read from the host
                        // activity cast to GlassMainActivity and passed as extras under these
                        // session keys.
                        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", ((GlassMainActivity)getActivity()).getClient().getPeoplbrainConfiguration());
                        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.SERVER.DATA", ((GlassMainActivity)getActivity()).getServer());
                        // Unlike sync and signature, this one is started through the fragment and
                        // asks for no result.
                        startActivity(intent);
                    }
                    else
                    {
                        if(getView() != null)
                        {
                            GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getResources().getString(R.string.no_connection_available), Snackbar.LENGTH_LONG);
                        }
                    }
                    break;

                case ACTION_INFORMATIONS:

                    if(getContext() != null)
                    {
                        PackageManager pkManager = getContext().getPackageManager();
                        if(pkManager != null)
                        {
                            try
                            {
                                // Reads this app's own package info; if the package is not found,
                                // the exception is printed and no dialog appears.
                                PackageInfo pInfo = pkManager.getPackageInfo(getContext().getPackageName(), 0);
                                int versionCode = pInfo.versionCode;
                                String versionName = pInfo.versionName;

                                // For example, version name 2.1 with code 21 gives a first line of
                                // the version label followed by ': 2.1 - 21', then a blank line,
                                // then the timezone label and the session user's formatted
                                // timezone.
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.picomto_glass_param_informations))
                                        .setMessage(getString(R.string.pref_version_code_title) + ": " + versionName + " - " + versionCode + "\n\n" + getString(R.string.pref_timezone) + ": " +  GlobalUtils.getNameTimezoneFormatted(new Timezone(PeoplbrainUserSession.getInstance().getUser(getContext()).getTimezoneId(), PeoplbrainUserSession.getInstance().getUser(getContext()).getTimezoneName())))
                                        .setNeutralButton(getString(R.string.picomto_quit), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .show();

                                // Dialog buttons only exist once show() has run, so the voice
                                // command content description is set on the neutral button
                                // afterwards.
                                if(alertDialog != null)
                                {
                                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                                    button.setContentDescription(getString(R.string.picomto_voice_command_option_alert_dialog));
                                }
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                case ACTION_LOGOUT:

                    // The positive button starts LogoutActivity; the negative button has no
                    // listener, so tapping it only closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getResources().getString(R.string.peoplbrain_want_logout))
                            .setPositiveButton(getResources().getString(R.string.peoplbrain_want_logout_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(getActivity(), LogoutActivity.class);
                                    // The activity check runs at click time because the fragment
                                    // can be detached while the dialog is still open.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                                    if(getActivity() != null)
                                    {
                                        getActivity().startActivity(intent);
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.peoplbrain_want_logout_not_ok), null)
                            .show();

                    // Both buttons get the same voice command content description, again only
                    // after show().
                    if(alertDialog != null)
                    {
                        Button button_ok = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        button_ok.setContentDescription(getString(R.string.picomto_voice_command_option_alert_dialog));

                        Button button_fail = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        button_fail.setContentDescription(getString(R.string.picomto_voice_command_option_alert_dialog));
                    }
                    break;
            }
        }
    }
}
