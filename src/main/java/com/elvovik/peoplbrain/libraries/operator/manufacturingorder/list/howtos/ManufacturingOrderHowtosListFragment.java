package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos;

import android.content.Intent;

import com.elvovik.peoplbrain.libraries.operator.OperatorParentActivity;
import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtosListFragment;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.ManufacturingOrderCycleActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * Guides of one manufacturing order, the one held by its ManufacturingOrderHowtosActivity. A
 * tapped guide opens the order's cycles for that guide.
 */
public class ManufacturingOrderHowtosListFragment extends OperatorHowtosListFragment {

    /**
     * The screen listing the cycles of a guide; subclasses open their own variant.
     */
    protected Class getCycleActivityClass() {
        return ManufacturingOrderCycleActivity.class;
    }

    private ManufacturingOrder getManufacturingOrder() {
        if (getActivity() instanceof ManufacturingOrderHowtosActivity) {
            return ((ManufacturingOrderHowtosActivity) getActivity()).getManufacturingOrder();
        }
        return null;
    }

    @Override
    public HowToService.Find getSearchRequest() {
        HowToService.Find find = super.getSearchRequest();
        if (getManufacturingOrder() != null) {
            find.setManufacturingOrderId(getManufacturingOrder().getId());
        }
        return find;
    }

    @Override
    public void onClick(HowTo howTo) {
        Intent intent = new Intent(getActivity(), getCycleActivityClass());
        intent.putExtra(ManufacturingOrderCycleActivity.EXTRA_CYCLE_HOWTO, howTo);
        intent.putExtra(ManufacturingOrderHowtosActivity.MANUFACTURING_ORDER_OBJECT, getManufacturingOrder());
        intent.putExtra(OperatorParentActivity.EXTRA_OPERATOR_SERVER, parentActivity.getServer());
        if (parentActivity.getClient() != null) {
            intent.putExtra(OperatorParentActivity.EXTRA_OPERATOR_CLIENT, parentActivity.getClient().getPeoplbrainConfiguration());
        }
        startActivity(intent);
    }
}
