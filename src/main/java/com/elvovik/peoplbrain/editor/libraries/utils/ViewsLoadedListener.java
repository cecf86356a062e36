/*
 * Callback that receives which editor view has finished loading.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

public interface ViewsLoadedListener {
    void onViewLoaded(ViewsEditor fragment);
}
