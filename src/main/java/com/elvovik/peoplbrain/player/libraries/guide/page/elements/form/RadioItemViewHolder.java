/*
 * Builds the row for one option of a radio-style question and keeps the shared form model to a
 * single choice. bindView inflates the row and wires a click handler. It sets the icon from the
 * item's answer, scales the icon, padding and label by ratio, and colors the row for errors
 * through manageRequireState. Last, it takes the enabled flag from the adapter's view holder. A
 * click clears every answer in the form, records the item's reference as the form answer, flips
 * the item, and reports it through RadioEvent so the owning holder can refresh the list.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.content.res.Resources;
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

public class RadioItemViewHolder extends ItemViewHolder {

    /**
     * Adapter whose view holder decides whether the row is enabled; it stays null with the
     * no-argument constructor, which leaves every row disabled.
     */
    PreviewItemAdapter adapter;

    public RadioItemViewHolder() {
    }

    public RadioItemViewHolder(PreviewItemAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Enables the row only when the adapter and its view holder both exist and that holder reports
     * isEnable; if either is missing the row is disabled.
     */
    protected void updateEnabledState(View itemView) {
        itemView.setEnabled(adapter != null && adapter.getViewholder() != null ? adapter.getViewholder().isEnable() : false);
    }

    @Override
    public View bindView(LayoutInflater inflater, ViewGroup parent, PreviewFormItem formItem, PreviewForm form, float ratio, RadioEvent radioEvent, String currentLanguage) {
        final View itemView = inflater.inflate(R.layout.peoplbrain_player_form_radio_item, parent, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null answer would throw when unboxed by the negation below, so it is set to
                // false first.
                if (formItem.getCurrentAnswer() == null) {
                    formItem.setCurrentAnswer(false);
                }
                // Only one radio item may be selected at a time
                clearAnswers(form);
                form.updateCurrentAnswer(formItem.getReference());
                // For an item that is in form.getList(), clearAnswers has just set it to false, so
                // this sets it to true; clicking an option that is already selected keeps it
                // selected.
                formItem.setCurrentAnswer(!formItem.getCurrentAnswer());
                radioEvent.onItemSelected(formItem);
            }
        });

        final ImageView imageView = (ImageView) itemView.findViewById(R.id.radio);
        if (imageView != null) {
            // Null becomes false before the call below, whose boolean parameter would otherwise
            // throw on unboxing.
            if (formItem.getCurrentAnswer() == null) {
                formItem.setCurrentAnswer(false);
            }

            updateRadioIcon(imageView, formItem.getCurrentAnswer());
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Icon edge is 20 scaled by ratio and truncated: ratio 1.5 gives 30 px, ratio 0.33
            // gives 6 px.
            int size = (int) (20f * ratio);
            params.width = size;
            params.height = size;
            imageView.setPadding(0, 0, (int)(4 * ratio), 0);
            if (formItem != null) {
                String voiceLabel = formItem.getName().get(currentLanguage);
                String voiceOption = imageView.getResources().getString(R.string.picomto_voice_command_option_no_overlay);

                // Joins the label in the current language and the voice-option string with a pipe,
                // so the label Yes gives "Yes|" followed by that string.
                imageView.setContentDescription(voiceLabel + "|" + voiceOption);
            }
        }

        TextView titleView = (TextView) itemView.findViewById(R.id.label);
        if (titleView != null) {
            if (formItem != null) {
                titleView.setText(formItem.getName().get(currentLanguage));
            }

            Resources resources = titleView.getResources();
            // Pixel size is the integer resource read as a percentage of 11.94, scaled by ratio: a
            // resource of 100 at ratio 2 gives 23.88 px.
            float sizeRadio = (resources.getInteger(R.integer.peoplbrain_fontsize_radio) / (float) 100) * ratio * (11.94f);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeRadio);
        }

        // Error colors are applied only when the form has a known error flag; otherwise the
        // layout's own colors stay.
        if (form != null && form.getHasError() != null) {
            manageRequireState(itemView, form.getHasError());
        }

        int padding = (int) (4 * ratio);
        itemView.setPadding(padding, padding, 0, 0);

        updateEnabledState(itemView);

        return itemView;
    }

    /**
     * Tints both the label and the icon with the required color when hasError is true, otherwise
     * with the list-element color; a null hasError would throw on unboxing, which is why bindView
     * checks for null first.
     */
    @Override
    public void manageRequireState(View view, Boolean hasError) {
        TextView titleView = (TextView) view.findViewById(R.id.label);
        ImageView imageView = (ImageView) view.findViewById(R.id.radio);
        if (titleView != null) {
            int color = view.getResources().getColor(hasError ? R.color.peoplbrain_player_datacapture_required : R.color.peoplbrain_player_datacapture_list_element);
            titleView.setTextColor(color);
        }
        if (imageView != null) {
            int color = view.getResources().getColor(hasError ? R.color.peoplbrain_player_datacapture_required : R.color.peoplbrain_player_datacapture_list_element);
            imageView.setColorFilter(color);
        }
    }

    private void updateRadioIcon(ImageView imageView, boolean state) {
        imageView.setImageResource(state ? R.drawable.ic_radio_button_checked_black_24dp : R.drawable.ic_radio_button_unchecked_black_24dp);
    }

    /**
     * Sets every item in the form to false, so once the clicked item is flipped, at most one
     * option is selected.
     */
    private void clearAnswers(PreviewForm form) {
        for (PreviewFormItem formItem : form.getList()) {
            formItem.setCurrentAnswer(false);
        }
    }
}
