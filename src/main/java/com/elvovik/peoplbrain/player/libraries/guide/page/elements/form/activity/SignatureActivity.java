/*
 * Attaches the user's stored signature image to a form element. Tapping the button or the preview
 * loads the saved signature, preferring a cached local copy, and shows it. If the user has none, a
 * dialog offers to open the signature editor, and when the editor returns the saved signature is
 * loaded again. Only a local file is stored on previewForm, and confirming finishes with the
 * element.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass.GlassUserHandlerSignatureActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class SignatureActivity extends DatacaptureActivity {

    /**
     * Public request codes; only the user signature code is launched and checked here.
     */
    public static final int REQUEST_CODE_SIGNATURE_ACTIVITY = 353;
    public static final int REQUEST_CODE_USER_SIGNATURE_ACTIVITY = 6753;


    /**
     * Draws the given File or remote reference with caching turned off in memory and on disk, so a
     * signature replaced under the same path or address does not show a stale image. Only a File
     * is stored on the form; any other object is displayed but not attached.
     */
    private void showSignature(Object object) {
        ImageView preview = (ImageView) findViewById(R.id.image_uploaded);
        Glide.with(this).load(object)
            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
            .into(preview);
        preview.setVisibility(View.VISIBLE);
        if (object instanceof File) {
            getPreviewForm().setFile(
                    (File) object
            );
        }
    }

    /**
     * A saved signature is shown straight away. Otherwise the user is asked whether to create one,
     * and refusing just closes the dialog.
     */
    private void showSignatureOptions() {
        // loadSavedSignature runs twice here, once to test and once to show.
        if (loadSavedSignature() != null) {
            showSignature(loadSavedSignature());
        } else {
            new AlertDialog.Builder(this)
                    .setMessage(
                            getResources().getString(R.string.picomto_empty_signature))
                    .setPositiveButton(
                            getResources().getString(R.string.picomto_empty_signature_accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                            openSignatureEditor();
                        }})
                    .setNegativeButton(
                            getResources().getString(R.string.picomto_empty_signature_refuse),
                            null)
                    .show();
        }
    }

    /**
     * Returns the cached local file when it exists, otherwise the user's signature value itself.
     * It returns null when there is no session user, no signature, or the cache lookup throws.
     */
    private Object loadSavedSignature() {
        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
        User user = null;

        if (session != null) {
            user = session.getUser(this);
        }

        if (user != null && user.getSignature() != null) {
            File cached;
            try {
                cached = SyncOffline.getInstance().getCachedFile(
                        this,
                        user.getSignature()
                );
                return cached.exists() ? cached : user.getSignature();
            } catch(Exception e) {
                System.err.println("Cannot print Glide : " + e.getMessage());
            }
        } else {
            System.out.println("ERROR : Empty SIGNATURE");
        }
        return null;
    }

    /**
     * Opens the signature editor; its result comes back to onActivityResult under
     * REQUEST_CODE_USER_SIGNATURE_ACTIVITY.
     */
    private void openSignatureEditor() {
        Intent signatureIntent =
                new Intent(this, GlassUserHandlerSignatureActivity.class);
        startActivityForResult(signatureIntent, REQUEST_CODE_USER_SIGNATURE_ACTIVITY);
    }

    /**
     * Sizes the signature button by ratio and wires both the button and the preview to
     * showSignatureOptions. When a file is already attached, the button is hidden and the preview
     * is shown instead, and it stays clickable so the signature can be changed.
     */
    protected void setupViews() {
        PicomtoAppCompatButton button = findViewById(R.id.signature_image);
        ImageView preview = (ImageView) findViewById(R.id.image_uploaded);
        if (button != null) {
            // Font size follows ratio × percentage / 100 × 11.94 px; ratio 1.5 and a setting of
            // 100 give 17.91 px.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio *
                    ((float) getResources().getInteger(R.integer.peoplbrain_fontsize_select) / 100f)
                    * 11.94f);
            button.setPadding(
                    (int) (ratio * 12f),
                    (int) (ratio * 8f),
                    (int) (ratio * 12f),
                    (int) (ratio * 8f)
            );
            // The cast assumes a ConstraintLayout parent.
            ConstraintLayout.LayoutParams parms = (ConstraintLayout.LayoutParams) button.getLayoutParams();
            parms.height = (int) ((float) getResources().getInteger(R.integer.picomto_size_button_height) * ratio);
            button.updateSizeIcon((int)ratio,PicomtoAppCompatButton.LEFT_DRAWABLE);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSignatureOptions();
                }
            };
            button.setOnClickListener(clickListener);

            // Uses the same no-cache options as showSignature, so an updated file is redrawn.
            if (preview != null && previewForm != null && previewForm.getFile() != null) {
                button.setVisibility(View.GONE);
                preview.setVisibility(View.VISIBLE);
                Glide.with(this).load(previewForm.getFile())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .into(preview);
                preview.setOnClickListener(clickListener);
            }

        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.peoplbrain_player_datacapture_activity_signature;
    }

    @Override
    public int getViewStubLayout() {
        return R.layout.peoplbrain_player_datacapture_form_signature;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SignatureActivity.REQUEST_CODE_USER_SIGNATURE_ACTIVITY) {
            showSignature(loadSavedSignature());
        }
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
    }
}
