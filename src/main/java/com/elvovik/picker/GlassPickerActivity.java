/*
 * A PickerActivity variant for glasses in which picking an entry finishes the picker at once,
 * returning the selected media items and mediaBundle to the caller.
 */
package com.elvovik.picker;

import android.content.Intent;
import android.view.Menu;

import java.util.ArrayList;

import com.elvovik.peoplbrain.glasses.GlassesHelper;

public class GlassPickerActivity extends PickerActivity {

  @Override
  protected int getLayoutId() {
    return ResourceIds.Layout.picker_glass_list_row;
  }

  @Override
  public void confirmSelection(int index) {

    // The tapped row is marked first, then every selected position is copied, so earlier
    // selections are returned together with this one.
    mediaAdapter.selectPosition(index);
    ArrayList items = new ArrayList<>();
    for (int position = 0; position < mediaAdapter.getSelectedPositions().size(); ++position) {
      items.add(mediaList.get(mediaAdapter.getSelectedPositions().get(position)));
    }

    // Permet de retourner l'item sélectionner par l'utilisateur
    Intent data = new Intent();
    data.putExtra("com.elvovik.peoplbrain.editor.media.list.selected", items);
    data.putExtra("com.elvovik.peoplbrain.editor.media.bundle", mediaBundle);

    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    return true;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reapplies the glasses command display for the current glassesState on each resume.
    GlassesHelper.showStateCommands(this, glassesState);
  }

}
