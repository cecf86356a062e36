package com.elvovik.peoplbrain.editor.libraries.languages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;

import java.util.ArrayList;

/**
 * List adapter whose rows show one language code and a delete button. Deletion is only reported,
 * by position, to the listener; nothing is removed here.
 */
public class LanguageAdapter extends ArrayAdapter<String>
{
    /**
     * The context in which the adapter is constructed.
     */
    private final Context context;

    /**
     * The layout resource ID for the adapter's views.
     */
    private final int layoutResId;

    /**
     * The listener notified when a delete button is clicked.
     */
    private final LanguageListenerInterface listener;

    /**
     * The contents of the adapter.
     */
    private ArrayList<String> languages = null;

    /**
     * Constructs a new {@code LanguageAdapter}.
     *
     * @param context the context in which this adapter is to be used
     * @param listener the interface that manages interactions with the delete button
     * @param resource the ID for the layout file resource to load the individual rows
     * @param objects the languages to display
     */
    public LanguageAdapter(Context context, LanguageListenerInterface listener, int resource, ArrayList<String> objects)
    {
        super(context, resource, objects);
        layoutResId = resource;
        this.listener = listener;
        this.context = context;
        // The same list instance given to super, so the titles come from the list the adapter
        // counts.
        languages = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        ViewHolder holder;

        if (row == null)
        {
            // The context must be an Activity, or this cast throws.
            row = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);

            holder = new ViewHolder();
            holder.deleteButton = (ImageButton) row.findViewById(R.id.icon_delete);
            holder.titleView = (TextView) row.findViewById(R.id.text_title);

            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        holder.titleView.setText(languages.get(position));

        // The listener is set on every bind because a recycled row would otherwise report the
        // position it showed before.
        holder.deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (listener != null)
                {
                    listener.deletedIconClicked(position);
                }
            }
        });

        return row;
    }

    /**
     * Receives clicks on a row's delete button.
     */
    public interface LanguageListenerInterface
    {
        /**
         * Controls the action to take when the delete button is pressed.
         *
         * @param position the position in the list of the item clicked
         */
        void deletedIconClicked(int position);
    }

    /**
     * Holds the views of a list row.
     */
    static class ViewHolder
    {
        /**
         * The button used to delete an item from the adapter.
         */
        ImageButton deleteButton;

        /**
         * The text view used to display the language.
         */
        TextView titleView;
    }
}
