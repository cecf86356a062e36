/*
 * Labels a picker tile with the Google string and the shared default logo, then tints that logo
 * with the editor icon colour. Everything is done once in the constructor.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.google;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.MediaObjectViewHolder;

public class GoogleObjectViewHolder extends MediaObjectViewHolder {

    public GoogleObjectViewHolder(final View itemView) {
        super(itemView);

        getTextView().setText(itemView.getContext().getString(R.string.peoplbrain_editor_picker_media_google));
        getLogoView().setImageResource(R.drawable.ic_picker_media_default);

        int colorAccentIcon;
        // API 23 and later take a theme argument, and null reads the plain resource colour;
        // earlier versions need the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorAccentIcon = itemView.getResources().getColor(R.color.peoplbrain_editor_icons, null);
        } else {
            colorAccentIcon = itemView.getResources().getColor(R.color.peoplbrain_editor_icons);
        }

        // SRC_ATOP recolours only the logo's opaque pixels, leaving transparent areas clear.
        getLogoView().setColorFilter(colorAccentIcon, PorterDuff.Mode.SRC_ATOP);
    }
}
