/*
 * Binds one ManufacturingOrder to a row. The constructor looks up the five text views once, and
 * updateView picks a display language, fills the views and re-enables clicks, which the base class
 * forwards to the adapter.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder;

import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.BaseManufacturingOrderItemViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListRecyclerAdapter;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ItemManufacturingOrderViewHolder extends BaseManufacturingOrderItemViewHolder {

    protected final TextView idView;
    protected final TextView titleView;
    protected final TextView quantityView;
    protected final TextView publishedAtView;
    protected final TextView revisionView;

    public ItemManufacturingOrderViewHolder(
            View view, ManufacturingOrderListRecyclerAdapter adapter
    ) {
        super(view, adapter);
        idView = (TextView) view.findViewById(R.id.manufacturing_order_item_id);
        titleView = (TextView) view.findViewById(R.id.manufacturing_order_item_title);
        quantityView = (TextView) view.findViewById(R.id.manufacturing_order_item_quantity);
        publishedAtView = (TextView) view.findViewById(R.id.manufacturing_order_item_published_at);
        revisionView = (TextView) view.findViewById(R.id.manufacturing_order_item_revision);
    }

    public static int getLayoutRes() {
        return R.layout.picomto_manufacturing_order_item;
    }

    @Override
    public void updateView(Object model, ManufacturingOrderListFragment fragment) {
        // Any other model type leaves the row as it was.
        if (model instanceof ManufacturingOrder) {
            ManufacturingOrder order = (ManufacturingOrder) model;
            String locale = Locale.getDefault().getLanguage();
            // Langue par defaut si la langue courante n'est pas disponible
            if (order.getLangs() != null && order.getLangs().size() > 0) {
                if (order.getLangs().contains(locale)) {
                } else {
                    locale = (String) order.getLangs().get(0);
                }
            }
            String type = "";
            // Type 1 gets the fabrication short label, and every other value gets the mission
            // short label.
            if(order.getType() == 1)
                type = itemView.getResources().getString(R.string.picomto_fabrication_orders_short);
            else
                type = itemView.getResources().getString(R.string.picomto_mission_orders_short);

            // The format string receives the order id and that label, in that order.
            idView.setText(itemView.getResources().getString(R.string.picomto_order_id_formated, order.getId(), type));
            titleView.setText(order.getName().get(locale));
            quantityView.setText(order.getQuantity().toString());
            // The date pattern comes from a string resource and formats the creation time of the
            // validated data.
            publishedAtView.setText(new SimpleDateFormat(itemView.getResources().getString(R.string.picomto_time_formated)).format(order.getValidated().getCreatedAt()));
            revisionView.setText(order.getRevision());
            // Set again on each bind so the row keeps forwarding taps to the adapter.
            itemView.setOnClickListener(this);
        }
    }
}
