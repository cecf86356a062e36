/*
 * Editable form element that shows radio options as rows built by PreviewItemAdapter and reacts
 * when one is picked. bindView lets the parent bind the element, then attaches a new adapter that
 * gets this holder both as the source of enabled state and as the RadioEvent listener. Each change
 * of enabled or error state is followed by notifyDataSetChanged so every row rebinds with the new
 * state. A selection tells the player view the form changed and clears the error state.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.view.View;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.PreviewItemAdapter;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.RadioAndCheckboxActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.AdapterLinearLayout;

public class RadioViewholder extends EditableViewholder implements RadioEvent {

    public RadioViewholder(View view) {
        super(view);
    }

    /**
     * Does nothing if the list or its adapter is missing, for example before bindPreviewItems has
     * run.
     */
    private void refreshPreviewItems() {
        AdapterLinearLayout previewItems = (AdapterLinearLayout) itemView.findViewById(R.id.preview_items);
        if (previewItems != null && previewItems.getAdapter() != null) {
            ((PreviewItemAdapter) previewItems.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Needs preview_items in the layout; each bind replaces any earlier adapter with a new one.
     */
    protected void bindPreviewItems() {
        PreviewItemAdapter adapter = new PreviewItemAdapter(getPreviewForm(), getRatio(), this, getPeoplbrainPlayerView().getCurrentLanguage(), this);
        AdapterLinearLayout previewItems = (AdapterLinearLayout) itemView.findViewById(R.id.preview_items);
        previewItems.setAdapter(adapter);
    }

    @Override
    protected void setItemEnabledState(boolean enabled) {
        super.setItemEnabledState(enabled);
        refreshPreviewItems();
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String currentLanguage, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, currentLanguage, page);
        bindPreviewItems();
    }

    @Override
    public Class getClassActivity() {
        return RadioAndCheckboxActivity.class;
    }

    @Override
    public void manageRequireState(Boolean hasError) {
        super.manageRequireState(hasError);
        refreshPreviewItems();
    }


    /**
     * Called by a row after it has rewritten the answers; clearing the error also rebinds the rows
     * through manageRequireState.
     */
    @Override
    public void onItemSelected(PreviewFormItem item) {
        getPeoplbrainPlayerView().onFormChange();
        manageRequireState(false);
    }
}
