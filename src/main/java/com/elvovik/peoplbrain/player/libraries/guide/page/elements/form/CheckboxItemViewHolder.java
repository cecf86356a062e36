/*
 * Builds one row of a checkbox form: bindView inflates the row, sets a null answer to false, sizes
 * the icon and label from the ratio scale factor, and installs a click handler. The handler flips
 * the item's boolean answer, stamps the form's capture time, redraws the icon and notifies the
 * RadioEvent listener. Error colouring comes from manageRequireState. Whether the row takes clicks
 * is decided through updateEnabledState by the adapter's current view holder.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.PreviewItemAdapter;

import java.util.Calendar;

public class CheckboxItemViewHolder extends ItemViewHolder {

    /**
     * Source of the enabled state; while it is null, every bound row is disabled.
     */
    private PreviewItemAdapter previewItemAdapter;

    /**
     * Leaves the adapter null, so rows bound through this holder come out disabled until
     * setPreviewItemAdapter is called.
     */
    public CheckboxItemViewHolder() {
    }

    public CheckboxItemViewHolder(PreviewItemAdapter previewItemAdapter) {
        setPreviewItemAdapter(previewItemAdapter);
    }

    @Override
    public View bindView(LayoutInflater inflater, ViewGroup parent, final PreviewFormItem previewItem, final PreviewForm previewForm, final float ratio, final RadioEvent onItemSelectedChangedListener, final String language_id) {
        View view = inflater.inflate(R.layout.peoplbrain_player_form_checkbox_item, parent, false);
        if (
                view != null
        ) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null answer is treated as unchecked, so the first click turns it to true.
                    if (previewItem.getCurrentAnswer() == null) {
                        previewItem.setCurrentAnswer(false);
                    }
                    previewItem.setCurrentAnswer(!previewItem.getCurrentAnswer());
                    // Each toggle, on or off, resets the form's capture timestamp to now.
                    previewForm.setDatacaptureTimestamp(Calendar.getInstance().getTime());
                    // Selected state mirrors the new answer, and the icon is then drawn from that
                    // selected state, so both agree.
                    v.setSelected(previewItem.getCurrentAnswer());
                    updateCheckboxImage((ImageView) view.findViewById(R.id.checkbox), v.isSelected());
                    // The listener is called after the model change, so it sees the new value.
                    onItemSelectedChangedListener.onItemSelected(previewItem);
                }
            });

            ImageView checkbox = view.findViewById(R.id.checkbox);
            if (checkbox != null) {
                // Setting false here makes the icon draw unchecked, and later reads never unbox a
                // null.
                if (previewItem.getCurrentAnswer() == null)
                    previewItem.setCurrentAnswer(false);


                // Icon side is 20 units times ratio; e.g. ratio 1.5 gives a 30 px square with 6 px
                // right padding.
                int iconSize = (int) (20 * ratio);
                ViewGroup.LayoutParams lp = checkbox.getLayoutParams();
                lp.width = iconSize;
                lp.height = iconSize;
                checkbox.setPadding(0, 0, (int) (4 * ratio), 0);

                updateCheckboxImage(checkbox, previewItem.getCurrentAnswer());
            }

            TextView labelTv = view.findViewById(R.id.label);
            // Label size in pixels is the radio font resource read as a percent, times ratio,
            // times 11.94; e.g. resource 100 and ratio 1 give 11.94 px.
            if (labelTv != null) {
                if (previewItem != null)
                    labelTv.setText(previewItem.getName().get(language_id));
                // Adjust text size
                labelTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((float) labelTv.getResources().getInteger(R.integer.peoplbrain_fontsize_radio) / 100) * ratio) * 11.94f);
                labelTv.setPadding((int)(20*ratio), 0, (int)(8*ratio), 0);
            }

            // Error colouring applies only when the form has a definite error flag; null keeps the
            // layout colours.
            if(previewForm != null  && previewForm.getHasError() != null) {
                manageRequireState(view, previewForm.getHasError());
            }

            int padding4 = (int) (4 * ratio);
            int padding0 = (int) (0 * ratio);
            view.setPadding(padding4, padding4, padding0, padding0);
        }

        // Runs after the click listener is installed; a disabled view does not deliver the click.
        updateEnabledState(view);
        return view;
    }

    private void updateCheckboxImage(ImageView checkImg, boolean checked) {
        if (checked)
            checkImg.setImageResource(R.drawable.ic_check_box_black_24dp);
        else checkImg.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
    }

    protected void updateEnabledState(View v) {
        // Enabled only when an adapter and its current view holder both exist and that holder's
        // isEnable is true; any missing link disables the row.
        v.setEnabled(getPreviewItemAdapter() != null && getPreviewItemAdapter().getViewholder() != null ? getPreviewItemAdapter().getViewholder().isEnable() : false);
    }


    public PreviewItemAdapter getPreviewItemAdapter() {
        return previewItemAdapter;
    }

    public void setPreviewItemAdapter(PreviewItemAdapter previewItemAdapter) {
        this.previewItemAdapter = previewItemAdapter;
    }

    /**
     * An error turns the label text and the checkbox tint to the required colour; otherwise both
     * use the list element colour.
     */
    @Override
    public void manageRequireState(View view, Boolean hasError) {
        TextView tv = view.findViewById(R.id.label);
        ImageView ic = view.findViewById(R.id.checkbox);

        if(tv != null) {
            tv.setTextColor(view.getResources().getColor(hasError ? R.color.peoplbrain_player_datacapture_required : R.color.peoplbrain_player_datacapture_list_element));
        }

        if(ic != null) {
            ic.setColorFilter(view.getResources().getColor(hasError ? R.color.peoplbrain_player_datacapture_required : R.color.peoplbrain_player_datacapture_list_element));
        }
    }
}
