package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.orders;

/**
 * Initie la liste d'ordre de fabrication
 */
public class FabricationOrderListFragment  extends ManufacturingOrderListFragment{
}
