/*
 * Turns a list of GlassParam rows into RecyclerView items, each with an icon and a title, and
 * reports a tapped row's action string to the ParameterEventInterface listener given at
 * construction. onCreateViewHolder inflates the item layout, and onBindViewHolder fills it and
 * sets the click handler.
 */
package com.elvovik.peoplbrain.libraries.glass.fragment.parameters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;

import java.util.ArrayList;

public class ParameterRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ParameterEventInterface listener;

    /**
     * Starts as an empty list so getItemCount works after the no-argument constructor; the other
     * constructor replaces it with the caller's list itself, not a copy.
     */
    protected ArrayList<GlassParam> items = new ArrayList<>();

    public ParameterRecyclerAdapter()
    {
    }

    public ParameterRecyclerAdapter(ArrayList<GlassParam> items, ParameterEventInterface listener)
    {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final GlassParam item = items.get(position);

        if(item == null)
        {
            return;
        }

        // Every holder created by onCreateViewHolder is an ItemViewHolder, so this check passes
        // for all rows of this adapter.
        if (holder instanceof ItemViewHolder)
        {
            // The handler is set again on every bind because holders are recycled across
            // positions; it captures this bind's item, so a tap reports the action of the row
            // currently shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemSelected(item.getAction());
                }
            });

            if(item.getName() != null)
            {
                ((ItemViewHolder) holder).title.setText(item.getName());
                // The label doubles as the row's content description for accessibility services.
                holder.itemView.setContentDescription(item.getName());
            }

            // An icon id of 0 means no icon. A recycled holder then has its previous image cleared.
            if(item.getIconId() != 0)
            {
                ((ItemViewHolder) holder).icon.setImageResource(item.getIconId());
            }
            else
            {
                ((ItemViewHolder) holder).icon.setImageDrawable(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picomto_libraries_glass_parameters_item, parent, false);
        return new ItemViewHolder(view);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView title;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
