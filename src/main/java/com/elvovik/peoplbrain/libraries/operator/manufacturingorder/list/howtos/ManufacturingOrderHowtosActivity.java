package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.OperatorManufacturingActivity;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

import java.util.Locale;

/**
 * Screen of one manufacturing order, opened from the order lists with the order under
 * MANUFACTURING_ORDER_OBJECT. It shows the order's guides; OperatorManufacturingActivity checks
 * that the order has not been revised meanwhile.
 */
public class ManufacturingOrderHowtosActivity extends OperatorManufacturingActivity {

    public static final String MANUFACTURING_ORDER_OBJECT = "MANUFACTURING_ORDER_OBJECT";

    /**
     * Tag of the guide list fragment in main_container.
     */
    private static final String HOWTOS_FRAGMENT_TAG = "howtos_fragments";

    private ManufacturingOrder manufacturingOrder = null;

    @Override
    public ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    @Override
    public void setManufacturingOrder(ManufacturingOrder manufacturingOrder) {
        this.manufacturingOrder = manufacturingOrder;
    }

    public ManufacturingOrderHowtosListFragment getListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HOWTOS_FRAGMENT_TAG);
        return fragment instanceof ManufacturingOrderHowtosListFragment ? (ManufacturingOrderHowtosListFragment) fragment : null;
    }

    /**
     * Puts the guide list in main_container, unless one is already there (after recreation).
     */
    protected void openParameters() {
        if (getListFragment() == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new ManufacturingOrderHowtosListFragment(), HOWTOS_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void refresh() {
        if (getListFragment() != null) {
            getListFragment().refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order must be known before super.onCreate, which fetches its current version.
        Bundle source = savedInstanceState != null ? savedInstanceState
                : (getIntent() != null ? getIntent().getExtras() : null);
        if (source != null && source.getSerializable(MANUFACTURING_ORDER_OBJECT) != null) {
            manufacturingOrder = (ManufacturingOrder) source.getSerializable(MANUFACTURING_ORDER_OBJECT);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picomto_manufacturing_order_howtos_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (manufacturingOrder != null && manufacturingOrder.getName() != null) {
                    String name = manufacturingOrder.getName().get(Locale.getDefault().getLanguage());
                    if (name == null && !manufacturingOrder.getName().isEmpty()) {
                        name = manufacturingOrder.getName().values().iterator().next();
                    }
                    getSupportActionBar().setTitle(name);
                }
            }
        }

        openParameters();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(MANUFACTURING_ORDER_OBJECT, manufacturingOrder);
        super.onSaveInstanceState(outState);
    }
}
