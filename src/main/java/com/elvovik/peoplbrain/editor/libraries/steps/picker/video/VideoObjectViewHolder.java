/*
 * Presents the video choice in the media picker. The constructor fills the inherited text and logo
 * views with the video label and camera icon, then tints the icon with the editor icon colour.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.video;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.MediaObjectViewHolder;

public class VideoObjectViewHolder extends MediaObjectViewHolder {

    public VideoObjectViewHolder( View itemView) {

        super(itemView);
        Context context = itemView.getContext();
        getTextView().setText(context.getString(R.string.peoplbrain_editor_picker_media_video));
        getLogoView().setImageResource(R.drawable.ic_picker_media_camera);

        int color;
        // Resources.getColor(int, Theme) exists only from API 23 (M), so older devices take the
        // one-argument form; both branches yield the same colour resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = itemView.getResources().getColor(R.color.peoplbrain_editor_icons, null);
        } else {
            color = itemView.getResources().getColor(R.color.peoplbrain_editor_icons);
        }
        // SRC_ATOP draws the colour only over the icon's opaque pixels, so the icon keeps its
        // shape.
        getLogoView().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

}
