/*
 * Feeds the entries of a PreviewForm into a list view, building one row per entry with a radio or
 * checkbox holder chosen from the form's type. Each row is bound with the adapter's scale, radio
 * callback and label. The holder receives the adapter itself, so it can reach the optional
 * EditableViewholder through getViewholder.
 */
package com.elvovik.peoplbrain.player.libraries.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.CheckboxItemViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.EditableViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.ItemViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.RadioEvent;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.RadioItemViewHolder;

public class PreviewItemAdapter extends BaseAdapter {

    private final PreviewForm form;
    private float scale;
    /**
     * Set only by the five-argument constructor; with the four-argument one it stays null and
     * getViewholder returns null.
     */
    private EditableViewholder viewholder;
    private RadioEvent radioEvent;

    private String label;

    public PreviewItemAdapter(PreviewForm form, float scale, RadioEvent radioEvent, String label){
        this.form = form;
        this.scale = scale;
        this.radioEvent = radioEvent;
        this.label = label;
    }

    public PreviewItemAdapter(PreviewForm form, float scale, RadioEvent radioEvent, String label, EditableViewholder viewholder){
        this.form = form;
        this.scale = scale;
        this.radioEvent = radioEvent;
        this.label = label;
        this.viewholder = viewholder;
    }

    private PreviewFormItem getPreviewItem(int position){
        return (PreviewFormItem) getItem(position);
    }

    @Override
    public int getCount() {
        // A null form or a null list counts as empty, so the list shows no rows instead of
        // failing.
        if(form != null && form.getList() != null) {
            return form.getList().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(form != null && form.getList() != null){
            return form.getList().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes if entries before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and row are built on every call; convertView is not used, so rows are never
        // recycled.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ItemViewHolder itemViewHolder = null;

        // Unlike getCount, there is no null check on form here; the list only asks for rows when
        // getCount is above zero, which needs a non-null form.
        if(form.getType().equals("radio")){
            itemViewHolder = new RadioItemViewHolder(this);
        } else if(form.getType().equals("checkbox")){
            itemViewHolder = new CheckboxItemViewHolder(this);
        }

        // Any type other than radio or checkbox leaves the holder null, and the row returned is
        // null.
        return (itemViewHolder != null) ? itemViewHolder.bindView(layoutInflater, parent, getPreviewItem(position), form, scale, radioEvent, label) : null;
    }

    public EditableViewholder getViewholder() {
        return viewholder;
    }
}
