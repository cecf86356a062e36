/*
 * Shows a barcode scanning screen by wiring the CompoundBarcodeView from its layout into a ZXing
 * CaptureManager, which takes its scan settings from the launching intent and starts decoding as
 * soon as the activity is created. Each lifecycle callback (pause, resume, destroy, save state)
 * calls the superclass first and then the manager, so the camera follows the activity. Key presses
 * go to the barcode view first, and the home item closes the screen.
 */
package com.elvovik.peoplbrain.libraries.qrcode;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.libraries.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class ScannerActivity extends AppCompatActivity {
    private CompoundBarcodeView barcodeView;
    private CaptureManager captureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_libraries_qrcode_scanner);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);

        captureManager = new CaptureManager(this, barcodeView);
        // Settings from the intent and any saved state are applied before decode() starts
        // scanning.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only keys the barcode view does not consume reach the default activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }
}
