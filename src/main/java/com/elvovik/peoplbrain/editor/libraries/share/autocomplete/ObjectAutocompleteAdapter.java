/*
 * Base list adapter for autocomplete fields that shows users or groups found by a subclass search.
 * The filter from getFilter passes the typed text to the subclass findObjects on the filter's
 * background thread. publishResults then swaps in the new list and refreshes, or invalidates the
 * list when nothing was found. getView fills one row per object with a name, an optional circular
 * avatar loaded through Glide and, for groups under restricted permissions, a label naming the
 * group's right.
 */
package com.elvovik.peoplbrain.editor.libraries.share.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAutocompleteAdapter
extends BaseAdapter
implements Filterable {
    private final Context context;
    /**
     * publishResults replaces the whole list. It starts empty, so getCount is 0 before any search.
     */
    private List<PeoplbrainObject> objects = new ArrayList<>();

    /**
     * Runs on the filter's worker thread and must return a non-null list, because its size is read
     * directly.
     */
    protected abstract List<PeoplbrainObject> findObjects(Context context, String query);

    ObjectAutocompleteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.objects.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter that keeps no state of its own between searches.
        Filter filter = new Filter(){

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                // A null constraint leaves count at 0 and values null, which publishResults treats
                // as no results.
                if (null != constraint) {
                    List<PeoplbrainObject> found = ObjectAutocompleteAdapter.this.findObjects(ObjectAutocompleteAdapter.this.context, constraint.toString());
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence contraint, Filter.FilterResults results) {
                // With zero results the previous list stays in objects and only an invalidation is
                // signalled.
                if (null != results && results.count > 0) {
                    ObjectAutocompleteAdapter.this.objects = (List)results.values;
                    ObjectAutocompleteAdapter.this.notifyDataSetChanged();
                } else {
                    ObjectAutocompleteAdapter.this.notifyDataSetInvalidated();
                }
            }

        };
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable from one search to the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView;
        // Inflates only when no recycled row is given. Every field below is reset because a
        // recycled row still holds the previous item's values.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
            if (inflater != null) {
                convertView = inflater.inflate(R.layout.peoplbrain_editor_form_text_viewholder, parent, false);
            }
        }
        String avatar = null;
        String name = "";
        // Objects that are neither User nor Group show an empty name and no icon.
        if (this.getItem(position) instanceof User) {
            name = ((User)this.getItem(position)).getUsername();
            avatar = ((User)this.getItem(position)).getAvatar();
        } else if (this.getItem(position) instanceof Group) {
            name = ((Group)this.getItem(position)).getName();
            avatar = ((Group)this.getItem(position)).getAvatar();
        }
        // Without an avatar, any Glide load on the recycled icon is cleared and the icon hidden,
        // so an earlier row's image does not reappear.
        if (avatar != null && (iconView = (ImageView)convertView.findViewById(R.id.icon)) != null) {
            iconView.setVisibility(View.VISIBLE);
            Glide.with(convertView.getContext()).load(avatar).apply(new RequestOptions().centerCrop().circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).into(iconView);
        } else if ((iconView = (ImageView)convertView.findViewById(R.id.icon)) != null) {
            Glide.with(convertView.getContext()).clear(iconView);
            iconView.setVisibility(View.GONE);
        }
        ((TextView)convertView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name)).setText(name);
        // Restricted group permissions show the group's right instead of a text
        if (GlobalUtils.isGroupPermissionsRestricted(this.context) && this.getItem(position) instanceof Group) {
            TextView textAdditional = (TextView)convertView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
            textAdditional.setText("");
            // Both flags are checked in order, so a group that is both verifier and approver ends
            // up with the validator label. A null flag counts as false.
            if (((Group)this.getItem(position)).isVerifier() != null && ((Group)this.getItem(position)).isVerifier()) {
                TextView textTitle = (TextView)convertView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
                textTitle.setText(this.context.getString(R.string.right_verifier));
            }
            if (((Group)this.getItem(position)).isApprover() != null && ((Group)this.getItem(position)).isApprover()) {
                TextView textTitle = (TextView)convertView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
                textTitle.setText(this.context.getString(R.string.right_validator));
            }
        } else {
            TextView textAdditional = (TextView)convertView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
            textAdditional.setText("");
        }
        // The hint of the secondary text view is cleared on every row, whatever branch ran above.
        TextView textTitle = (TextView)convertView.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
        textTitle.setHint("");
        return convertView;
    }
}
