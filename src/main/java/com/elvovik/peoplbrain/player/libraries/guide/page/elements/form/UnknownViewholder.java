/*
 * Fallback element for form types with no dedicated holder. It records the page element and shows
 * a label with the preview type and the element's reference. It never counts as answered and
 * ignores error state.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;

public class UnknownViewholder extends DatacaptureViewholder {

    public UnknownViewholder(View view) {
        super(view);
    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void manageRequireState(Boolean hasError) {

    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String currentLanguage, Page page) {
        setPageElement(pageElement);

        TextView textView = (TextView) itemView.findViewById(R.id.textView);
        if (textView != null) {
            // The preview is cast to PreviewForm, so any other preview type throws
            // ClassCastException here.
            textView.setText("Type: " + ((PreviewForm) pageElement.getPreview()).getType() + " Ref: " + pageElement.getReference());
        }
    }
}
