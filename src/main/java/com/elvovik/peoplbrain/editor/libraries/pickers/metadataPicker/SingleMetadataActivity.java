/*
 * Single-select metadata picker built on BaseMetadataPicker. The first entry of EXTRA_METADATAS,
 * or the saved one after recreation, starts as the selection. A row click replaces it, and
 * validate returns that one Metadata, possibly null, under EXTRA_RESULT_DATA. Search filters the
 * adapter on each keystroke rather than through the base class's delayed search.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters.MetadataAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.views.SingleMetadataPickerViewHolder;
import com.elvovik.peoplbrain.model.Metadata;

import java.util.ArrayList;
import java.util.Locale;

public class SingleMetadataActivity extends BaseMetadataPicker {
  private Metadata selectedMetadata = null;

  private void setSelectedMetadata(Metadata selectedMetadata) {
    this.selectedMetadata = selectedMetadata;
  }

  @Override
  protected MetadataAdapter getAdapter() {
    if (adapter == null) {
      adapter = new MetadataAdapter(this, this);
    }
    return adapter;
  }


  @Override
  public ArrayList<Metadata> filterListing(ArrayList<Metadata> os, CharSequence searchText) {
    ArrayList<Metadata> listing = new ArrayList<>();
    for (Metadata o : os) {
      if (o.getValues() != null && o.getValues().get("name") != null && !o.getValues().get("name").isEmpty()) {
        if (o.getValues().get("name").toLowerCase(Locale.getDefault()).contains(searchText.toString().toLowerCase(Locale.getDefault()))) {
          listing.add(o);
        }
      }
    }
    return listing;
  }

  @Override
  public String getHintSearchView() {
    return getResources().getString(R.string.peoplbrain_picker_step_hint_search_view);
  }

  @Override
  public Class getItemViewHolder() {
    return SingleMetadataPickerViewHolder.class;
  }

  public Metadata getSelectedMetadata() {
    return selectedMetadata;
  }

  @Override
  public void onClickValidate() {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_CONFIGURATION, config);
    // With nothing chosen, this puts a null extra, so the caller receives RESULT_OK with no
    // selection.
    intent.putExtra(EXTRA_RESULT_DATA, getSelectedMetadata());
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    if (getIntent() != null && getIntent().getExtras() != null) {
      if (getIntent().getExtras().getSerializable(EXTRA_METADATAS) != null) {
        ArrayList<Metadata> list = (ArrayList<Metadata>) getIntent().getExtras().getSerializable(EXTRA_METADATAS);
        // An empty list, or a null first element, leaves nothing selected but keeps the picker
        // open.
        if (list != null && list.size() > 0 && list.get(0) != null) {
          setSelectedMetadata(list.get(0));
        }
      } else {
        finish();
      }
    }

    // Applied after the intent value, so the saved selection wins on recreation.
    if (savedInstanceState != null && savedInstanceState.containsKey("selectedMetadata")) {
      setSelectedMetadata((Metadata) savedInstanceState.getSerializable("selectedMetadata"));
    }

    startMetadataService();

  }

  @Override
  public boolean onQueryTextChange(String newText) {
    if (getAdapter() != null) {
      getAdapter().getFilter().filter(newText);
    }
    return false;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    return false;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (this.selectedMetadata != null)
      outState.putSerializable("selectedMetadata", selectedMetadata);
  }

  @Override
  public void recyclerViewItemClicked(View v, int position, boolean isLongClick) {
    // A click always replaces the selection and never toggles, so clicking the selected row keeps
    // it selected. The full redraw rebinds every row against the new selection.
    this.setSelectedMetadata(getAdapter().getItemAtPosition(position));
    getAdapter().notifyDataSetChanged();
  }
}
