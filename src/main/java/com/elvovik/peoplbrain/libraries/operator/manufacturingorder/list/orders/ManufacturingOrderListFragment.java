/*
 * Shows a list of manufacturing orders passed in through the fragment arguments. onAttach keeps
 * the host activity, onCreate reads the serialized order list, and onCreateView builds the adapter
 * with either a header followed by the orders or a single empty placeholder. The adapter calls
 * back into the protected class getters to choose the layout, the holder classes and the activity
 * opened on a tap, so subclasses change the list by overriding them.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder.EmptyItemManufacturingOrderViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder.HeaderItemManufacturingOrderViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder.ItemManufacturingOrderViewHolder;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.util.ArrayList;

/**
 * Fragment qui affiche les ordres de fabrication
 * Peut etre de Manufacturing Order ou de Mission et est utilise par les classes heriter.
 * Il instancie l'adapter pour faire roule le RecyclerView
 */
public class ManufacturingOrderListFragment extends Fragment {

    static public final String MANUFACTURING_ORDER_LIST_TYPE = "manufacturing.order.type";
    /**
     * Key under which onCreate expects a serialized ArrayList of ManufacturingOrder; when it is
     * missing, orders stays null and the empty row is shown.
     */
    static public final String MANUFACTURING_ORDER_LIST_ELEMENTS = "manufacturing.order.elements";

    /**
     * Set in onAttach; the adapter reads it to start the detail activity and to fetch the server
     * and client settings.
     */
    protected OperatorMainActivity mainActivity;

    protected RecyclerView recyclerView;
    protected ManufacturingOrderListRecyclerAdapter adapter;

    /**
     *utiliser pour pass une instance au RecyclerViewer, requis pour tout reutilise dans l'adapter
     */
    protected ArrayList<ManufacturingOrder> orders = null;



    protected int getLayoutResId(){ return R.layout.picomto_manufacturing_order_layout; }
    /**
     * The adapter builds the class returned here through reflection, so it needs a public static
     * getLayoutRes() and a public (View, ManufacturingOrderListRecyclerAdapter) constructor;
     * otherwise the adapter uses its fallback empty row.
     */
    protected Class getItemViewHolderClass(){ return ItemManufacturingOrderViewHolder.class; };
    protected Class getHeaderViewHolderClass(){
        return  HeaderItemManufacturingOrderViewHolder.class;
    }

    protected Class getEmptyViewHolderClass(){
        return  EmptyItemManufacturingOrderViewHolder.class;
    }

    protected Class getHowtosActivityClass(){
        return ManufacturingOrderHowtosActivity.class;
    }

    public OperatorMainActivity getMainActivity(){
        return mainActivity;
    }

    public ManufacturingOrderListFragment () {

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be an OperatorMainActivity, or this cast throws ClassCastException.
        this.mainActivity = (OperatorMainActivity)context;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            if(getArguments().containsKey(MANUFACTURING_ORDER_LIST_ELEMENTS)){
                // getSerializable returns the stored list; with no arguments or no key, orders
                // stays null.
                this.orders = (ArrayList<ManufacturingOrder>) getArguments().getSerializable(MANUFACTURING_ORDER_LIST_ELEMENTS);
            }

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutResId(), container, false);
        if(view != null) {
            recyclerView = view.findViewById(R.id.listView);
            adapter = new ManufacturingOrderListRecyclerAdapter(this);
            // The header is added before the orders so it sits at position 0; a null or empty list
            // gives one empty placeholder row instead.
            if(this.orders != null && this.orders.size() > 0) {
                adapter.addHeader();
                adapter.addItems(this.orders);
            }else{
                adapter.addEmpty();
            }
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        return view;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        // Replaces the layout manager set in onCreateView with a new LinearLayoutManager, whose
        // default orientation is also vertical.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
    }


}
