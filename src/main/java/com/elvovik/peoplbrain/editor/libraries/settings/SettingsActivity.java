package com.elvovik.peoplbrain.editor.libraries.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

/**
 * Settings screen on top of AppCompatPreferenceActivity. The action bar shows an up arrow that
 * closes the screen. Subclasses put their preference fragment into the content view.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Base of the preference fragments the settings screens add. Subclasses add their own
     * preferences from a resource in onCreate.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
