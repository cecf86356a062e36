/*
 * Declares one no-argument callback, onFormChange, for listeners to implement.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

public interface FormEventListener {
    public void onFormChange();
}
