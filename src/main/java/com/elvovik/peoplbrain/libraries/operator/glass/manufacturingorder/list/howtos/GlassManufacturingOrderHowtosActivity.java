/*
 * Glasses version of the manufacturing order howtos screen: openParameters puts a new glasses
 * howto list fragment into main_container, refresh forwards to the list fragment, and each resume
 * shows the default scroll help.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.howtos;

import androidx.fragment.app.FragmentTransaction;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosActivity;

public class GlassManufacturingOrderHowtosActivity extends ManufacturingOrderHowtosActivity {

    @Override
    protected int getMenuResId() {
        return R.menu.menu_operator_glass;
    }

    @Override
    protected void openParameters() {
        GlassManufacturingOrderHowtosListFragment fragment = new GlassManufacturingOrderHowtosListFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever main_container held, so calling openParameters again leaves a
        // single list fragment under the tag "howtos_fragments".
        fragmentTransaction.replace(R.id.main_container, fragment, "howtos_fragments");
        fragmentTransaction.commit();
    }

    @Override
    protected void refresh() {
        // With no list fragment there is nothing to reload, so refresh does nothing.
        if (getListFragment() != null) {
            getListFragment().refreshList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        GlassesHelper.showScrollHelpDefault(this);
    }

}
