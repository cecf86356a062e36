/*
 * ArrayAdapter that disables rows, either one position or a list of positions.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class PeoplbrainArrayAdapter extends ArrayAdapter {

    /**
     * The default of -1 matches no row, so nothing is disabled unless a position is given.
     */
    private int disabledPosition = -1;
    private ArrayList<Integer> disabledIds = new ArrayList<>();

    public PeoplbrainArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public PeoplbrainArrayAdapter(Context context, int resource, List objects, int disabledPosition) {
        super(context, resource, objects);
        this.disabledPosition = disabledPosition;
    }

    public PeoplbrainArrayAdapter(Context context, int resource, List objects, ArrayList<Integer> disabledIds) {
        super(context, resource, objects);
        this.disabledIds = disabledIds;
    }

    public void setListDisabledId(ArrayList<Integer> listDisabledIds){
        this.disabledIds = listDisabledIds;
    }

    @Override
    public boolean isEnabled(int position) {
        // A non-empty list takes precedence, and the single position is checked only when the list
        // is empty. With list [2, 4] and position 1, row 1 stays enabled.
        if (disabledIds.isEmpty()) {
            if(disabledPosition == position){
                return false;
            }
        } else {
            if (disabledIds.contains(position)) {
                return false;
            }
        }

        // Rows not disabled here defer to ArrayAdapter's default.
        return super.isEnabled(position);
    }
}
