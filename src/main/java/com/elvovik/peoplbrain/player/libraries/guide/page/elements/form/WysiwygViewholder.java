/*
 * Binds a read-only text element of a form page: it stores the bound state like the other
 * data-capture holders and shows the preview form's name in the player's current language at a
 * scaled title size. It reports itself as never answered and ignores required state.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;

public class WysiwygViewholder extends DatacaptureViewholder {

    public WysiwygViewholder(View v) {
        super(v);
    }

    @Override
    public void bindView(final PageElement pageElement,
                         final PeoplbrainPlayerView peoplbrainPlayerView,
                         float ratio,
                         String resolution,
                         final Page page) {
        setPageElement(pageElement);
        setPeoplbrainPlayerView(peoplbrainPlayerView);
        setRatio(ratio);
        setResolution(resolution);
        setPage(page);
        setPreviewForm(extractPreviewForm(pageElement));

        TextView textViewer = (TextView) itemView.findViewById(R.id.textView);
        if (textViewer != null) {
            if (getPreviewForm() != null &&
                    getPreviewForm().getName() != null) {
                // Title size uses the same percent × ratio × 11.94 formula as the buttons; the 12
                // by 8 padding scaled by ratio is applied only when a name exists.
                textViewer.setText(getPreviewForm().getName().get(peoplbrainPlayerView.getCurrentLanguage()));
                textViewer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_title) / 100f * ratio * 11.94f);
                itemView.setPadding(
                        (int)(12f * ratio),
                        (int)(8f * ratio),
                        (int)(12f * ratio),
                        (int)(8f * ratio)
                );
            }
            // The bottom margin of 8 × ratio is set whenever the text view exists, even without a
            // name; it is skipped when params are null before attachment.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.setMargins(0, 0, 0, (int) (8f * ratio));
            }
        }
    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void manageRequireState(Boolean require) {
    }
}
