/*
 * Backs the order RecyclerView with a mixed list of placeholders and ManufacturingOrder objects.
 * getItemViewType maps each entry to a code: 1 for an order, 2 for empty, 3 for the header.
 * onCreateViewHolder asks the fragment for the holder class of that code and builds it by
 * reflection, and onBindViewHolder hands the entry to the holder's updateView. Taps come back from
 * the holders through recyclerViewItemClicked, which opens the fragment's detail activity for
 * order rows only.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Adapter pour une liste recyclable RecyclerView
 * Affiche les elements en fonction de leur viewholder
 */
public class ManufacturingOrderListRecyclerAdapter extends RecyclerView.Adapter<BaseManufacturingOrderItemViewHolder>
        implements RecyclerViewClickListener {

    ManufacturingOrderListFragment fragment;
    public ManufacturingOrderListRecyclerAdapter(ManufacturingOrderListFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Entries in display order; the header placeholder, when present, is at index 0.
     */
    protected ArrayList<Object> items = new ArrayList<>();
    /**
     * Kept in step with items by every add and clear method.
     */
    private ArrayList<Object> itemsMirror = new ArrayList<>();

    //non  custom viewHhoder utilise quand un autre ViewHolder ne generera pas son XML
    private class FallbackViewHolder extends BaseManufacturingOrderItemViewHolder {
        public FallbackViewHolder(View view, ManufacturingOrderListRecyclerAdapter adapter){
            super(view, adapter);
        }

        @Override
        public void updateView(Object model, ManufacturingOrderListFragment fragment) {
            itemView.setOnClickListener(null);
            itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
        }
    }
    //Classe placeholder pour mettre le header en tete de liste
    private class HeaderPlaceholder {
    }
    private class EmptyPlaceholder {
    }

    /**
     * Does not call notifyDataSetChanged; the fragment calls it before setAdapter, so the first
     * layout already sees the placeholder.
     */
    public void addEmpty(){
        items.add(new EmptyPlaceholder());
        itemsMirror.add(new EmptyPlaceholder());
    }
    public void addHeader(){
        // Inserts at index 0 without notifying; a later addItems call notifies for both.
        items.add(0,new HeaderPlaceholder());
        itemsMirror.add(0,new HeaderPlaceholder());
    }
    public void addItems(PeoplbrainCollection<ManufacturingOrder> elements){
        if(elements != null && elements.getResult() != null) {
            // Raw cast: the collection's result is treated as the list of orders.
            addItems((ArrayList) elements.getResult());
        }
    }
    public void addItems(ArrayList<ManufacturingOrder> elements) {
        items.addAll(elements);
        itemsMirror.addAll(elements);
        notifyDataSetChanged();
    }
    //Retire tout les elements de la liste et notifie la ListView
    public void clear(){
        items.clear();
        itemsMirror.clear();
        notifyDataSetChanged();
    }

    //Cree le viewholder selon le type de vue
    @NonNull
    @Override
    public BaseManufacturingOrderItemViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType
    ) {
        Class holderClass = null;

        // 1 is an order row, 3 the header and 2 the empty row, matching getItemViewType; any other
        // code leaves holderClass null and uses the fallback.
        if (viewType == 1) {
            holderClass = fragment.getItemViewHolderClass();

        }else if(viewType == 3){
            holderClass = fragment.getHeaderViewHolderClass();

        }else if(viewType == 2) {
            holderClass = fragment.getEmptyViewHolderClass();

        }
        BaseManufacturingOrderItemViewHolder viewHolder;
        if (holderClass != null) {
            Integer layoutResId = 0;
            try {
                Method method =holderClass.getMethod("getLayoutRes");
                // getLayoutRes is static, so invoke takes a null receiver; if it is missing or
                // fails, layoutResId stays 0.
                layoutResId = (Integer) method.invoke(null);
            } catch (Exception e) {
                // Unable to invoke method 'getLayoutRes. We fallback on 0
            }
            // Any failure here, whether in inflating the layout or in finding or calling the
            // (View, adapter) constructor, drops to the fallback holder on the empty-row layout.
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
                Constructor constructor = holderClass.getConstructor(View.class, ManufacturingOrderListRecyclerAdapter.class);
                viewHolder = (BaseManufacturingOrderItemViewHolder) constructor.newInstance(view, this);
            } catch (Exception e) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.picomto_manufacturing_order_item_empty, parent, false);
                viewHolder = new FallbackViewHolder(view, this);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.picomto_manufacturing_order_item_empty, parent, false);
            viewHolder = new FallbackViewHolder(view, this);
        }
        return viewHolder;
    }
    //Determine le viewholder en fonction de son type d'objet
    @Override
    public int getItemViewType(int position)
    {
        int result;
        //vérifie le header
        if(items != null && items.size() != 0) {
            if(items.get(position) instanceof EmptyPlaceholder){
                result = 2;
            }
            else if (items.get(position) instanceof HeaderPlaceholder) {
                result = 3;
            }
            else {
                result = 1;
            }
        }else{
            result = 2;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseManufacturingOrderItemViewHolder holder, final int position) {
        holder.updateView(items.get(position), fragment);
    }

    @Override
    public int getItemCount() {
        // With no entries, one row is still reported, and getItemViewType gives it type 2. A
        // single entry that is not the empty placeholder reports one extra row: a list holding
        // only the header gives 2.
        if(items == null || items.size()==0){
            return 1;
        }else if(items.size() == 1 && this.getItemViewType(0) != 2){
            return items.size() + 1;
        }
        return items.size();
    }

    //Methode pour detecter les clicks

    @Override
    public void recyclerViewItemClicked(View view, int position, boolean more) {
        // Only order entries react; header and empty rows fall through without action. The order
        // and the host's server and client configuration travel as extras, and the activity is
        // started from the fragment with request code 1 so the result returns to it.
        if(items.get(position) instanceof ManufacturingOrder){
            Intent manufacturingOrderActivity = new Intent(fragment.mainActivity,
                    fragment.getHowtosActivityClass());
            ManufacturingOrder order = (ManufacturingOrder) items.get(position);
            manufacturingOrderActivity.putExtra("MANUFACTURING_ORDER_OBJECT",
                    order);
            manufacturingOrderActivity.putExtra("peoplbrain.operator.parent.activity.extra.server",
                    fragment.getMainActivity().getServer());
            manufacturingOrderActivity.putExtra("peoplbrain.operator.parent.activity.extra.client",
                    fragment.getMainActivity().getClient().getPeoplbrainConfiguration());
            fragment.startActivityForResult(manufacturingOrderActivity,1);
        }
    }
}
