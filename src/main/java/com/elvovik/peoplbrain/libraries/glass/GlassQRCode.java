/*
 * Full-screen barcode scanner on the ZXing embedded view: a CaptureManager bound to the layout's
 * CompoundBarcodeView reads its settings from the launch intent and saved state and starts
 * decoding, and the activity forwards its lifecycle calls to it.
 */
package com.elvovik.peoplbrain.libraries.glass;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.libraries.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class GlassQRCode extends AppCompatActivity
{
    private CompoundBarcodeView barcodeView;
    private CaptureManager captureManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picomto_libraries_glass_qrcode);

        this.barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);

        if (barcodeView != null)
        {
            // A CaptureManager is created only when the layout provides the scanner view.
            this.captureManager = new CaptureManager(this, barcodeView);
            this.captureManager.initializeFromIntent(getIntent(), savedInstanceState);
            this.captureManager.decode();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Keys go to the barcode view first; only keys it does not handle reach the default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The up/home button closes the scanner.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The capture manager is told of pause, resume, destroy and state saving so that camera
        // and decoding follow the activity lifecycle.
        this.captureManager.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        this.captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        this.captureManager.onSaveInstanceState(outState);
    }
}
