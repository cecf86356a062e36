/*
 * An option that pairs display text with a String value; only a String equal to that value matches
 * it.
 */
package com.elvovik.peoplbrain.editor.libraries.form.helper;

public class HelperString extends Helper{
    private final String value;

    /**
     * With no value given, the value is empty, so only an empty String matches.
     */
    public HelperString() {
        this.value = "";
    }

    public HelperString(String text) {
        super(text);
        this.value = "";
    }

    public HelperString(String text, String value) {
        super(text);
        this.value = value;
    }

    @Override
    public boolean equalsTo(Object o) {
        if(o instanceof String) {
            return o.equals(this.value);
        }
        return false;
    }

    public String getValue() {
        return this.value;
    }
}
