package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import com.elvovik.peoplbrain.model.PreviewFormItem;

/**
 * Callback notified when a form item is selected
 */
public interface RadioEvent {
    /**
     * Receives the form item that was just selected.
     */
    public void onItemSelected(PreviewFormItem previewFormItem);
}
