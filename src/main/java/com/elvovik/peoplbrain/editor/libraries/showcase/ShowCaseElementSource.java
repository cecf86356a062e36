/*
 * Abstract provider of the showcase element on screen; ShowCaseOverlayPainter reads it to size its
 * cutout.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase;

import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElement;

public abstract class ShowCaseElementSource {

    ShowCaseElementSource() {
    }

    public abstract PeoplbrainShowCaseElement getCurrentElement();
}
