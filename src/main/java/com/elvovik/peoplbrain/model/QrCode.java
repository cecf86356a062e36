/*
 * Holds two string-to-string maps for preview and source QR entries. Both start as empty HashMaps,
 * so the getters return non-null maps until a setter stores null.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class QrCode implements Serializable {

    private Map<String, String> previewQr = new HashMap<>();
    private Map<String, String> sourceQr = new HashMap<>();

    public Map<String, String> getPreviewQr() {
        return previewQr;
    }

    public Map<String, String> getSourceQr() {
        return sourceQr;
    }

    public void setPreviewQr(Map<String, String> previewQr) {
        this.previewQr = previewQr;
    }

    public void setSourceQr(Map<String, String> sourceQr) {
        this.sourceQr = sourceQr;
    }

}
