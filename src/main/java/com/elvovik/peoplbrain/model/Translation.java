/*
 * Wraps an array of TranslationData; the array stays null until setData is called.
 */
package com.elvovik.peoplbrain.model;

public class Translation {
    private TranslationData[] data;

    public TranslationData[] getData() {
        return data;
    }

    public void setData(TranslationData[] data) {
        this.data = data;
    }
}
