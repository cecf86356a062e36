/*
 * Holds three TemplateButton references under the roles next, previous and summary, with getters
 * and setters that read and replace each one on its own.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * Template buttons: next, previous and summary.
 */
public class TemplateButtons implements Serializable {
    private TemplateButton next;
    private TemplateButton previous;
    private TemplateButton summary;

    /**
     * Leaves all three buttons null, so callers must check each one before use.
     */
    public TemplateButtons() {
    }

    /**
     * Stores the given references as they are; any argument may be null.
     */
    public TemplateButtons(TemplateButton next, TemplateButton previous, TemplateButton summary) {
        this.next = next;
        this.previous = previous;
        this.summary = summary;
    }

    public TemplateButton getNext() {
        return next;
    }

    public TemplateButton getPrevious() {
        return previous;
    }

    public TemplateButton getSummary() {
        return summary;
    }

    public void setNext(TemplateButton next) {
        this.next = next;
    }

    public void setPrevious(TemplateButton previous) {
        this.previous = previous;
    }

    public void setSummary(TemplateButton summary) {
        this.summary = summary;
    }
}
