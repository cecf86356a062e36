/*
 * Loads the training version of a how-to. Its service call asks HowtoIntentService to get the
 * current how-to by id with the training-version flag set, then marks the inherited taskRunned
 * field as started.
 */
package com.elvovik.peoplbrain.libraries.howto.view;

import android.content.Intent;

import com.elvovik.peoplbrain.editor.libraries.howto.HowtoIntentService;
import com.elvovik.peoplbrain.editor.libraries.howto.LoadLastEditableRevisionHowto;

public class LoadTrainingHowto extends LoadLastEditableRevisionHowto {

    public static final int REQUEST_CODE_TRAINING = 871;

    @Override
    public void callService() {
        Intent intent = new Intent(LoadTrainingHowto.this, HowtoIntentService.class);
        intent.putExtra("extra.howto.action", "action.get");
        intent.putExtra("extra.howto.id", getCurrentHowto().getId());
        intent.putExtra("extra.howto.training.version", true);
        startService(intent);

        taskRunned = true;
    }
}
