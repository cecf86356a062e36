/*
 * Holds an on/off form value as a boolean flag and passes null as the superclass data, so getData
 * and setData read and write only this flag.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field;

import java.io.Serializable;

public abstract class SwitchFormField extends FormField {

    private boolean checked;

    protected SwitchFormField(String name, boolean checked) {
        super(name, null);
        this.checked = checked;
    }

    public boolean getBooleanData() {
        return (boolean) getData();
    }

    @Override
    public Serializable getData() {
        return checked;
    }

    @Override
    public void setData(Serializable data) {
        // A null value clears the flag, and any non-Boolean value throws ClassCastException.
        this.checked = data != null && (boolean) data;
    }
}
