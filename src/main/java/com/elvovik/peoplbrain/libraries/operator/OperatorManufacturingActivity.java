/*
 * Keeps an operator screen's manufacturing order in step with the server copy. On creation it
 * registers a local broadcast receiver for three manufacturing actions. When the subclass already
 * holds an order, it also asks ManufacturingOrderIntentService to fetch that order by id. A GET
 * broadcast carrying a result collection is checked against the held order's revision id. A match
 * replaces the order through the subclass setter; a mismatch or null result sends the user back to
 * OperatorMainActivity flagged as a new manufacturing. The receiver is unregistered in onDestroy.
 */
package com.elvovik.peoplbrain.libraries.operator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.operator.service.ManufacturingOrderIntentService;
import com.elvovik.peoplbrain.model.ManufacturingOrder;

public abstract class OperatorManufacturingActivity extends OperatorParentActivity {

    // BUNDLE
    public static final String EXTRA_NEW_MANUFACTURING = "extra_new_manufacturing";

    // BROADCAST RECEIVER
    private OperatorParentBroadcastReceiver receiver;

    // ABSTRACT
    public abstract ManufacturingOrder getManufacturingOrder();
    /**
     * Receives the fetched order only when its revision id equals the held one;
     * getManufacturingOrder is also queried from onCreate, right after the parent has restored
     * client and server.
     */
    public abstract void setManufacturingOrder(ManufacturingOrder manufacturingOrder);

    /**
     * Appelée à la réception de ACTION.MANUFACTURING.LAUNCHED
     *
     */
    private void openParameters() {
        // doNothing
    }

    /**
     * Récupération de la commande
     */
    @SuppressWarnings("unchecked")
    private void handleManufacturingIntent(Intent data) {
        if (data != null) {
            if (data.hasExtra("manufacturing.service.extra.object")) {
                // The instanceof check covers only the collection type; its element type is
                // assumed, hence the unchecked cast.
                if (data.getSerializableExtra("manufacturing.service.extra.object") instanceof PeoplbrainCollection) {
                    PeoplbrainCollection<ManufacturingOrder> resultCollection = (PeoplbrainCollection<ManufacturingOrder>) data.getSerializableExtra("manufacturing.service.extra.object");
                    if (resultCollection != null) {
                        // Only the first result is used; a zero count or an empty list leaves the
                        // held order and the screen as they are.
                        if (resultCollection.getNbResults() > 0 && !resultCollection.getResult().isEmpty()) {
                            ManufacturingOrder fetchedManufacturingOrder = resultCollection.getResult().get(0);
                            // A null first result counts as a change. For example, a held revision
                            // id r1 against a fetched r2 reopens the main activity and finishes
                            // this one, while r1 against r1 just stores the fresh copy. The held
                            // order is read here, so it must be set.
                            if(fetchedManufacturingOrder == null || !fetchedManufacturingOrder.getRevisionId().equals(getManufacturingOrder().getRevisionId())) {
                                Intent mainActivity = new Intent(this, OperatorMainActivity.class);
                                mainActivity.putExtra(EXTRA_NEW_MANUFACTURING, true);
                                // With CLEAR_TOP and SINGLE_TOP, an OperatorMainActivity already
                                // in the task receives this intent in onNewIntent instead of being
                                // recreated.
                                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(mainActivity);
                                finish();
                            } else {
                                setManufacturingOrder(fetchedManufacturingOrder);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Une erreur est survenue lors de la récupération de la commande
     */
    private void onManufacturingError() {
        // doNothing
    }

    private void registerManufacturingReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            // All three actions go to the one receiver, which dispatches on the action string.
            filter.addAction("ACTION.MANUFACTURING.LAUNCHED");
            filter.addAction("ACTION.MANUFACTURING.GET");
            filter.addAction("ACTION.MANUFACTURING.ERROR");
            // Local broadcasts are delivered only within this app's process.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    private void unregisterManufacturingReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    protected void fetchManufacturingOrder(ManufacturingOrder manufacturingOrder) {
        Intent manufacturingIntent = new Intent(this, ManufacturingOrderIntentService.class);
        // The service learns what to do from this action extra and gets only the order id, not the
        // order itself.
        manufacturingIntent.putExtra("extra.manufacturing.action", "action.get");
        manufacturingIntent.putExtra("extra.manufacturing.id", manufacturingOrder.getId());
        startService(manufacturingIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver =  new OperatorParentBroadcastReceiver();
        // Registered before the fetch is started, so a reply broadcast on ACTION.MANUFACTURING.GET
        // has a listener.
        registerManufacturingReceiver();

        // No fetch is started when the subclass has no order yet.
        if (getManufacturingOrder() != null) {
            // On récupère la version à jour de la commande
            fetchManufacturingOrder(getManufacturingOrder());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterManufacturingReceiver();
        }
    }


    public class OperatorParentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null) {
                if(intent.getAction().equals("ACTION.MANUFACTURING.LAUNCHED")) {
                    // Resolves to this class's private no-op openParameters, not the parent's
                    // private method of the same name, because private methods are not inherited.
                    openParameters();

                } else if(intent.getAction().equals("ACTION.MANUFACTURING.GET")) {
                    handleManufacturingIntent(intent);

                } else if(intent.getAction().equals("ACTION.MANUFACTURING.ERROR")) {
                    onManufacturingError();

                }
            }
        }
    }
}
