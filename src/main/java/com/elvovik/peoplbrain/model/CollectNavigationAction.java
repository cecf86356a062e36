package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * An action done in the player: type is one of ActionType's values, value says what was done (a
 * ValueType value, an element id for a trigger, or a page reference for a jump).
 */
public class CollectNavigationAction implements Serializable {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public enum ActionType {
        NAV("NAV"),
        TRIGGER("TRIGGER"),
        AUTOPLAY("AUTOPLAY");

        private final String value;

        private ActionType(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * COMPLETED, CANCELED and DISCARDED end a run and are also the run statuses the server
     * reports.
     */
    public enum ValueType {
        START("START"),
        PLAY("PLAY"),
        PAUSE("PAUSE"),
        RESUME("RESUME"),
        STOP("STOP"),
        NEXT("NEXT"),
        PREVIOUS("PREVIOUS"),
        INPUT("INPUT"),
        COMPLETED("COMPLETED"),
        CANCELED("CANCELED"),
        DISCARDED("DISCARDED");

        private final String value;

        private ValueType(String s) {
            this.value = s;
        }

        public String getValue() {
            return value;
        }
    }
}
