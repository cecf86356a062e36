package com.elvovik.peoplbrain.libraries.user;

import android.app.Activity;
import android.os.Bundle;

/**
 * An extra activity to lead finishing all activities
 */
public class FinishActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAffinity();
    }
}
