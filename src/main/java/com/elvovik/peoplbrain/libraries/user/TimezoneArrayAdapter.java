package com.elvovik.peoplbrain.libraries.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.elvovik.peoplbrain.model.Timezone;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.List;

/**
 * Displays each Timezone through GlobalUtils.getNameTimezoneFormatted instead of the base
 * adapter's default text.
 */
public class TimezoneArrayAdapter extends ArrayAdapter<Timezone> {

    public TimezoneArrayAdapter(Context context, int resource, List<Timezone> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);

        // Rows whose view is not an AppCompatCheckedTextView, or that have no item at this position, keep the text the
        // base adapter already set.
        if (v instanceof AppCompatCheckedTextView) {
            Timezone item = getItem(position);

            if (item != null) {
                ((AppCompatCheckedTextView) v).setText(GlobalUtils.getNameTimezoneFormatted(item));
            }
        }

        return v;
    }
}
