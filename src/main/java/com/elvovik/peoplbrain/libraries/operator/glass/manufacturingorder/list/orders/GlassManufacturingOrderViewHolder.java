/*
 * Binds one manufacturing order into a glass list row. It picks a display language, builds the id
 * label with a short type tag, and fills the title, quantity, creation time and revision into
 * views held by the parent holder. Objects that are not a ManufacturingOrder leave the row
 * untouched. The row's clicks go to this holder.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.orders;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListRecyclerAdapter;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder.ItemManufacturingOrderViewHolder;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GlassManufacturingOrderViewHolder extends ItemManufacturingOrderViewHolder {
    /**
     * Looked up from the glass item layout, but updateView never writes to it.
     */
    protected final TextView positionText;

    public GlassManufacturingOrderViewHolder(View itemView, ManufacturingOrderListRecyclerAdapter adapter) {
        super(itemView, adapter);
        positionText = (TextView) itemView.findViewById(R.id.manufacturing_order_item_position);
    }

    public static int getLayoutRes() {
        return R.layout.picomto_glass_manufacturing_order_item;
    }

    @Override
    public void updateView(Object object, ManufacturingOrderListFragment viewListener) {
        if (object instanceof ManufacturingOrder) {
            ManufacturingOrder manufacturingOrder = (ManufacturingOrder) object;
            String lang = Locale.getDefault().getLanguage();
            // Falls back to the order's first language when the device language is missing from a
            // non-empty list. For example, a device set to fr with langs [en, de] gives en, while
            // a null or empty list keeps fr.
            if (!(manufacturingOrder.getLangs() != null && manufacturingOrder.getLangs().size() > 0 && manufacturingOrder.getLangs().contains(lang)) && manufacturingOrder.getLangs() != null && manufacturingOrder.getLangs().size() > 0) {
                lang = (String) manufacturingOrder.getLangs().get(0);
            }

            String type;
            // Type 1 gets the short fabrication label; every other value gets the short mission
            // label.
            if (manufacturingOrder.getType() == 1) {
                type = itemView.getResources().getString(R.string.picomto_fabrication_orders_short);
            } else {
                type = itemView.getResources().getString(R.string.picomto_mission_orders_short);
            }

            // order id
            idView.setText(itemView.getResources().getString(R.string.picomto_order_id_formated, manufacturingOrder.getId(), type));

            // name
            String name = manufacturingOrder.getName().get(lang);
            titleView.setText(name);

            // quantity
            Long quantity = manufacturingOrder.getQuantity();
            quantityView.setText(quantity.toString());

            // date and hour
            Date missionDate = manufacturingOrder.getValidated().getCreatedAt();
            // The pattern comes from a string resource, and the formatter uses the default locale.
            // The date shown is the creation time of the order's validation.
            SimpleDateFormat sdf = new SimpleDateFormat(itemView.getResources().getString(R.string.picomto_glass_time_formated));
            publishedAtView.setText(sdf.format(missionDate));

            // version
            String version = manufacturingOrder.getRevision();
            revisionView.setText(version);

            // Set on each bind, so a recycled row always clicks through to this holder.
            itemView.setOnClickListener(this);

        }
    }
}
