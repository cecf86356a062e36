/*
 * Single-constant enum naming the step editor fragment for ViewsLoadedListener.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

public enum ViewsEditor {
    STEP_EDITOR_FRAGMENT
}
