package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * The answer given to one form or trigger element: element is the element's reference, value the
 * answer (text, list of checked references, unit or date answer, or the url of an uploaded file).
 * file is the local file still to upload; it stays on the device and is not sent.
 */
public class CollectNavigationForm implements Serializable {
    private String element;
    private Long elementId;
    private Serializable value;
    private Date datacaptureTimestamp;
    @JsonIgnore
    private File file;

    public Date getDatacaptureTimestamp() {
        return datacaptureTimestamp;
    }

    public String getElement() {
        return element;
    }

    public Long getElementId() {
        return elementId;
    }

    public File getFile() {
        return file;
    }

    public Serializable getValue() {
        return value;
    }

    public void setDatacaptureTimestamp(Date datacaptureTimestamp) {
        this.datacaptureTimestamp = datacaptureTimestamp;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public void setElementId(Long elementId) {
        this.elementId = elementId;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }
}
