/*
 * Empty MediaObject implementation with only a no-argument constructor and no state.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.brightcove;

import com.elvovik.peoplbrain.editor.libraries.steps.picker.MediaObject;

public class BrightCoveCard implements MediaObject {


    public BrightCoveCard() {
    }

}
