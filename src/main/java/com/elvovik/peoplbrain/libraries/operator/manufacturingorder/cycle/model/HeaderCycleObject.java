package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model;

/**
 * Header row of the cycle list; ManufacturingOrderCycleListRecyclerAdapter shows it as view type
 * 1, the column titles above the cycles.
 */
public class HeaderCycleObject {
}
