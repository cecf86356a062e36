/*
 * Signature form item for glass that uses the signed-in user's stored signature instead of a
 * freshly drawn one. startSignatureActivity looks up that signature, taking a cached file when one
 * exists and otherwise the user's own value. It shows the signature, and when it is a file it
 * stores it on the form and opens the glass signature activity with the page element and page
 * index. When there is no stored signature, it asks the user and, on accept, opens the same
 * activity with the user-signature request code. isAnswered depends only on the form holding a
 * file.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.SignatureViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.SignatureActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass.GlassUserHandlerSignatureActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.bumptech.glide.Glide;

import java.io.File;

public class SignatureGlassViewHolder extends SignatureViewHolder {

    public SignatureGlassViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Opens the glass signature activity with no extras. Its result comes back to the host
     * activity under REQUEST_CODE_USER_SIGNATURE_ACTIVITY.
     */
    private void launchSignatureActivity() {
        Intent i = new Intent(itemView.getContext(), GlassUserHandlerSignatureActivity.class);
        ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(i,
                SignatureActivity.REQUEST_CODE_USER_SIGNATURE_ACTIVITY);
    }

    /**
     * Returns the cached File when it exists on disk, or the user's signature value otherwise.
     * Returns null when there is no session, no user or no signature, and also when the lookup
     * throws. For example, a null cache result makes exists() throw, so the method returns null
     * instead of the raw value.
     */
    private Object getSignatureSource() {
        PeoplbrainUserSession session = PeoplbrainUserSession.getInstance();
        User user = null;
        if (session != null) {
            user = session.getUser(itemView.getContext());
        }
        if (user != null && user.getSignature() != null) {
            Object source = null;
            try {
                source = SyncOffline.getInstance().getCachedFile(itemView.getContext(), user.getSignature());
                if (!((File) source).exists()) {
                    source = user.getSignature();
                }
            } catch (Exception e) {
                System.err.println("Cannot print Glide : " + e.getMessage());
                source = null;
            }
            return source;
        } else {
            System.out.println("ERROR : Empty SIGNATURE");
        }
        return null;
    }

    @Override
    protected void bindSignatureButton() {
        super.bindSignatureButton();
        PicomtoAppCompatButton button = (PicomtoAppCompatButton) itemView.findViewById(R.id.signature_image);

        if (button != null) {
            button.setText(itemView.getResources().getString(R.string.picomto_voice_command_sign));
        }
    }

    @Override
    protected void showSignatureImage(Object source) {
        ImageView imageUploaded = (ImageView) itemView.findViewById(R.id.image_uploaded);
        Glide.with(itemView.getContext()).load(source).into(imageUploaded);
        imageUploaded.setVisibility(View.VISIBLE);
        if (source instanceof File) {
            getPreviewForm().updateFile((File) source);
        }
    }


    @Override
    public boolean isAnswered() {
        return getPreviewForm() != null && getPreviewForm().getFile() != null;
    }


    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }

    @Override
    protected void startSignatureActivity() {
        if (getSignatureSource() != null) {
            showSignatureImage(getSignatureSource());
            if (getSignatureSource() instanceof File) {
                Intent i = new Intent(itemView.getContext(), GlassUserHandlerSignatureActivity.class);
                i.putExtra("peoplbrain.player.datacapture.activity.extra.page.element", getPageElement());
                i.putExtra("peoplbrain.player.datacapture.activity.extra.page.position", getPeoplbrainPlayerView()
                        .getPeoplbrainViewPager()
                        .getCurrentPageIndex());
                ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(i, 1215);
            }
        } else {
            // Accepting opens the signature activity through launchSignatureActivity; refusing
            // just closes the dialog.
            new android.app.AlertDialog.Builder(itemView.getContext())
                    .setMessage(itemView.getResources().getString(R.string.picomto_empty_signature))
                    .setPositiveButton(itemView.getResources().getString(R.string.picomto_empty_signature_accept),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    launchSignatureActivity();
                                }
                            })
                    .setNegativeButton(itemView.getResources().getString(R.string.picomto_empty_signature_refuse), null)
                    .show();
        }
    }
}
