/*
 * A list of InputHowto entries that can return those whose input type equals a given id.
 */
package com.elvovik.peoplbrain.bean;

import com.elvovik.peoplbrain.model.InputHowto;

import java.util.ArrayList;

public class InputArrayList extends ArrayList<InputHowto> {

    public InputArrayList() {
    }

    /**
     * Builds a new list of matches in iteration order; null elements fail the instanceof check and
     * are skipped, and a null idType matches nothing.
     */
    public ArrayList<InputHowto> findByType(Integer idType) {
        ArrayList<InputHowto> inputs = new ArrayList<>();
        if (this.size() > 0) {
            for (Object obj : this) {
                if (obj instanceof InputHowto) {
                    InputHowto inputHowto = (InputHowto) obj;
                    if (inputHowto.getInput().getType().equals(idType))
                        inputs.add(inputHowto);
                }
            }
        }
        return inputs;
    }

}
