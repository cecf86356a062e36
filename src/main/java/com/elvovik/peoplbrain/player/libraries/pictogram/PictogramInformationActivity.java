/*
 * Shows the long description of one pictogram in the current language. The pictogram item views
 * open it and pass the pictogram's metadata and a language code as intent extras. onCreate takes
 * both values from the intent on a first start and from the saved bundle after recreation.
 * onSaveInstanceState writes them back under the same keys, so the two methods must stay in step.
 * The toolbar's up arrow and the quit button both close the screen.
 */
package com.elvovik.peoplbrain.player.libraries.pictogram;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elvovik.peoplbrain.model.specific.PictogramMetadata;
import com.elvovik.peoplbrain.player.R;

public class PictogramInformationActivity extends AppCompatActivity {

    /**
     * These keys are shared by the intent extras that the item views set and by the saved-state
     * bundle, so renaming one breaks both the launch path and state restoration.
     */
    public static String EXTRA_PICTOGRAM_METADATA = "EXTRA_PICTOGRAM_METADATA";
    public static String EXTRA_CURRENT_LANG = "EXTRA_CURRENT_LANG";

    private String currentLang;
    private PictogramMetadata pictogramMetadata;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_pictogram_information_activity);

        // A null bundle means a fresh launch, so the values come from the intent; otherwise they
        // come from what onSaveInstanceState stored, which keeps them across recreation such as
        // rotation.
        if (savedInstanceState == null) {

            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().hasExtra(EXTRA_PICTOGRAM_METADATA)) {
                pictogramMetadata = (PictogramMetadata)getIntent().getSerializableExtra(EXTRA_PICTOGRAM_METADATA);
            }

            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().hasExtra(EXTRA_CURRENT_LANG)) {
                currentLang = getIntent().getStringExtra(EXTRA_CURRENT_LANG);
            }
        } else {

            if (savedInstanceState.containsKey(EXTRA_PICTOGRAM_METADATA)) {
                pictogramMetadata = (PictogramMetadata)savedInstanceState.getSerializable(EXTRA_PICTOGRAM_METADATA);
            }

            if (savedInstanceState.containsKey(EXTRA_CURRENT_LANG)) {
                currentLang = savedInstanceState.getString(EXTRA_CURRENT_LANG);
            }
        }

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // The title is set but hidden by setDisplayShowTitleEnabled(false), so the bar shows only
        // the up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.long_description_action));
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setTitle(getString(R.string.long_description_action));
        }


        TextView textView = (TextView) findViewById(R.id.picto_information);
        // The description map is keyed by language code. If it has no entry for currentLang, or
        // any value on the way is null, the text view keeps whatever the layout defines.
        if (textView != null && pictogramMetadata != null) {

            if (pictogramMetadata.getValues() != null && pictogramMetadata.getValues().getDescription() != null
                    && pictogramMetadata.getValues().getDescription().containsKey(currentLang)) {

                textView.setText(pictogramMetadata.getValues().getDescription().get(currentLang));
            }
        }

        Button quitButton = (Button) findViewById(R.id.button_quit);
        if (quitButton != null) {
            quitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view) {
                   finish();
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {

            // The up arrow finishes the activity, returning to the screen that started it, and
            // super is still called afterwards.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState (Bundle outState) {

        // Both values are stored under the same keys that onCreate reads back when
        // savedInstanceState is non-null.
        outState.putSerializable(EXTRA_PICTOGRAM_METADATA, pictogramMetadata);
        outState.putSerializable(EXTRA_CURRENT_LANG, currentLang);

        super.onSaveInstanceState(outState);
    }

}
