package com.elvovik.peoplbrain.player.libraries.guide.page.elements.signature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.player.R;
import com.elvovik.picker.PickerActivity;
import com.elvovik.picker.model.MediaItem;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user sign a form's signature field. The signature is saved as a PNG and handed back as
 * a MediaItem under "peoplbrain.signature.file", with the bundle the field sent (it holds the page
 * element) under "peoplbrain.signature.result.bundle".
 */
public class Signature extends AppCompatActivity {

    public static final String EXTRA_BUNDLE = "peoplbrain.signature.extra.bundle";
    public static final String RESULT_FILE = "peoplbrain.signature.file";
    public static final String RESULT_BUNDLE = "peoplbrain.signature.result.bundle";

    protected SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.picomto_glass_param_signature);
        setContentView(createContentView());
    }

    /**
     * The signing surface above a row of clear, cancel and validate buttons
     */
    protected LinearLayout createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        signatureView = new SignatureView(this);
        root.addView(signatureView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button clearButton = addButton(buttons, R.string.picomto_voice_command_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });

        Button cancelButton = addButton(buttons, R.string.picomto_voice_command_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button validateButton = addButton(buttons, R.string.picomto_voice_command_validate);
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onValidate();
            }
        });

        return root;
    }

    private Button addButton(LinearLayout parent, int text) {
        Button button = new Button(this);
        button.setText(text);
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * Saves the signature to a new file of the cache directory, so that a new signature never
     * shows an older image cached under the same name
     */
    protected File saveSignature() throws IOException {
        File file = new File(new File(getCacheDir(), "signature"), "signature_" + System.currentTimeMillis() + ".png");
        signatureView.save(file);
        return file;
    }

    /**
     * An empty signature is refused with a message and the screen stays open
     */
    protected void onValidate() {
        if (signatureView.isEmpty()) {
            Toast.makeText(this, R.string.picomto_empty_signature, Toast.LENGTH_LONG).show();
            return;
        }

        File file;
        try {
            file = saveSignature();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        MediaItem mediaItem = new MediaItem();
        mediaItem.setPath(file.getAbsolutePath());
        mediaItem.setTitle(file.getName());
        mediaItem.setType(PickerActivity.MEDIA_TYPE_IMAGE);

        Intent result = new Intent();
        result.putExtra(RESULT_FILE, mediaItem);
        if (getIntent() != null && getIntent().getBundleExtra(EXTRA_BUNDLE) != null) {
            result.putExtra(RESULT_BUNDLE, getIntent().getBundleExtra(EXTRA_BUNDLE));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
