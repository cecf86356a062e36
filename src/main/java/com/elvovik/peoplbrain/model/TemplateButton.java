/*
 * Describes one button as a visible flag and an action string. The no-arg constructor leaves the
 * button hidden, since visible defaults to false, and leaves the action null.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class TemplateButton implements Serializable {
    private boolean visible;
    private String action;
    public TemplateButton() {

    }

    public TemplateButton(boolean visible, String action) {
        this.visible = visible;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
