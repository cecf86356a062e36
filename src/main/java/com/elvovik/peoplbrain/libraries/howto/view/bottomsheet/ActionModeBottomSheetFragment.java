/*
 * Bottom sheet of bulk actions for a set of how-tos picked in the list's action mode. onCreate
 * reads the selected items from the arguments, onAttach keeps the MainActivity host, and
 * loadContent builds the menu from getListItems. The menu's switches start at the selection's
 * current offline and follow state, and its delete and archive rows appear only when every item
 * allows them. Clicks come back through onClick, which routes by item id to the offline, follow,
 * share, delete and archive handlers. Offline and follow changes go to HowtoIntentService with the
 * selected ids, while delete and archive open editor activities for a result.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.actions.howto.ArchiveHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.DeleteHowtoActivity;
import com.elvovik.peoplbrain.editor.libraries.howto.HowtoIntentService;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.list.HowtoListFragment;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.ActionHowtoItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.BottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.RowBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SeparatorBottomSheetItem;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SwitchBottomSheetItem;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

import java.util.ArrayList;

public class ActionModeBottomSheetFragment extends ParentBottomSheetFragment implements ItemClickListener {

    public static final String FRAGMENT_TAG = "ActionBottomSheetDialogFragment";

    /**
     * Argument keys. The first carries a serializable ArrayList of ActionHowtoItem and is
     * required. The second holds the key that share uses to pick each how-to's URL.
     */
    public static final String ARGS_LIST_HOWTO = "args.list.howto";
    public static final String ARGS_LANG = "args.lang";


    /**
     * Set in onAttach only when the host is a MainActivity. While it is null, getHostActivity
     * returns null and findHowTo finds nothing.
     */
    MainActivity activity = null;

    /**
     * The selection, read in onCreate. Every action works on these items and their ids.
     */
    private ArrayList<ActionHowtoItem> howtoList = null;


    /**
     * Looks the id up in the items of the list page that MainActivity's navigation manager reports
     * as active. It returns null when the host is missing or the active page is not a
     * HowtoListFragment, and callers then skip that id.
     */
    private HowTo findHowTo(Long id) {
        HowTo howto = null;
        if ((getHostActivity() != null) && (getMainActivity().getNavigationManager() != null )) {
            if (getMainActivity().getNavigationManager().getActivePage() instanceof HowtoListFragment) {
                HowtoListFragment howtoListFragment = (HowtoListFragment) getMainActivity().getNavigationManager().getActivePage();
                howto = (HowTo) howtoListFragment.getAdapter().getItems().getById(id);
            }
        }
        return howto;
    }

    /**
     * When offline, it only shows a snackbar inside the sheet. When online, it first flags each
     * how-to found in the list as offline or not, and stores it through SyncOffline under
     * "HowTo/<id>" for the current user. It then starts HowtoIntentService with every selected id,
     * including ids not found locally, and with the add or remove action. The userSession it uses
     * is assigned in loadContent, so this method relies on the content having been loaded.
     */
    private void updateOffline(boolean isOffline) {
        if (isOnline()) {
            if (getActivity() == null) {
                return;
            }
            if(getHowtoList() != null && getHowtoList().size() > 0) {
                for (ActionHowtoItem item : getHowtoList()) {
                    HowTo how = findHowTo(item.getId());
                    if (how != null) {
                        how.setOffline(isOffline);
                        SyncOffline.getInstance().set(getContext(), how, HowTo.class.getSimpleName() + "/" + item.getId(), userSession.getUser(getContext()).getId());
                    }
                }
            }

            Intent intent = new Intent(getContext(), HowtoIntentService.class);
            intent.putExtra("extra.howto.ids", getIds());
            intent.putExtra("extra.howto.action", isOffline ? "action.add.offline" : "action.remove.offline");
            PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);
            getActivity().startService(intent);
        } else {
            displaySnackBarInnerBottomSheet(getString(R.string.no_connection_available));
        }
    }

    /**
     * True when every non-null item is a favourite. Null items are skipped, and an empty list
     * gives true. The result is the follow switch's starting value.
     */
    private boolean isAllFavorite() {
        boolean isAllFavorite = true;
        for (ActionHowtoItem item : getHowtoList()) {
            if (item != null) {
                if (!item.isFavorite()) {
                    isAllFavorite = false;
                    break;
                }
            }
        }
        return isAllFavorite;
    }

    /**
     * Asks SyncOffline whether all selected ids are stored offline for the current user. The
     * answer is the offline switch's starting value.
     */
    private boolean isAllOffline() {
        return SyncOffline.getInstance().hasListHowtosOffline(getContext(), getIds(), PeoplbrainUserSession.getInstance().getUser(getContext()).getId());
    }

    /**
     * Same rule as isAllFavorite, applied to the deletable flag. It decides whether the delete row
     * appears.
     */
    private boolean isAllDeletable() {
        boolean isAllDeletable = true;
        for (ActionHowtoItem item : getHowtoList()) {
            if (item != null) {
                if (!item.isDeletable()) {
                    isAllDeletable = false;
                    break;
                }
            }
        }
        return isAllDeletable;
    }

    /**
     * Stricter than the other checks: an item counts only when its id is positive, it is editable
     * and it is archivable. The first item that fails any of these makes the result false.
     * Example: two archivable items, one of them not editable, give false, so no archive row
     * appears.
     */
    private boolean isAllArchivable() {
        boolean isAllArchivable = true;
        for (ActionHowtoItem item : getHowtoList()) {
            if ((item.getId() > 0) && (item.isEditable())) {
                if (!item.isArchivable()) {
                    isAllArchivable = false;
                    break;
                }
            } else {
                isAllArchivable = false;
                break;
            }
        }
        return isAllArchivable;
    }

    @Override
    protected Activity getHostActivity() {
        return this.activity;
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getHostActivity();
    }

    public ArrayList<ActionHowtoItem> getHowtoList() {
        return howtoList;
    }

    /**
     * Ids in selection order. They are used for the intents and as the plural quantity in
     * followEvent.
     */
    public ArrayList<Long> getIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ActionHowtoItem item : getHowtoList()) {
            ids.add(item.getId());
        }

        return ids;
    }

    /**
     * The ids given here are what onClick switches on: 1 offline, 2 follow, 3 share, 4 delete, 5
     * archive. Delete is added only if all items are deletable, and archive only if all are
     * archivable and the device is online. With one undeletable item among three, the delete row
     * is missing.
     */
    public ArrayList<BottomSheetItem> getListItems() {
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();

        bottomSheetItems.add(new SwitchBottomSheetItem(1, R.drawable.ic_offline_pin_black_24dp, getString(R.string.peoplbrain_bottom_sheet_offline), true, isAllOffline()));
        bottomSheetItems.add(new SwitchBottomSheetItem(2, R.drawable.ic_star_black_24dp, getString(R.string.peoplbrain_bottom_sheet_follow), true, isAllFavorite()));
        bottomSheetItems.add(new SeparatorBottomSheetItem());
        bottomSheetItems.add(new RowBottomSheetItem(3, R.drawable.ic_share_black_24dp, getString(R.string.peoplbrain_bottom_sheet_share), true));
        bottomSheetItems.add(new SeparatorBottomSheetItem());
        if (isAllDeletable()) {
            bottomSheetItems.add(new RowBottomSheetItem(4, R.drawable.ic_delete_black_24dp, getString(R.string.peoplbrain_bottom_sheet_delete), isAllDeletable()));
        }
        if (isAllArchivable() && isOnline()) {
            bottomSheetItems.add(new RowBottomSheetItem(5, R.drawable.ic_archive_black_24dp, getString(R.string.peoplbrain_bottom_sheet_archive), isAllArchivable()));
        }

        return bottomSheetItems;
    }

    public boolean isOnline() {
        // Uses the host activity as the context, so it depends on onAttach having stored a
        // MainActivity.
        return UtilsOffline.isOnline(getMainActivity());
    }

    @Override
    public void loadContent() {
        // Assigned here, before any click can reach updateOffline, which reads it.
        this.userSession = PeoplbrainUserSession.getInstance();

        RecyclerView bottomSheetRecyclerView = contentView.findViewById(R.id.recycler_view_bottom_sheet);
        if (bottomSheetRecyclerView != null) {
            // Switch states are computed once here, so they reflect the selection as it was when
            // the content loaded.
            adapter = new HowtoItemBottomSheetViewRecyclerAdapter(getListItems());
            adapter.setItemClickListener(this);

            bottomSheetRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            bottomSheetRecyclerView.setAdapter(adapter);
        }

        TextView title = contentView.findViewById(R.id.textview_title);
        if (title != null) {
            // The selection size serves both as the plural quantity and as the number shown in the
            // text.
            title.setText(getResources().getQuantityString(R.plurals.peoplbrain_action_mode_howto_selected, getHowtoList().size(), getHowtoList().size()));
        }

        // The info and title icons of the shared layout are hidden in this sheet.
        ImageView imageViewInfo = contentView.findViewById(R.id.imageview_information);
        if (imageViewInfo != null) {
            imageViewInfo.setVisibility(View.GONE);
        }

        ImageView imageViewFile = contentView.findViewById(R.id.imageview_title);
        if (imageViewFile != null) {
            imageViewFile.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    @Override
    public void onClick(View v, int position, boolean isLongClick) {
        // Switch items pass their value to the handler as the state to apply. Row items carry no
        // value and just trigger their action.
        if (adapter != null && adapter.getItemAtPosition(position) != null) {
            if (adapter.getItemAtPosition(position) instanceof SwitchBottomSheetItem) {
                switch (((SwitchBottomSheetItem)adapter.getItemAtPosition(position)).getId()) {

                    case 2:
                        followEvent(((SwitchBottomSheetItem)adapter.getItemAtPosition(position)).isValue(), v);
                        break;
                    case 1:
                        updateOffline(((SwitchBottomSheetItem)adapter.getItemAtPosition(position)).isValue());
                        break;
                }

            } else if (adapter.getItemAtPosition(position) instanceof RowBottomSheetItem) {
                switch (((RowBottomSheetItem)adapter.getItemAtPosition(position)).getId()) {
                    case 3:
                        share();
                        break;
                    case 5:
                        archive();
                        break;
                    case 4:
                        delete();
                        break;
                }
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            Bundle bundle = getArguments();

            if (bundle.containsKey(ARGS_LIST_HOWTO)) {
                // A missing key or a null list dismisses the sheet at once, since every action
                // iterates this list.
                this.howtoList = (ArrayList<ActionHowtoItem>) bundle.getSerializable(ARGS_LIST_HOWTO);
                if (this.howtoList == null) {
                    dismiss();
                }
            } else {
                dismiss();
            }

            if (bundle.containsKey(ARGS_LANG)) {
                // Stored in the inherited title field, which share uses as the key into each
                // how-to's URL map.
                title = bundle.getString(ARGS_LANG);
            }
        }
    }


    /**
     * Opens ArchiveHowtoActivity for all selected ids and starts it from MainActivity. The result
     * for the multi-archive request code therefore returns to that activity rather than to this
     * sheet.
     */
    public void archive() {
        if(getHowtoList() != null && getHowtoList().size() > 0) {
            Intent intent = new Intent(getContext(), ArchiveHowtoActivity.class);
            intent.putExtra("peoplbrain.editor.action.activity.OBJECT_ID", getIds());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getMainActivity().startActivityForResult(intent, ArchiveHowtoActivity.EXTRA_ACTIVITY_REQUEST_ARCHIVE_MULTI);
        }
    }

    /**
     * Same flow as archive, but with DeleteHowtoActivity and its multi-delete request code.
     */
    public void delete() {
        if(getHowtoList() != null && getHowtoList().size() > 0) {
            Intent intent = new Intent(getContext(), DeleteHowtoActivity.class);
            intent.putExtra("peoplbrain.editor.action.activity.OBJECT_ID", getIds());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getMainActivity().startActivityForResult(intent, DeleteHowtoActivity.EXTRA_ACTIVITY_REQUEST_DELETE_MULTI);
        }
    }

    /**
     * When offline, it shows the no-connection message. When online, it starts HowtoIntentService
     * with the follow or unfollow action and shows a success message whose plural form follows the
     * number of ids. If the fragment has no activity, it returns without showing any message.
     */
    public void followEvent(boolean isFollow, View v) {
        String message = "";
        if (isOnline()) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getContext(), HowtoIntentService.class);
            intent.putExtra("extra.howto.ids", getIds());
            intent.putExtra("extra.howto.action", isFollow ? "action.follow" : "action.unfollow");
            PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);
            getActivity().startService(intent);

            message = isFollow ? getResources().getQuantityString(R.plurals.peoplbrain_howto_like_success, getIds().size()) : getResources().getQuantityString(R.plurals.peoplbrain_howto_unlike_success, getIds().size());

        } else {
            message = getString(R.string.no_connection_available);
        }

        displaySnackBarInnerBottomSheet(message);
    }

    /**
     * Builds one text from the URL map entry under title of each how-to that is found, with " \n"
     * after each entry. Ids not found in the active list are left out, and if none are found the
     * text is empty. The text is sent as a plain-text ACTION_SEND intent.
     */
    public void share() {
        String shareData = "";

        for (ActionHowtoItem item : getHowtoList()) {
            HowTo howTo = findHowTo(item.getId());
            if (howTo != null) {
                shareData += howTo.getUrl().get(title) + " \n";
            }
        }

        Intent intentShare = new Intent();
        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.putExtra(Intent.EXTRA_TEXT, shareData);
        intentShare.setType("text/plain");
        getContext().startActivity(intentShare);
    }
}
