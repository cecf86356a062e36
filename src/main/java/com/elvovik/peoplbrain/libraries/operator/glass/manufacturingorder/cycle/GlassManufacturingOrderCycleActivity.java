/*
 * Glasses version of the manufacturing order cycle screen: it uses the glasses menu, gives
 * NewGlassCycleActivity as the new-cycle class, and shows the basic scroll help.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.cycle;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.ManufacturingOrderCycleActivity;

public class GlassManufacturingOrderCycleActivity extends ManufacturingOrderCycleActivity implements ListScrollerListener {

    @Override
    protected int getMenuResId() {
        return R.menu.menu_operator_glass;
    }

    @Override
    protected Class getNewCycleClass() {
        return NewGlassCycleActivity.class;
    }

    @Override
    protected void refresh() {
        // On this screen, refresh re-registers the manufacturing receiver, which asks for the
        // cycles again.
        registerManufacturingReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown after super.onResume, so the help comes back each time the screen returns to the
        // foreground.
        GlassesHelper.showBasicScrollHelp(this);
    }
}
