/*
 * Placeholder row for an empty how-to list. It only supplies the empty-item layout, which
 * OperatorHowtosListFragment maps to the empty view type.
 */
package com.elvovik.peoplbrain.libraries.operator.howto;

import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainListAdapter;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.ItemViewHolder;

public class OperatorHowtoItemEmptyViewHolder extends ItemViewHolder {

    public OperatorHowtoItemEmptyViewHolder(View itemView, PeoplbrainListAdapter adapter) {
        super(itemView, adapter);
    }

    public static int getLayoutRes() {
        return R.layout.picomto_manufacturing_order_howto_item_empty;
    }

    /**
     * Nothing to bind: the layout itself is the whole content.
     */
    @Override
    public void updateView(Object object) {

    }
}
