/*
 * Uses every default of ManufacturingOrderListFragment and overrides nothing.
 */
package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders;

public class MissionOrderListFragment extends ManufacturingOrderListFragment {
}
