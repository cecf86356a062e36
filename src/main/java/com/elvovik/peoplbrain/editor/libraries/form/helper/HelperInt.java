/*
 * An option that pairs display text with an int.
 */
package com.elvovik.peoplbrain.editor.libraries.form.helper;

public class HelperInt extends Helper{
    private final int number;

    public HelperInt(String text, int number) {
        super(text);
        this.number = number;
    }

    @Override
    public boolean equalsTo(Object o) {
        if(o instanceof Integer){
            // This unboxes the Integer and compares by value. Any other type, such as a Long or a
            // String, returns false.
            return (Integer)o == this.number;
        }
        return false;
    }
}
