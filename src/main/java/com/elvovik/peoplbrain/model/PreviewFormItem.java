/*
 * One selectable option of a preview form, with a reference, a name map, a valid flag and a
 * selection state. Jackson ignores the selection, and the copy constructor lets PreviewForm give
 * each copied form its own option objects.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;

@JsonIgnoreProperties("currentAnswer")
public class PreviewFormItem implements Serializable {

    private String reference;
    private HashMap<String, String> name;
    private Boolean valid;

    /**
     * Three states: true, false or null. PreviewForm.reset turns true into null and leaves false
     * as it is.
     */
    private Boolean currentAnswer;

    public Boolean getCurrentAnswer() {
        return currentAnswer;
    }

    public HashMap<String, String> getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setCurrentAnswer(Boolean currentAnswer) {
        this.currentAnswer = currentAnswer;
    }

    public void setName(HashMap<String, String> name) {
        this.name = name;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public PreviewFormItem() {}

    public PreviewFormItem(PreviewFormItem item) {
        this();
        copyFrom(item);
    }

    /**
     * Copies the name map into a new HashMap; the other fields are copied by value or by reference
     * as they stand.
     */
    private void copyFrom(PreviewFormItem item){

        this.setReference(item.getReference());

        if(item.getName() != null){
            this.setName(new HashMap<String, String>(item.getName()));
        }
        this.setValid(item.getValid());
        this.setCurrentAnswer(item.getCurrentAnswer());
    }


}
