/*
 * Shows the glass version of a how-to bottom sheet, which offers one switch item for making the
 * how-to available offline. onAttach stores the host when it is a GlassMainActivity, and getServer
 * reads the server through that host. onAttach also broadcasts a help command with the offline
 * label. On dismiss, the stored activity is asked to update its glass helper.
 */
package com.elvovik.peoplbrain.libraries.glass;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.HowtoItemBottomSheetDialogFragment;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.BottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SwitchBottomSheetItem;
import com.elvovik.peoplbrain.model.Server;

import java.util.ArrayList;

public class GlassHowtoItemBottomSheetDialogFragment extends HowtoItemBottomSheetDialogFragment {
    /**
     * Tag under which the view holder shows this sheet in the fragment manager.
     */
    public static final String FRAGMENT_TAG = "BottomSheetDialogFragment";

    /**
     * Set only in onAttach, and only when the attaching context is a GlassMainActivity; otherwise
     * it stays null.
     */
    GlassMainActivity mainActivity;

    @Override
    protected Activity getHostActivity() {
        return mainActivity;
    }

    @Override
    protected Server getServer() {
        // Casts the host to GlassMainActivity to reach its server.
        return ((GlassMainActivity)getHostActivity()).getServer();
    }

    @Override
    protected ArrayList<BottomSheetItem> buildBottomSheetItems() {
        ArrayList<BottomSheetItem> bottomSheetItemArrayList = new ArrayList<>();

        // The id 1 given to the switch is the same id passed to isActionEnabled, which ties the
        // item to that action.
        bottomSheetItemArrayList.add(
                new SwitchBottomSheetItem(
                        1,
                        R.drawable.ic_offline_pin_black_24dp,
                        getString(R.string.peoplbrain_bottom_sheet_offline),
                        isActionEnabled(1),
                        isOfflineAvailable()));

        return bottomSheetItemArrayList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GlassMainActivity) {
            mainActivity = (GlassMainActivity) context;
        }

        // The broadcast is sent for any attaching context, not only a GlassMainActivity.
        GlassesHelper.broadcastHelpCommand(context, getString(R.string.peoplbrain_bottom_sheet_offline));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check covers hosts that were not a GlassMainActivity.
        if (mainActivity != null)
            mainActivity.updateGlassHelper();
    }
}
