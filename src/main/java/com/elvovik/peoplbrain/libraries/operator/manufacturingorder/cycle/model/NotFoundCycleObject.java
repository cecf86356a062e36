package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model;

/**
 * Row telling that the order has no cycle for this guide; ManufacturingOrderCycleListRecyclerAdapter
 * shows it as view type 3.
 */
public class NotFoundCycleObject {
}
