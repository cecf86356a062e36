/*
 * Editable form element for a signature: a button that opens a signing screen, an image of a saved
 * signature, and a login button for users who are not signed in. bindView lets the parent bind the
 * element, then bindSignatureButton scales the button and uses the user session to decide what to
 * show. For a logged-in user with a positive id, the button (outside simulation mode) and any
 * shown image open the Signature activity. The image comes from the form's file, or else from the
 * previous answer's path. For any other user the login button is shown, and its clicks go to every
 * registered player event listener as a login event.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.SignatureActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.signature.Signature;
import com.bumptech.glide.Glide;

import java.util.List;

public class SignatureViewHolder extends EditableViewholder {

    public SignatureViewHolder(View view) {
        super(view);
    }

    protected void bindSignatureButton() {
        final PicomtoAppCompatButton signatureButton = (PicomtoAppCompatButton) itemView.findViewById(R.id.signature_image);
        Button connectionButton = (Button) itemView.findViewById(R.id.upload_connection_button);
        ImageView uploadedImage = (ImageView) itemView.findViewById(R.id.image_uploaded);

        if (signatureButton != null) {
            Resources resources = itemView.getResources();
            // Uses the select-font resource as a percentage of 11.94, scaled by ratio: a resource
            // of 100 at ratio 1.5 gives 17.91 px.
            float sizeSelect = (resources.getInteger(R.integer.peoplbrain_fontsize_select) / (float)100) * getRatio() * (11.94f);
            signatureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeSelect);

            signatureButton.setPadding((int)(12f * getRatio()), (int)(8f * getRatio()), (int)(12f * getRatio()), (int)(8f * getRatio()));

            // The cast expects a ConstraintLayout parent; the height is the button-height resource
            // times ratio, truncated.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) signatureButton.getLayoutParams();
            float height = resources.getInteger(R.integer.picomto_size_button_height) * getRatio();
            layoutParams.height = (int)height;

            // Ratio is truncated to int for the icon, which sits on the left side.
            signatureButton.updateSizeIcon((int)getRatio(), PicomtoAppCompatButton.LEFT_DRAWABLE);
        }

        // A single listener is shared by the button and the image, so both open the same signing
        // screen.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignatureActivity();
            }
        };

        // Signing requires a logged-in user; otherwise offer the login button
        if (getPeoplbrainPlayerView().getUserSession() != null &&
                getPeoplbrainPlayerView().getUserSession().getUser(itemView.getContext()) != null &&
                getPeoplbrainPlayerView().getUserSession().getUser(itemView.getContext()).getId() != null &&
                getPeoplbrainPlayerView().getUserSession().getUser(itemView.getContext()).getId() > 0) {
            // In simulation mode the button gets no click handler, but the image listener below is
            // still set.
            if (signatureButton != null && !getPeoplbrainPlayerView().isOptionSimulation()) {

                signatureButton.setOnClickListener(listener);
            }

            if (uploadedImage != null) {
                // With a null form the image is left as the layout defines it.
                if (getPreviewForm() != null) {
                    // A file on the form comes before the previous answer's path; either one
                    // clears the error state and shows the image.
                    if (getPreviewForm().getFile() != null) {
                        manageRequireState(false);
                        showSignatureImage(getPreviewForm().getFile());
                        uploadedImage.setOnClickListener(listener);
                    } else if (getPreviewForm().getPreviousAnswer() != null && getPreviewForm().getPreviousAnswer().getPath() != null) {
                        manageRequireState(false);
                        showSignatureImage(getPreviewForm().getPreviousAnswer().getPath());
                        uploadedImage.setOnClickListener(listener);
                    } else {
                        // With no signature the image is cleared and hidden, so no earlier picture
                        // remains.
                        uploadedImage.setImageDrawable(null);
                        uploadedImage.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            if (connectionButton != null) {
                connectionButton.setVisibility(View.VISIBLE);
                connectionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every listener receives onLoginEvent; a null list only logs to standard
                        // error.
                        List<PeoplbrainPlayerEventListener> listeners = getPeoplbrainPlayerView().getEventListener();
                        if (listeners != null) {
                            for (PeoplbrainPlayerEventListener listener : listeners) {
                                listener.onLoginEvent();
                            }
                        } else {
                            System.err.println("SignatureViewHolder - Click, but listener undefined");
                        }
                    }
                });
            }
        }
    }

    /**
     * Also enables or disables the signature button and the image, so neither one opens the
     * signing screen while disabled.
     */
    @Override
    protected void setItemEnabledState(boolean enabled) {
        super.setItemEnabledState(enabled);

        PicomtoAppCompatButton button = (PicomtoAppCompatButton) itemView.findViewById(R.id.signature_image);
        ImageView uploadedImage = (ImageView) itemView.findViewById(R.id.image_uploaded);
        if (button != null) {
            button.setEnabled(enabled);
        }

        if (uploadedImage != null) {
            uploadedImage.setEnabled(enabled);
        }
    }

    /**
     * Takes Object so that both the form's file and the previous answer's path can be passed;
     * Glide works out the source type. Needs image_uploaded in the layout.
     */
    protected void showSignatureImage(Object path) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_uploaded);

        Glide.with(itemView.getContext())
                .load(path)
                .into(imageView);

        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String currentLanguage, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, currentLanguage, page);
        bindSignatureButton();
    }

    @Override
    public Class getClassActivity() {
        return SignatureActivity.class;
    }

    /**
     * Puts the page element in a bundle under fixed keys and starts the activity for a result with
     * request code 121, so the host's result handling must use the same keys and code. The context
     * must be an Activity for the cast below.
     */
    protected void startSignatureActivity() {
        Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), Signature.class);

        Bundle extra = new Bundle();
        extra.putSerializable("peoplbrain.signature.page.element", getPageElement());
        intent.putExtra("peoplbrain.signature.extra.bundle", extra);

        ((Activity)getPeoplbrainPlayerView().getContext()).startActivityForResult(intent, 121);
    }
}
