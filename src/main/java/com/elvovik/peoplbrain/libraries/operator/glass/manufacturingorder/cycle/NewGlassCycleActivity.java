/*
 * Keeps the whole new-cycle flow of the parent and changes only the player class, which
 * getPlayerClass gives as GlassOperatorPlayerActivity.
 */
package com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.cycle;

import com.elvovik.peoplbrain.libraries.glass.GlassOperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.NewCycleActivity;

public class NewGlassCycleActivity extends NewCycleActivity {

    @Override
    protected Class getPlayerClass() {
        return GlassOperatorPlayerActivity.class;
    }

}
