/*
 * Base for a selectable option: it holds display text, and each subclass decides which objects
 * match its value.
 */
package com.elvovik.peoplbrain.editor.libraries.form.helper;

public abstract class Helper {
    private final String text;

    /**
     * With no argument, the display text is empty.
     */
    Helper(){
        this.text = "";
    }

    Helper(String text) {
        this.text = text;
    }

    public abstract boolean equalsTo(Object o);

    public String getText() {
        return this.text;
    }
}
