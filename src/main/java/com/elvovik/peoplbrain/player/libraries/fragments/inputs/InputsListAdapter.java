/*
 * Adapts the inputs of one input type into row views: it sorts that list by localized name, tracks
 * which rows the user checked in a map keyed by row position, and hands each row to
 * InputItemViewBuilder along with itself so the builder can read the languages and the map. The
 * fragment creates one adapter per input type, asks allValidated before moving on, and saves or
 * restores the check map across state changes through getValidatedInputs and the constructor.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.inputs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvovik.peoplbrain.model.InputHowto;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

class InputsListAdapter extends BaseAdapter {
    private PicomtoInputsPageFragment fragment;
    private ArrayList<InputHowto> inputs;
    /**
     * Row position to checked flag; entries appear when a row is first rendered or come in with a
     * restored map.
     */
    private HashMap<Integer, Boolean> validatedInputs = new HashMap<>();
    private String deviceLanguage;
    private Integer currentInputTypeValue = 0;
    /**
     * Used as the content language until sortInputs finds a current language on the player
     * fragment.
     */
    private String contentLanguage = "en";

    public InputsListAdapter(ArrayList<InputHowto> inputs, PicomtoInputsPageFragment fragment, Integer currentInputType, HashMap<Integer, Boolean> validatedInputs) {
        this.inputs = inputs;
        // The fragment must be set before sortInputs runs, because sorting reads it for the
        // content and default languages.
        this.fragment = fragment;
        sortInputs();

        currentInputTypeValue = currentInputType;
        // A non-null map is kept as the same instance, so checks land in the caller's map, e.g.
        // one restored from saved state; otherwise the adapter's own empty map is used.
        if(validatedInputs != null) {
            this.validatedInputs = validatedInputs;
        } else {
            this.validatedInputs.clear();
        }
    }

    private InputHowto getInputHowto(int position) {
        return (InputHowto) getItem(position);
    }

    /**
     * Returns null when the fragment, its player fragment or the player's server is missing.
     */
    private String resolveDefaultLang(PicomtoInputsPageFragment fragment) {
        if(fragment != null && fragment.getPicomtoPlayerFragment() != null && fragment.getPicomtoPlayerFragment().getServer() != null) {
            return GlobalUtils.getDefaultLang(fragment.getPicomtoPlayerFragment().getServer());
        }

        return null;
    }

    //Sort by name
    public void sortInputs() {
        //Current device default language
        deviceLanguage = Locale.getDefault().getLanguage();

        //Content current selected Language
        if(fragment != null && fragment.getPicomtoPlayerFragment() != null && fragment.getPicomtoPlayerFragment().getCurrentLanguage() != null) {
            contentLanguage = fragment.getPicomtoPlayerFragment().getCurrentLanguage();
        }

        if(this.inputs != null) {
            Collections.sort(this.inputs,new Comparator(){
                public int compare(Object o1, Object o2) {
                    return compareHowTos((InputHowto) o1, (InputHowto) o2);
                }

                int compareHowTos(InputHowto h1, InputHowto h2) {
                    //By name
                    String name1 = h1.getInput().getName(contentLanguage, deviceLanguage, resolveDefaultLang(fragment));
                    String name2 = h2.getInput().getName(contentLanguage, deviceLanguage, resolveDefaultLang(fragment));
                    if(name1 != null && name2 != null) {
                        // Case-insensitive, so "bolt" sorts before "Nut".
                        return name1.compareToIgnoreCase(name2);
                    }

                    // Names that resolve to null sort after real names: null vs "a" returns 1, "a"
                    // vs null returns -1, and two nulls tie.
                    return name1 == null ? (name2 == null ? 0 : 1) : -1;
                }
            });
        }
    }

    public String getDefaultLang() {
        return resolveDefaultLang(fragment);
    }

    public HashMap<Integer, Boolean> getValidatedInputs() {
        return validatedInputs;
    }

    /**
     * Only positions present in the map count, so rows that were never rendered are not required;
     * an empty map yields true.
     */
    public boolean allValidated() {
        boolean allValidated = true;
        for(Integer inputKey : validatedInputs.keySet()) {
            if(!this.validatedInputs.get(inputKey)) {
                allValidated = false;
            }
        }

        return allValidated;
    }

    public Integer getCurrentInputType() {
        return currentInputTypeValue;
    }

    public String getDeviceLanguage() {
        return deviceLanguage;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    @Override
    public int getCount() {
        return inputs != null ? inputs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return inputs != null ? inputs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, matching the position keys of the check map.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A new row view is built on every call; convertView is not reused.
        InputItemViewBuilder inputItemViewBuilder = new InputItemViewBuilder();

        // Puts a false entry before the builder unboxes the value with get(position), which would
        // fail on a missing key.
        if(!validatedInputs.containsKey(position)) {
            validatedInputs.put(position, false);
        }

        return inputItemViewBuilder.createItemView(inflater, parent, getInputHowto(position), fragment, this, position);
    }
}
