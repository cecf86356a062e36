/*
 * Shows a QR code image for a remote room, chosen by device language from a map of language codes
 * to image sources that Glide loads. The map and the room type come from intent extras on a fresh
 * start and from the saved bundle after recreation. The type only chooses between the private and
 * public toolbar titles.
 */
package com.elvovik.peoplbrain.remote;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.elvovik.peoplbrain.libraries.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Locale;

public class RemoteQRCodeActivity extends AppCompatActivity {

    /**
     * The value is a HashMap from a language code, compared with Locale.getLanguage, to an image
     * source that Glide can load.
     */
    public static final String EXTRA_QRCODES = "extra.remote.qrcode.activity.qrcodes";
    public static final String EXTRA_TYPE = "extra.remote.qrcode.activity.type";
    public static final String TYPE_PUBLIC = "public";
    public static final String TYPE_PRIVATE = "private";

    public static final String SAVE_INSTANCE_EXTRA_QRCODES = "save_instance.remote.qrcode.activity.qrcodes";
    public static final String SAVE_INSTANCE_EXTRA_TYPE = "save_instance.remote.qrcode.activity.type";


    private HashMap<String, String> qrCodes = null;
    private String type = null;

    private void setupToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
        }

        if(getSupportActionBar()!=null){
            // Any type other than private, including none, gets the public-room title.
            if(type!=null && type.equals(TYPE_PRIVATE)){
                getSupportActionBar().setTitle(getString(R.string.picomto_remote_qrcode_room_private));
            }else{
                getSupportActionBar().setTitle(getString(R.string.picomto_remote_qrcode_room_public));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }


    private void showQrCode(String qrCodeForLang){
        AppCompatImageView imgQrCode = (AppCompatImageView) findViewById(R.id.imageview_generated_qrcode);
        if(imgQrCode!=null && qrCodeForLang!=null){
            imgQrCode.setVisibility(View.VISIBLE);
            // Disk caching is turned off, so the image is loaded again rather than served from the
            // disk cache.
            Glide.with(imgQrCode.getContext())
                    .load(qrCodeForLang)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(imgQrCode);
        }
    }

    private String getCurrentLanguage(){
        return Locale.getDefault().getLanguage();
    }



    /**
     * Prefers a non-empty entry for the device language, then a non-empty English entry, then the
     * first entry the map's iteration yields, which may itself be empty. For example, device
     * language "de" with {de: "", en: A} gives A. The map must hold at least one entry, because
     * next() is called without a check.
     */
    private String pickQrCodeForLanguage(){
        String result;

        if(qrCodes.containsKey(getCurrentLanguage()) && !qrCodes.get(getCurrentLanguage()).isEmpty()){
            result = qrCodes.get(getCurrentLanguage());
        }else if(qrCodes.containsKey(Locale.ENGLISH.getLanguage()) && !qrCodes.get(Locale.ENGLISH.getLanguage()).isEmpty()){
            result = qrCodes.get(Locale.ENGLISH.getLanguage());
        }else{
            // if we don't find en or current language, pick the first we find
            result = qrCodes.entrySet().iterator().next().getValue();
        }

        return result;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picomto_remote_qrcode_activity);

        // A fresh start reads the extras from the intent, and a recreation reads its own saved
        // keys, so the intent is not read again.
        if(savedInstanceState == null){
            if(getIntent()!=null && getIntent().getExtras()!=null){
                if(getIntent().hasExtra(EXTRA_QRCODES)){
                    qrCodes = (HashMap<String, String>) getIntent().getExtras().getSerializable(EXTRA_QRCODES);
                }
                if(getIntent().hasExtra(EXTRA_TYPE)){
                    type = getIntent().getExtras().getString(EXTRA_TYPE);
                }
            }
        }else{
            if(savedInstanceState.containsKey(SAVE_INSTANCE_EXTRA_QRCODES)){
                qrCodes = (HashMap<String, String>) savedInstanceState.getSerializable(SAVE_INSTANCE_EXTRA_QRCODES);
            }
            if(savedInstanceState.containsKey(SAVE_INSTANCE_EXTRA_TYPE)){
                type = savedInstanceState.getString(SAVE_INSTANCE_EXTRA_TYPE);
            }
        }

        setupToolbar();

        // With no map, nothing is loaded and the image view keeps its layout state.
        if(qrCodes!=null){
            String qrCodeForLanguage = pickQrCodeForLanguage();
            showQrCode(qrCodeForLanguage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The Up arrow closes the screen, and the call to super still runs.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is saved only when set, which is why onCreate checks each key before reading
        // it.
        if(qrCodes!=null){
            outState.putSerializable(SAVE_INSTANCE_EXTRA_QRCODES, qrCodes);
        }
        if(type!=null){
            outState.putString(SAVE_INSTANCE_EXTRA_TYPE, type);
        }
    }

}
