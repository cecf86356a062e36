/*
 * Holder for the row shown when there are no orders. It names the empty-row layout for the
 * adapter's reflective lookup and binds no data.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.BaseManufacturingOrderItemViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListRecyclerAdapter;

public class EmptyItemManufacturingOrderViewHolder extends BaseManufacturingOrderItemViewHolder {

    public EmptyItemManufacturingOrderViewHolder(
            View view, ManufacturingOrderListRecyclerAdapter adapter
    ) {
        super(view, adapter);
    }

    /**
     * The adapter finds this through reflection and never calls it directly.
     */
    public static int getLayoutRes() {
        return R.layout.picomto_manufacturing_order_item_empty;
    }

    @Override
    public void updateView(Object model, ManufacturingOrderListFragment fragment) {
        // Removes the click listener the base constructor installed, so tapping this row never
        // reaches the adapter; the content description comes from a fixed string resource.
        itemView.setOnClickListener(null);
        itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
    }

}
