/*
 * Adds a switch widget to the row binding. The switch shows the item's value and is usable only
 * when the item is enabled. On a click, the holder settles the switch state and writes it back
 * into the adapter's item. Only then does it let the row holder notify the adapter.
 */
package com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.view;

import android.view.View;
import android.widget.Switch;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.HowtoItemBottomSheetViewRecyclerAdapter;
import com.elvovik.peoplbrain.libraries.howto.view.bottomsheet.model.SwitchBottomSheetItem;

public class SwitchBottomSheetViewHolder extends RowBottomSheetViewHolder implements View.OnClickListener {

    private HowtoItemBottomSheetViewRecyclerAdapter adapter;

    public SwitchBottomSheetViewHolder(View itemView, HowtoItemBottomSheetViewRecyclerAdapter adapter) {
        super(itemView, adapter);
        this.adapter = adapter;
    }


    /**
     * The row's label, icon and clickability are bound first through the parent; Java picks this
     * overload when the argument's static type is SwitchBottomSheetItem.
     */
    public void updateView(SwitchBottomSheetItem value) {
        super.updateView(value);


        Switch switchView = itemView.findViewById(R.id.switch_item);
        if (value.isValue()) {
            switchView.setChecked(true);
        } else if (!value.isValue()) {
            switchView.setChecked(false);
        }

        // A disabled item also makes the switch non-clickable, so touching it neither toggles it
        // nor reaches onClick.
        if (value.isEnable()) {
            switchView.setEnabled(true);
            switchView.setOnClickListener(this);
        } else {
            switchView.setClickable(false);
            switchView.setEnabled(false);
        }
    }

    /**
     * A click on the row body flips the switch by hand, while a click on the Switch itself has
     * already toggled it, so in both cases isChecked() is the new state afterwards.
     */
    @Override public void onClick(View v) {
        Switch switchView = itemView.findViewById(R.id.switch_item);
        if (switchView != null) {
            if (!(v instanceof Switch)) {
                switchView.setChecked(!switchView.isChecked());
            }


            // The item's value is updated before super.onClick, so the adapter already sees the
            // new value when it is notified.
            if (adapter != null && adapter.getItemAtPosition(getAdapterPosition()) != null && adapter.getItemAtPosition(getAdapterPosition()) instanceof SwitchBottomSheetItem) {
                ((SwitchBottomSheetItem) adapter.getItemAtPosition(getAdapterPosition())).setValue(switchView.isChecked());
            }
        }

        super.onClick(v);
    }
}
