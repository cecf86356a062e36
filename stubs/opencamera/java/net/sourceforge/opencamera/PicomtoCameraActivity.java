/*
 * Stand-in for the Open Camera screen (net.sourceforge.opencamera) the app embeds for form file
 * fields, which no registry serves here. The camera is not rebuilt: it takes the same placeholder
 * capture as CameraActivity and hands it back as the one media item the form reads, with the
 * bundle it was given under "extra.bundle" (the page element) passed back.
 */
package net.sourceforge.opencamera;

import android.content.Intent;
import android.os.Bundle;

import com.elvovik.picker.model.MediaItem;

public class PicomtoCameraActivity extends CameraActivity {

    @Override
    protected Intent resultFor(MediaItem capture) {
        Intent data = new Intent();
        data.putExtra("picomto.activity.extra.item.media", capture);
        Bundle bundle = getIntent().getBundleExtra("extra.bundle");
        if (bundle != null) {
            data.putExtra("com.elvovik.peoplbrain.editor.media.bundle", bundle);
        }
        return data;
    }
}
