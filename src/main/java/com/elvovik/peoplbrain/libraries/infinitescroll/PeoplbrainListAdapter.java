/*
 * Backs a RecyclerView with the result list of a PeoplbrainCollection, asking the
 * InfiniteScrollFragment to map each item's runtime class to a view type and each view type to a
 * view holder class that is built by reflection. Paging appends into the same collection and
 * reports the inserted range, while clear, remove and swipe-dismiss report removals. It also keeps
 * a selection of how-tos for a contextual action mode: toggleSelection or actionModeOn start the
 * mode, and the mode's callback ends it by resetting actionMode and clearing the selection.
 * Swipe-to-dismiss is attached only for notification lists.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.actions.howto.DeleteHowtoActivity;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.ActionModeBottomSheetFragment;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.ActionHowtoItem;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.ItemViewHolder;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.NotFoundItemViewHolder;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto.MyLocalHowtoNavigation;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.libraries.utils.ItemTouchHelperAdapter;
import com.elvovik.peoplbrain.libraries.utils.SimpleItemTouchHelperCallback;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Locale;

public class PeoplbrainListAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemClickListener, ItemTouchHelperAdapter {

    /**
     * Holds one snapshot per selected how-to: its id plus its favorite, editable, archivable and
     * deletable flags; toggleSelection adds an id only when it is absent.
     */
    private ArrayList<ActionHowtoItem> selectedItems;
    /**
     * Non-null while the contextual mode is open; only ActionModeCallback.onDestroyActionMode sets
     * it back to null.
     */
    private ActionMode actionMode;
    private boolean actionModeEnabled = true;
    /**
     * Receives the clicks that view holders report to this adapter; without it, clicks are
     * dropped.
     */
    private ItemClickListener clickListener;
    /**
     * Left null when the constructor gets null, and getItemCount, add, addItems and clear
     * dereference it directly, so a collection must come from the constructor or setOriginal
     * before the list is shown.
     */
    private PeoplbrainCollection<Object> items;
    private final InfiniteScrollFragment fragment;

    public PeoplbrainListAdapter(PeoplbrainCollection<Object> items, InfiniteScrollFragment fragment, boolean actionModeEnabled) {
        if (items != null) {
            this.items = items;
        }
        this.selectedItems = new ArrayList<>();
        this.actionModeEnabled = actionModeEnabled;
        this.actionMode = null;
        this.fragment = fragment;
    }

    /**
     * Closes the action mode if one is open; its callback then drops the selection.
     */
    public void actionModeOff() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Reopens the action mode with a saved selection, under the same rules as toggleSelection.
     * Without an action mode, the selection is left unchanged.
     */
    public void actionModeOn(Context context, ArrayList<Object> savedItems) {
        // A mode starts only when none is open, the adapter allows it and the current page allows
        // it; the context must be an Activity for the cast.
        if (actionMode == null && actionModeEnabled && isActionModeAllowed(context)) {
            actionMode = ((Activity) context).startActionMode(new ActionModeCallback(context));
        }
        if (actionMode != null) {
            // Replaces the selection rather than merging it, and skips any saved entry that is not
            // an ActionHowtoItem; two ActionHowtoItems and one String give a title ending in " 2".
            selectedItems.clear();
            for (Object item : savedItems) {
                if (item instanceof ActionHowtoItem) {
                    selectedItems.add((ActionHowtoItem) item);
                }
            }
            actionMode.setTitle(context.getResources().getString(R.string.peoplbrain_action_mode_selected) + " " + getSelectedCount());
            // Rebinds every row so each one can show its selection state.
            notifyDataSetChanged();
        }
    }

    public void add(Object item) {
        items.getResult().add(item);
    }

    public void addItems(PeoplbrainCollection<Object> items) {
        // The old size is where new rows begin: with 20 rows loaded and a page of 10, this reports
        // 10 rows inserted at 20; the total count and facet are replaced by those of the new page.
        int startPoint = this.items.getResult().size();
        this.items.getResult().addAll(items.getResult());
        this.items.setNbResults(items.getNbResults());
        this.items.setFacet(items.getFacet());
        notifyItemRangeInserted(startPoint, items.getResult().size());
    }

    public void clear() {
        // The size is read before the list is replaced so that the removal range covers every old
        // row.
        int startPoint = items.getResult().size();
        this.items.setNbResults(0L);
        this.items.setResult(new ArrayList<>());
        this.items.setFacet(null);
        notifyItemRangeRemoved(0, startPoint);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Linear scan of the selection by id; null entries are skipped.
     */
    public boolean contains(long id) {
        for (ActionHowtoItem f : selectedItems) {
            if (f != null && f.getId() == id) {
                return true;
            }
        }
        return false;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public int getItemCount() {
        return items.getResult().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Yields -1 when the list is empty or the item at the position is null; otherwise the
        // fragment chooses the type from the item's class.
        if(getItems() != null && getItems().getResult() != null && getItems().getResult().size() > 0){
            if(getItems().getResult().get(position) != null){
                return this.fragment.getViewType(getItems().getResult().get(position).getClass());
            }
        }
        return -1;
    }

    public PeoplbrainCollection<Object> getItems() {
        return items;
    }

    /**
     * Returns the same object as getItems.
     */
    public PeoplbrainCollection<Object> getOriginal() {
        return items;
    }

    /**
     * Only HowTo items can match, the first match wins, and -1 means no match or an empty list.
     */
    public int getPositionItem(long id) {
        if (getItems() != null && getItems().getResult() != null && !getItems().getResult().isEmpty()) {
            for (int i = 0; i < getItems().getResult().size(); i++) {
                Object item = getItems().getResult().get(i);
                if (item instanceof HowTo && id == ((HowTo) item).getId().longValue()){
                    return i;
                }
            }
        }
        return -1;
    }

    public ArrayList<ActionHowtoItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Ids come out in the order the items were selected.
     */
    public ArrayList<Long> getSelectedItemsId() {
        ArrayList<Long> selectedItemsId = new ArrayList<>();
        for (ActionHowtoItem howto : getSelectedItems()) {
            selectedItemsId.add(howto.getId());
        }
        return selectedItemsId;
    }

    /**
     * Reports the collection's nbResults as set by the last addItems or clear, not the number of
     * loaded rows.
     */
    public long getTotalItemCount() {
        return items.getNbResults();
    }

    public boolean isActionModeEnabled() {
        return actionModeEnabled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == DeleteHowtoActivity.EXTRA_ACTIVITY_REQUEST_DELETE_MULTI) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Runs only after a successful multi-delete; finishing the mode also fires
                // onDestroyActionMode, which clears the selection.
                if (actionMode != null) {
                    actionMode.finish();
                    clearSelections();
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Swipe handling is attached only when the fragment's default object type is Notification;
        // a new ItemTouchHelper is made on each attach.
        if (fragment.getDefaultObjectType().equals(Notification.class)) {
            SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(this, fragment.getContext());
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            viewHolder.updateView(items.getResult().get(position));
        }
    }

    @Override
    public void onClick(View v, int position, boolean longClick) {
        if (clickListener != null) {
            clickListener.onClick(v, position, longClick);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder class must expose a static getLayoutRes; it is invoked with a null receiver,
        // and on any failure the id stays 0, which is not a valid resource, so inflation throws
        // and the catch builds the placeholder.
        Class vhClass = fragment.getItemViewHolder(viewType);
        Integer layoutRes = 0;
        try {
            layoutRes = (Integer) vhClass.getMethod("getLayoutRes").invoke(null);
        }catch (Exception ignore){
            layoutRes = 0;
        }
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            // The holder class needs a public constructor taking (View, PeoplbrainListAdapter); a
            // missing one also leads to the placeholder.
            Constructor constructor = vhClass.getConstructor(View.class, PeoplbrainListAdapter.class);
            return (ItemViewHolder) constructor.newInstance(v, this);
        } catch (Exception e) {
            // Fall back to a placeholder row when the view holder cannot be built
            View v = LayoutInflater.from(parent.getContext()).inflate(NotFoundItemViewHolder.getLayoutRes(), parent, false);
            // The placeholder shows the exception message.
            return new NotFoundItemViewHolder(v, e.getMessage());
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // With an empty list nothing is removed, yet the fragment is still called with null and a
        // removal at the position is still reported.
        Object object = null;
        if (items != null && items.getResult() != null && !items.getResult().isEmpty()) {
            object = items.getResult().get(position);
            items.getResult().remove(position);
        }
        fragment.onItemDismiss(object);
        notifyItemRemoved(position);
    }

    /**
     * Removes every occurrence found by equals, reporting each index: copies at 2 and 5 report 2,
     * then 4, since the second copy has shifted down one.
     */
    public void remove(Object item) {
        int index = -1;
        do {
            index = items.getResult().indexOf(item);
            if (index > -1) {
                items.getResult().remove(item);
                notifyItemRemoved(index);
            }
        } while (index > -1);
    }

    /**
     * Replaces only a HowTo with the same id and sends no change notice, so a visible row keeps
     * its old content until it is rebound.
     */
    public void set(PeoplbrainObject item) {
        int index;
        index = getPositionItem(item.getId());
        if (index != -1) {
            items.getResult().set(index, item);
        }
    }

    public void setListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Swaps the collection without notifying the RecyclerView.
     */
    public void setOriginal(PeoplbrainCollection<Object> items) {
        this.items = items;
    }

    /**
     * Returns true only when this call added the item; a null how-to, a disallowed page, no action
     * mode or a removal all give false.
     */
    public boolean toggleSelection(Context context, HowTo howTo, int position) {
        if (howTo == null) {
            return false;
        }

        if (!isActionModeAllowed(context)) {
            return false;
        }

        boolean added = false;

        if (actionMode == null) {
            if(actionModeEnabled){
                actionMode = ((Activity) context).startActionMode(new ActionModeCallback(context));
            }
        }

        if(actionMode != null){

            if (contains(howTo.getId())) {
                if (findSelectedItem(howTo.getId()) != null) {
                    selectedItems.remove(findSelectedItem(howTo.getId()));
                }
            } else {
                added = true;
                // A null favorite counts as false, and deletability is checked for the current
                // user's id.
                selectedItems.add(new ActionHowtoItem(howTo.getId(), howTo.getFavorite() != null ? howTo.getFavorite() : false, howTo.getEditable(), howTo.isArchivable(), howTo.isDeletable(getUserId(context))));
            }
            notifyItemChanged(position);
            // The title shows the selection count after this toggle.
            actionMode.setTitle(context.getResources().getString(R.string.peoplbrain_action_mode_selected) + " " + getSelectedCount());
        }
        return added;
    }

    private ActionHowtoItem findSelectedItem(long id) {
        for (ActionHowtoItem f : selectedItems) {
            if (f != null && f.getId() == id) {
                return f;
            }
        }
        return null;
    }

    private int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Falls back to 0 when there is no session or no user.
     */
    private long getUserId(Context context){
        if(PeoplbrainUserSession.getInstance() != null && PeoplbrainUserSession.getInstance().getUser(context) != null){
            return PeoplbrainUserSession.getInstance().getUser(context).getId();
        }
        return 0;
    }

    /**
     * Blocks the mode only when the context is a MainActivity whose active page is a
     * MyLocalHowtoNavigation; every other context allows it.
     */
    private boolean isActionModeAllowed(Context context){
        if(context instanceof MainActivity){
            MainActivity activity = (MainActivity) context;
            if(activity.getNavigationManager().getActivePage() != null &&
                    activity.getNavigationManager().getActivePage() instanceof MyLocalHowtoNavigation){
                return false;
            }
        }
        return true;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        Context context;

        ActionModeCallback(Context context) {
            this.context = context;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Every branch returns false; only the "more" item opens the bottom sheet with the
            // selection and the device language, and only for the two host activity types.
            if (item.getItemId() == R.id.menu_action_more) {
                ActionModeBottomSheetFragment actionModeBottomSheetFragment = new ActionModeBottomSheetFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("args.list.howto", getSelectedItems());
                String language = Locale.getDefault().getLanguage();
                bundle.putString("args.lang", language);
                actionModeBottomSheetFragment.setArguments(bundle);
                if(context instanceof MainActivity){
                    actionModeBottomSheetFragment.show(((MainActivity) context).getSupportFragmentManager(), "ActionBottomSheetDialogFragment");
                }else if(context instanceof ManufacturingOrderHowtosActivity){
                    actionModeBottomSheetFragment.show(((ManufacturingOrderHowtosActivity) context).getSupportFragmentManager(), "ActionBottomSheetDialogFragment");
                }else{
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            // Sets the title when the mode opens, before any toggle has added the new item.
            mode.setTitle(context.getResources().getString(R.string.peoplbrain_action_mode_selected) + " " + getSelectedCount());
            for (int x = 0; x < menu.size(); x++) {
                Drawable drawable = menu.getItem(x).getIcon();
                if (drawable != null) {
                    // mutate keeps the white tint from changing the shared drawable used
                    // elsewhere; the themed getColor overload exists only from API 23.
                    drawable.mutate();
                    drawable.setColorFilter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getResources().getColor(R.color.white, null) : context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
            // Rebinds rows so they can show that selection mode is on.
            notifyDataSetChanged();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first so that the next toggleSelection starts a new mode.
            actionMode = null;
            clearSelections();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }
}
