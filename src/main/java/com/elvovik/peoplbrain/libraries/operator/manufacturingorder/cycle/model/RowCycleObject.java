package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.model;

/**
 * Row for a cycle not started yet. When a new cycle may be run it is clickable and starts one;
 * otherwise it shows as waiting.
 */
public class RowCycleObject {

    private boolean canRunNewCycle;

    public RowCycleObject(boolean canRunNewCycle) {
        this.canRunNewCycle = canRunNewCycle;
    }

    public boolean isCanRunNewCycle() {
        return canRunNewCycle;
    }
}
