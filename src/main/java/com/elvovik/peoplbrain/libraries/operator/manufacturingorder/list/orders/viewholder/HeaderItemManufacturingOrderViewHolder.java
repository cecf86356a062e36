/*
 * Holder for the header row at position 0 of a non-empty list. It supplies the header layout to
 * the adapter's reflective lookup and binds no order data.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.viewholder;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.BaseManufacturingOrderItemViewHolder;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders.ManufacturingOrderListRecyclerAdapter;

public class HeaderItemManufacturingOrderViewHolder  extends BaseManufacturingOrderItemViewHolder {

    public HeaderItemManufacturingOrderViewHolder(
            View view, ManufacturingOrderListRecyclerAdapter adapter
    ) {
        super(view, adapter);

    }

    /**
     * Called through reflection by the adapter's onCreateViewHolder.
     */
    public static int getLayoutRes() {
        return R.layout.picomto_manufacturing_order_item_header;
    }

    @Override
    public void updateView(Object model, ManufacturingOrderListFragment fragment) {
        // Clears the listener set in the base constructor, so the header is not clickable, and
        // sets a fixed content description.
        itemView.setOnClickListener(null);
        itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
    }

}
