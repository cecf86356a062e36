package com.elvovik.peoplbrain.editor.libraries.steps.picker;

/** Any data that should be represented in a {@link PickerAdapter}. */
public interface MediaObject {}
