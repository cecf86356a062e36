package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model;

/**
 * Placeholder row of the cycle list; ManufacturingOrderCycleListRecyclerAdapter shows it as view
 * type 0, the empty layout.
 */
public class EmptyCycleObject {
}
