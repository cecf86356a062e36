/*
 * Supplies the glasses version of the operator main screen: its menu and the fragments for shared
 * guides, fabrication orders and mission orders. Each fragment getter first asks findFragment for
 * a fragment of the class its matching class getter returns, and only builds a new instance when
 * that gives null, so an existing fragment is reused. refresh hands off to refreshList, and every
 * resume shows the operator menu commands through GlassesHelper.
 */
package com.elvovik.peoplbrain.libraries.operator.glass;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.howtos.GlassSharedHowtosListFragment;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.orders.GlassFabricationOrderListFragment;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.list.orders.GlassMissionOrderListFragment;

public class GlassOperatorMainActivity extends OperatorMainActivity {

    @Override
    protected int getMenuResId() {
        return R.menu.menu_operator_glass_main;
    }

    @Override
    protected Class getSharedGuidesListClass() {
        return GlassSharedHowtosListFragment.class;
    }

    @Override
    protected Fragment getSharedGuidesFragment() {
        // The class looked up here and the type built below must stay the same, or a fresh
        // fragment would be made on every call.
        Fragment fragment = findFragment(getSharedGuidesListClass());

        if(fragment == null) {
            fragment = new GlassSharedHowtosListFragment();
        }

        return fragment;
    }

    @Override
    protected Class getFabricationOrdersClass() {
        return GlassFabricationOrderListFragment.class;
    }

    @Override
    protected Fragment getFabricationOrdersFragment() {
        Fragment fragment = findFragment(getFabricationOrdersClass());

        if(fragment == null) {
            fragment = new GlassFabricationOrderListFragment();
        }

        return fragment;
    }

    @Override
    protected Class getMissionOrdersClass() {
        return GlassMissionOrderListFragment.class;
    }

    @Override
    protected Fragment getMissionOrdersFragment() {
        Fragment fragment = findFragment(getMissionOrdersClass());

        if(fragment == null) {
            fragment = new GlassMissionOrderListFragment();
        }

        return fragment;
    }

    @Override
    protected void refresh() {
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Placed after super.onResume, so the commands appear again each time the screen returns.
        GlassesHelper.showOperatorMenuCommands(this);
    }
}
