package com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass;

import android.content.Intent;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.signature.UserHandlerSignatureActivity;

import java.io.File;

/**
 * Smart-glasses screen for the user's signature. Its buttons are named by voice commands. When a
 * form's signature field opened it (with the page element and page position), the new signature is
 * also put on that field: the element comes back with the file under the same keys.
 */
public class GlassUserHandlerSignatureActivity extends UserHandlerSignatureActivity {

    public static final String EXTRA_PAGE_ELEMENT = "peoplbrain.player.datacapture.activity.extra.page.element";
    public static final String EXTRA_PAGE_POSITION = "peoplbrain.player.datacapture.activity.extra.page.position";

    @Override
    protected void onSignatureSaved(File file) {
        Intent result = new Intent();

        if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_PAGE_ELEMENT) instanceof PageElement) {
            PageElement pageElement = (PageElement) getIntent().getSerializableExtra(EXTRA_PAGE_ELEMENT);
            if (pageElement.getPreview() instanceof PreviewForm) {
                ((PreviewForm) pageElement.getPreview()).updateFile(file);
            }
            result.putExtra(EXTRA_PAGE_ELEMENT, pageElement);
            if (getIntent().hasExtra(EXTRA_PAGE_POSITION)) {
                result.putExtra(EXTRA_PAGE_POSITION, getIntent().getIntExtra(EXTRA_PAGE_POSITION, 0));
            }
        }

        setResult(RESULT_OK, result);
        finish();
    }
}
