/*
 * Adds nothing: it keeps every behaviour of GlassManufacturingOrderListFragment unchanged.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.orders;

public class GlassFabricationOrderListFragment extends GlassManufacturingOrderListFragment {
}
