/*
 * Header row holder for the glass order list. It keeps the parent header binding and only supplies
 * the glass header layout. GlassManufacturingOrderListFragment selects it through
 * getHeaderViewHolderClass.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.orders;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListRecyclerAdapter;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder.HeaderItemManufacturingOrderViewHolder;

public class GlassHeaderItemManufacturingOrderViewHolder extends HeaderItemManufacturingOrderViewHolder {
    public GlassHeaderItemManufacturingOrderViewHolder(View itemView, ManufacturingOrderListRecyclerAdapter adapter) {
        super(itemView, adapter);
    }

    public static int getLayoutRes() {
        return R.layout.picomto_glass_manufacturing_order_item_header;
    }
}
