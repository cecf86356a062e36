/*
 * Multi-select metadata picker built on BaseMetadataPicker. The starting selection comes from
 * EXTRA_METADATAS, or from saved state after recreation. Each row click toggles an entry in or out
 * of that list by its "id_foreign" value. Search filters the adapter on every keystroke instead of
 * using the base class's delayed search, and validate returns the selection list under
 * EXTRA_RESULT_DATA.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.adapters.MetadataAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.metadataPicker.views.MultiMetadataPickerViewHolder;
import com.elvovik.peoplbrain.model.Metadata;

import java.util.ArrayList;
import java.util.Locale;

public class MultiMetadataActivity extends BaseMetadataPicker {
  private ArrayList<Metadata> selectedMetadatas = null;

  private void setSelectedMetadatas(ArrayList<Metadata> selectedMetadatas) {
    this.selectedMetadatas = selectedMetadatas;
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
    return MultiMetadataPickerViewHolder.class;
  }

  public ArrayList<Metadata> getSelectedMetadatas() {
    return selectedMetadatas;
  }

  @Override
  public void onClickValidate() {
    Intent intent = new Intent();
    intent.putExtra(EXTRA_CONFIGURATION, config);
    intent.putExtra(EXTRA_RESULT_DATA, getSelectedMetadatas());
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    if (getIntent() != null && getIntent().getExtras() != null) {
      if (getIntent().getExtras().getSerializable(BaseMetadataPicker.EXTRA_METADATAS) != null) {
        setSelectedMetadatas((ArrayList<Metadata>) getIntent().getExtras().getSerializable(BaseMetadataPicker.EXTRA_METADATAS));
      } else {
        finish();
      }
    }

    // Read after the intent extra, so a saved selection replaces the initial one when the activity
    // is recreated.
    if (savedInstanceState != null && savedInstanceState.containsKey("selectedMetadatas")) {
      setSelectedMetadatas((ArrayList<Metadata>) savedInstanceState.getSerializable("selectedMetadatas"));
    }

    // Runs after super.onCreate has set the config and the how-to metadata that the request needs.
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
    if (selectedMetadatas != null)
      outState.putSerializable("selectedMetadatas", selectedMetadatas);
  }

  @Override
  public void recyclerViewItemClicked(View v, int position, boolean isLongClick) {
    // Two entries count as the same only when both have values and an "id_foreign" key with equal
    // values. On a match, the stored selected object is removed, which is not necessarily the
    // clicked row's object; otherwise the clicked entry is appended. The whole adapter is then
    // redrawn so every row is rebound against the new selection.
    final Metadata theMetaData = getAdapter().getItemAtPosition(position);
    boolean found = false;
    Metadata item = null;
    for (Metadata metadata : getSelectedMetadatas()) {
      item = metadata;
      if (theMetaData.getValues() != null && theMetaData.contains("id_foreign") && item.getValues() != null && item.contains("id_foreign")) {
        if (theMetaData.get("id_foreign").equals(item.get("id_foreign"))) {
          found = true;
          break;
        }
      }
    }
    if (found) {
      getSelectedMetadatas().remove(item);
    } else {
      getSelectedMetadatas().add(theMetaData);
    }

    getAdapter().notifyDataSetChanged();
  }
}
