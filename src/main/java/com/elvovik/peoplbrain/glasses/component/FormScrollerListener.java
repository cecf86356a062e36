/*
 * Callbacks that FormScrollerComponent fires for its previous and next buttons.
 */
package com.elvovik.peoplbrain.glasses.component;

public interface FormScrollerListener {

    void onPrevForm();

    void onNextForm();
}
