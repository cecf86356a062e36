/*
 * Settings list for the remote app, built on GlassParameters: createParameters builds the entries,
 * each tagged with an action string, and onItemSelected turns the chosen action into an activity
 * launch. On RealWear devices only the information and logout entries are listed. Selections are
 * handled only while the host is RemoteMainActivity, whose server value is forwarded to the
 * support and knowledge screens. Information and logout have no case in the switch, so this
 * override does nothing more for them after calling the superclass.
 */
package com.elvovik.peoplbrain.remote.fragment;

import android.content.Context;
import android.content.Intent;

import com.elvovik.peoplbrain.editor.libraries.settings.KnowledgeActivity;
import com.elvovik.peoplbrain.editor.libraries.settings.SupportActivity;
import com.elvovik.peoplbrain.editor.libraries.settings.SupportCustomActivity;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.glass.fragment.parameters.GlassParam;
import com.elvovik.peoplbrain.libraries.glass.fragment.parameters.GlassParameters;
import com.elvovik.peoplbrain.libraries.user.AuthQRCodeActivity;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.remote.RemoteMainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class RemoteParameters extends GlassParameters {

    /**
     * The action strings link each entry to a switch case, and they must be compile-time constants
     * to be usable as case labels.
     */
    public final static String ACTION_QRCODE = "ACTION_QRCODE";
    public final static String ACTION_LOGOUT = "ACTION_LOGOUT";
    public final static String ACTION_SUPPORT = "ACTION_SUPPORT";
    public final static String ACTION_KNOWLEDGE = "ACTION_KNOWLEDGE";
    public final static String ACTION_INFORMATIONS = "ACTION_INFORMATIONS";


    private RemoteMainActivity getRemoteMainActivity() {
        // instanceof is false for null, so this returns null both when detached and when hosted by
        // another activity.
        if (getActivity() != null && getActivity() instanceof RemoteMainActivity) {
            return (RemoteMainActivity) getActivity();
        }

        return null;
    }

    @Override
    protected ArrayList<GlassParam> createParameters() {
        final ArrayList<GlassParam> parameters = new ArrayList<>();

        // Entry order is QR code, support, knowledge, then information and logout, which are
        // always present.
        if (!GlassesHelper.isRealwear(getContext())) {
            parameters.add(new GlassParam(R.drawable.barcode_scanner, getString(R.string.picomto_remote_menu_parameters_qrcode), ACTION_QRCODE));
            parameters.add(new GlassParam(R.drawable.ic_record_voice_over_black_24dp, getString(R.string.picomto_remote_menu_parameters_support), ACTION_SUPPORT));
            parameters.add(new GlassParam(R.drawable.ic_lightbulb_outline_black_24dp, getString(R.string.picomto_remote_menu_parameters_knowledge), ACTION_KNOWLEDGE));
        }
        parameters.add(new GlassParam(R.drawable.ic_glass_info_24dp, getString(R.string.picomto_remote_menu_parameters_informations), ACTION_INFORMATIONS));
        parameters.add(new GlassParam(R.drawable.ic_glass_log_out_24dp, getString(R.string.picomto_remote_menu_parameters_logout), ACTION_LOGOUT));

        return parameters;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        GlassesHelper.showSearchHelp(context, 4);
    }

    @Override
    public void onItemSelected(String action) {
        super.onItemSelected(action);
        // The superclass is called before this check, so it sees every selection, including those
        // ignored here.
        if (action == null || getRemoteMainActivity() == null) {
            return;
        }

        final Intent intent;

        switch (action) {
            case ACTION_QRCODE:
                // QR login needs a network; offline, an error snack bar is shown only if the view
                // exists, and nothing is launched.
                if (!UtilsOffline.isOnline(getContext())) {
                    if (getView() != null) {
                        GlobalUtils.displayErrorSnackBar(getView(), getContext(),
                                getString(R.string.picomto_auth_qrcode_no_connexion), Snackbar.LENGTH_LONG);
                    }
                    return;
                }

                intent = new Intent(getRemoteMainActivity(), AuthQRCodeActivity.class);
                break;
            case ACTION_SUPPORT:
                final Class<?> cls;

                // The custom support screen is used only when a server is known and GlobalUtils
                // reports it as custom; otherwise the standard screen is used.
                if (getRemoteMainActivity().getServer() != null
                        && GlobalUtils.isSupportActivityCustom(getRemoteMainActivity().getServer())) {
                    cls = SupportCustomActivity.class;
                } else {
                    cls = SupportActivity.class;
                }

                intent = new Intent(getActivity(), cls);

                if (getRemoteMainActivity().getServer() != null) {
                    intent.putExtra("server", getRemoteMainActivity().getServer());
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Support starts its own activity and returns, so it skips the shared
                // startActivity at the end.
                return;
            case ACTION_KNOWLEDGE:
                if (!UtilsOffline.isOnline(getContext())) {
                    if (getView() != null) {
                        // Unlike the QR case, being offline here gives a neutral snack bar rather
                        // than an error.
                        GlobalUtils.displayNeutralSnackBar(getView(), getContext(), getResources().getString(R.string.no_connection_available), Snackbar.LENGTH_LONG);
                    }
                    return;
                }

                intent = new Intent(getContext(), KnowledgeActivity.class);
                intent.putExtra("session", PeoplbrainUserSession.getInstance().getUser(getContext()).getSessionId());
                // Here the server is passed even when it is null, unlike the support branch.
                intent.putExtra("server", getRemoteMainActivity().getServer());
                break;
            // Covers information, logout and any unknown action.
            default:
                return;
        }

        // Reached only from the QR and knowledge cases, which break out with an intent set.
        startActivity(intent);
    }
}
