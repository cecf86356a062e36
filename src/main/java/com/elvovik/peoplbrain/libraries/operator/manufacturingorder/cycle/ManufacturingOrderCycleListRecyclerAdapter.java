/*
 * Feeds a RecyclerView with a mixed list of cycle entries: placeholder, header and not-found
 * marker objects, row objects for cycle slots that have no cycle yet, and WorkflowCycle records
 * from the model. getItemViewType maps each item's runtime class to a type code,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder fills only the cycle
 * row holder, choosing colours, text and a click listener from the item's status or flags. Clicks
 * go back to the owning ManufacturingOrderCycleActivity through OnItemClick. The owner appends
 * items through the add methods, and backupItems gets each of the same additions and clears as
 * items.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model.EmptyCycleObject;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model.HeaderCycleObject;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model.NotFoundCycleObject;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model.RowCycleObject;
import com.elvovik.peoplbrain.model.WorkflowCycle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ManufacturingOrderCycleListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items of any class can be stored here, because only their runtime class decides the view
     * type; a class matching none of the checks falls back to type 2, the cycle row layout.
     */
    protected ArrayList<Object> items = new ArrayList<>();

    /**
     * Every add and clear method below changes this list together with items, in the same order.
     */
    private ArrayList<Object> backupItems = new ArrayList<>();

    /**
     * Receives click callbacks and supplies status labels; OnItemClick checks it for null before
     * calling it.
     */
    ManufacturingOrderCycleActivity activity;

    public ManufacturingOrderCycleListRecyclerAdapter(ManufacturingOrderCycleActivity activity) {
        this.activity = activity;
    }

    /**
     * Appends a placeholder without notifying the adapter itself; the entry appears on screen
     * after the next notifying call.
     */
    public void addEmpty() {
        items.add(new EmptyCycleObject());
        backupItems.add(new EmptyCycleObject());
    }

    /**
     * Appends the page to the end of both lists, then redraws the whole list; an empty page still
     * triggers the redraw.
     */
    public void addItems(ArrayList<Object> itemsPage) {
        this.items.addAll(itemsPage);
        backupItems.addAll(itemsPage);
        this.notifyDataSetChanged();
    }

    /**
     * Inserts the not-found marker at index 0, which shifts every existing item down one position;
     * like addEmpty, this method sends no notification itself.
     */
    public void addNotFoundObject() {
        items.add(0, new NotFoundCycleObject());
        backupItems.add(0, new NotFoundCycleObject());
    }

    public void clear() {
        this.items.clear();
        this.backupItems.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so a single not-found view can be shown;
        // getItemViewType returns 3 for that case.
        if (items == null || items.size() == 0) {
            return 1;
        } else if (items.size() == 1) {
            getItemViewType(0);
        }
        return items.size();
    }

    /**
     * Type codes match onCreateViewHolder: 0 is placeholder, 1 is header, 2 is cycle row, 3 is not
     * found. A WorkflowCycle passes none of the instanceof checks and reaches the final return, so
     * it also gets type 2 and a WorkflowCycleViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        // Handles the single position reported by getItemCount for an empty list, before items.get
        // could go out of range.
        if (items == null || items.size() == 0) {
            return 3;
        } else if (items.get(position) instanceof EmptyCycleObject) {
            return 0;
        } else if (items.get(position) instanceof HeaderCycleObject) {
            return 1;
        } else if (items.get(position) instanceof RowCycleObject) {
            return 2;
        } else if (items.get(position) instanceof NotFoundCycleObject) {
            return 3;
        }
        return 2;
    }

    /**
     * Only WorkflowCycleViewHolder is bound; placeholder, header and not-found layouts are shown
     * exactly as inflated. Holders are recycled, so each branch sets visibility, backgrounds,
     * click listener and content description again instead of relying on a fresh view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof WorkflowCycleViewHolder) {
            if (items.get(position) instanceof WorkflowCycle) {
                WorkflowCycle object = (WorkflowCycle) items.get(position);
                Log.e("WorkflowCycleViewHolder", "WorkflowCycleViewHolder");
                WorkflowCycleViewHolder view = (WorkflowCycleViewHolder) holder;
                // A WorkflowCycle shows the in-progress sub-layout and hides the empty one; the
                // RowCycleObject branch below does the reverse.
                view.inProgressLayout.setVisibility(View.VISIBLE);
                view.emptyLayout.setVisibility(View.GONE);
                // Restores the background captured in the holder's constructor, since a completed
                // cycle bound to this holder earlier may have cleared it.
                view.inProgressLayout.setBackground(view.inProgressBackground);

                view.cycleText.setText(view.itemView.getResources().getString(
                        R.string.picomto_cycle_number, object.getCycle()));
                // The activity turns the lowercased status value into the label text; the label is
                // only set when a status exists.
                if (object.getSessionStatus() != null) {
                    view.statusText.setText(
                            activity.getStatus(object.getSessionStatus().toLowerCase()));
                }
                // The date pattern comes from a string resource; a new formatter is built on each
                // bind and applied to the cycle's start time.
                view.startedAtText.setText(new SimpleDateFormat(
                        view.itemView.getResources().getString(
                                R.string.picomto_time_formated)).format(object.getStartedAt()));
                // By default the row is clickable, reports this cycle and has no description; the
                // completed branch below replaces both the listener and the description.
                view.itemView.setOnClickListener(new OnItemClick(object));
                view.itemView.setContentDescription(null);
                // With no status only the generic binding above applies and no band colour is
                // chosen.
                if (object.getSessionStatus() == null) {
                    return;
                } else if (object.getSessionStatus().equals(
                        WorkflowCycle.WorkflowCycleSessionStatus.COMPLETED.getValue())) {
                    // A completed cycle loses the in-progress background and its click listener,
                    // gets the green band, and is described with the no-overlay voice option
                    // string.
                    view.inProgressLayout.setBackground(null);
                    view.itemView.setOnClickListener(null);
                    // linha verde..
                    view.backgroundLayout.setBackgroundColor(
                            holder.itemView.getResources().getColor(R.color.cycle_green));
                    view.itemView.setContentDescription(
                            view.itemView.getResources().getString(
                                    R.string.picomto_voice_command_option_no_overlay));
                } else {
                    // Any of these four statuses gets the orange band; a status outside COMPLETED
                    // and these four sets no colour in this method.
                    if (object.getSessionStatus().equals(
                            WorkflowCycle.WorkflowCycleSessionStatus.STOPPED.getValue()) ||
                            object.getSessionStatus().equals(
                                    WorkflowCycle.WorkflowCycleSessionStatus.CREATED.getValue()) ||
                            object.getSessionStatus().equals(
                                    WorkflowCycle.WorkflowCycleSessionStatus.PAUSED.getValue()) ||
                            object.getSessionStatus().equals(
                                    WorkflowCycle.WorkflowCycleSessionStatus.STARTED.getValue())) {
                        //linha laranja..
                        view.backgroundLayout.setBackgroundColor(
                                holder.itemView.getResources().getColor(R.color.cycle_orange));
                    }
                }

            } else if (items.get(position) instanceof RowCycleObject) {
                // A row object stands for a cycle slot without a WorkflowCycle; the adapter
                // position is the number formatted into the title, so an item at position 3 is
                // shown with 3.
                RowCycleObject object = (RowCycleObject) items.get(position);
                new WorkflowCycle().setCycle(position);
                WorkflowCycleViewHolder view = (WorkflowCycleViewHolder) holder;

                view.inProgressLayout.setVisibility(View.GONE);
                view.emptyLayout.setVisibility(View.VISIBLE);
                view.emptyLayout.setBackground(view.emptyBackground);
                // A slot that can start gets a white band and is clickable with a null cycle,
                // which reaches the activity's onClick as its cycle argument; its description
                // repeats the title text so it can be read out.
                if (object.isCanRunNewCycle()) {
                    view.titleText.setText(holder.itemView.getResources().getString(
                            R.string.picomto_cycle_run_new_cycle, position));
                    // linha branca..
                    view.backgroundLayout.setBackgroundColor(
                            holder.itemView.getResources().getColor(R.color.cycle_white));
                    view.itemView.setOnClickListener(new OnItemClick(null));
                    view.itemView.setContentDescription(
                            holder.itemView.getResources()
                                    .getString(R.string.picomto_cycle_run_new_cycle, position));
                } else {
                    // A slot that must wait gets the red band, loses the empty background and the
                    // click listener, and uses the no-overlay description.
                    view.titleText.setText(holder.itemView.getResources().getString(
                            R.string.picomto_cycle_waiting, position));
                    // linha vermelha..
                    view.backgroundLayout.setBackgroundColor(
                            holder.itemView.getResources().getColor(R.color.cycle_red));

                    view.emptyLayout.setBackground(null);
                    view.itemView.setOnClickListener(null);
                    view.itemView.setContentDescription(
                            view.itemView.getResources().getString(
                                    R.string.picomto_voice_command_option_no_overlay));
                }
            }
        }
    }

    /**
     * Each type code picks one layout; a code outside 0 to 3 would leave the holder null, but
     * getItemViewType only returns those four codes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.picomto_manufacturing_order_cycle_item_empty, parent, false);
            viewHolder = new EmptyViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.picomto_manufacturing_order_cycle_item_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.picomto_manufacturing_order_cycle_item, parent, false);
            viewHolder = new WorkflowCycleViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.picomto_manufacturing_order_cycle_item_not_found, parent, false);
            viewHolder = new NotFoundViewHolder(view);
        }
        return viewHolder;
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    private class NotFoundViewHolder extends RecyclerView.ViewHolder {
        NotFoundViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holds the views of the cycle row layout, which carries both an in-progress and an empty
     * sub-layout that onBindViewHolder switches between.
     */
    private class WorkflowCycleViewHolder extends RecyclerView.ViewHolder {
        private final ConstraintLayout inProgressLayout;

        private final Drawable inProgressBackground;

        private final LinearLayout backgroundLayout;

        private final TextView itemIdText;

        private final TextView statusText;

        private final TextView startedAtText;

        private final TextView cycleText;

        private final TextView titleText;

        private final ConstraintLayout emptyLayout;

        private final Drawable emptyBackground;

        WorkflowCycleViewHolder(View view) {
            super(view);
            this.inProgressLayout = view.findViewById(
                    R.id.manufacturing_order_cycle_layout_in_progress);
            this.backgroundLayout = view.findViewById(
                    R.id.manufacturing_order_cycle_layout_background);
            this.itemIdText = view.findViewById(R.id.manufacturing_order_cycle_item_id);
            this.cycleText = view.findViewById(R.id.manufacturing_order_cycle_item_cycle);
            this.statusText = view.findViewById(R.id.manufacturing_order_cycle_item_status);
            this.startedAtText = view.findViewById(
                    R.id.manufacturing_order_cycle_item_started_at);
            this.emptyLayout = view.findViewById(R.id.manufacturing_order_cycle_layout_empty);
            // The original drawables are read right after inflation, before any bind can clear
            // them, so onBindViewHolder can put them back when the holder is reused.
            this.inProgressBackground = inProgressLayout.getBackground();
            this.emptyBackground = emptyLayout.getBackground();
            this.titleText = view.findViewById(R.id.manufacturing_order_cycle_item_title);
        }
    }

    /**
     * Hands the clicked view and the stored cycle to the activity's onClick; the cycle is null for
     * a slot that can run a new cycle, and a new empty WorkflowCycle when the no-argument
     * constructor is used.
     */
    public class OnItemClick implements View.OnClickListener {
        WorkflowCycle workflowCycle;

        public OnItemClick() {
            workflowCycle = new WorkflowCycle();
        }

        public OnItemClick(WorkflowCycle workflowCycle) {
            this.workflowCycle = workflowCycle;
        }

        @Override
        public void onClick(View view) {
            if (activity != null) {
                activity.onClick(view, workflowCycle);
            }
        }
    }
}
