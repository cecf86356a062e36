/*
 * Callback run once for each completed a element, with its href and text.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations.glass;

public interface AnnotationInterface {
    void onLinkFind(LinkPicomto link);
}
