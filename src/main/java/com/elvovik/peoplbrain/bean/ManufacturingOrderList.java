/*
 * Names an ArrayList of ManufacturingOrder with no added behaviour.
 */
package com.elvovik.peoplbrain.bean;

import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.util.ArrayList;

public class ManufacturingOrderList extends ArrayList<ManufacturingOrder> {
}
