/*
 * Shows the form's choices as a list filled by PreviewItemAdapter and returns the element on
 * confirm. This activity is passed to the adapter as its RadioEvent listener, and each selection
 * redraws the whole list.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.os.Bundle;
import android.view.View;

import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.PreviewItemAdapter;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.RadioEvent;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.AdapterLinearLayout;

public class RadioAndCheckboxActivity extends DatacaptureActivity implements RadioEvent {
    PreviewItemAdapter adapter;
    @Override
    public int getViewStubLayout() {
        return R.layout.peoplbrain_player_form_list;
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdapterLinearLayout list = (AdapterLinearLayout) findViewById(R.id.preview_items);
        if (list != null) {
            adapter = new PreviewItemAdapter(previewForm, ratio, this, currentLang);
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onItemSelected(PreviewFormItem item) {
        this.adapter.notifyDataSetChanged();
    }
}
