/*
 * Pairs an int template number with a set of TemplateButtons. The buttons-only constructor leaves
 * template at its int default of 0, and the no-arg constructor also leaves buttons null.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class Template implements Serializable {
    private int template;
    private TemplateButtons buttons;

    public Template() {

    }

    public Template(TemplateButtons buttons) {
        this.buttons = buttons;
    }

    public TemplateButtons getButtons() {
        return buttons;
    }

    public int getTemplate() {
        return template;
    }

    public void setButtons(TemplateButtons buttons) {
        this.buttons = buttons;
    }

    public void setTemplate(int template) {
        this.template = template;
    }
}
