/*
 * Builds the row view for one required input: it inflates the item layout, shows a checkbox image
 * bound to the adapter's per-position check map, scales the checkbox, label text and padding by
 * the player layout ratio, and labels the row with the localized input name and its quantity.
 * InputsListAdapter.getView calls it for each position after it has put an entry for that position
 * in the map, so the reads of that map here do not meet a missing key.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.inputs;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.InputHowto;
import com.elvovik.peoplbrain.player.R;

class InputItemViewBuilder {
    public InputItemViewBuilder() {

    }

    /**
     * Shows the filled checkbox drawable when checked and the empty outline drawable otherwise.
     */
    private void setCheckboxState(ImageView imageView, boolean checked) {
        imageView.setImageResource(checked ? R.drawable.ic_check_box_black_24dp : R.drawable.ic_check_box_outline_blank_black_24dp);
    }

    @SuppressLint("SetTextI18n")
    public View createItemView(LayoutInflater layoutInflater, ViewGroup parent, InputHowto inputHowto, PicomtoInputsPageFragment fragment, InputsListAdapter inputsAdapter, int position) {
        // attachToRoot is false, so the view comes back unattached, as an adapter's getView result
        // must be.
        View itemInput = layoutInflater.inflate(R.layout.peoplbrain_player_input_item, parent, false);

        if(itemInput != null && fragment != null) {
            // A tap anywhere on the row flips this position's entry in the adapter's shared map
            // and then redraws the checkbox from the new value; that same map is what allValidated
            // reads when the user presses next.
            itemInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(inputsAdapter != null) {
                        if(!inputsAdapter.getValidatedInputs().get(position)) {
                            inputsAdapter.getValidatedInputs().put(position, true);
                        } else {
                            inputsAdapter.getValidatedInputs().put(position, false);
                        }

                        setCheckboxState((ImageView) itemInput.findViewById(R.id.checkbox), inputsAdapter.getValidatedInputs().get(position));
                    }
                }
            });

            // Scale factor for every size in the row; it stays 1 when there is no player layout or
            // its ratio is 0, so sizes never collapse to zero.
            float ratio = 1;
            if(fragment.getPlayerLayout() != null && fragment.getPlayerLayout().getRatio() != 0) {
                ratio = fragment.getPlayerLayout().getRatio();
            }

            ImageView chkImgView = itemInput.findViewById(R.id.checkbox);
            if(chkImgView != null) {
                ViewGroup.LayoutParams layoutParams = chkImgView.getLayoutParams();
                // The checkbox is square: the resource size times the ratio, truncated, e.g. 24 at
                // ratio 1.5 gives 36 px.
                layoutParams.height = (int) (chkImgView.getResources().getInteger(R.integer.picomto_size_input_checkbox_size) * ratio);
                layoutParams.width = (int) (chkImgView.getResources().getInteger(R.integer.picomto_size_input_checkbox_size) * ratio);

                setCheckboxState(chkImgView, inputsAdapter.getValidatedInputs().get(position));
            }

            TextView labelView = itemInput.findViewById(R.id.label);
            if (labelView != null) {
                // The name is resolved from the content language, the device language and the
                // server default language held by the adapter; the label and description are set
                // only when that name is non-null.
                if(inputHowto != null && inputsAdapter != null && inputHowto.getInput().getName(inputsAdapter.getContentLanguage(), inputsAdapter.getDeviceLanguage(), inputsAdapter.getDefaultLang()) != null) {
                    // Trims the name and appends the quantity, e.g. " Screw " with quantity 4
                    // shows "Screw x4".
                    labelView.setText(inputHowto.getInput().getName(inputsAdapter.getContentLanguage(), inputsAdapter.getDeviceLanguage(), inputsAdapter.getDefaultLang()).trim() + " x" + inputHowto.getQuantity());
                    // The content description joins a voice-command prefix string and the trimmed
                    // name with a '|' between them.
                    itemInput.setContentDescription(itemInput.getResources().getString(R.string.picomto_voice_command_option_persists_number) + '|' + inputHowto.getInput().getName(inputsAdapter.getContentLanguage(), inputsAdapter.getDeviceLanguage(), inputsAdapter.getDefaultLang()).trim());
                }

                int activityTextSize = labelView.getResources().getInteger(R.integer.picomto_size_input_checkbox_text_size);
                // Pixel size is resource value / 100 * ratio * 11.94, e.g. 150 at ratio 2 gives
                // 35.82 px; applyLayoutScale in the fragment uses the same formula when the ratio
                // changes later.
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityTextSize / 100f) * ratio * 11.94f));
                int padding = (int) (4 * ratio);
                labelView.setPadding(padding, 0, padding, 0);
            }

            //Padding
            int padding = (int) (4 * ratio);
            // The whole row gets left and top padding of 4 * ratio and none on the right or
            // bottom.
            itemInput.setPadding(padding, padding, 0, 0);
        }

        return itemInput;
    }
}
