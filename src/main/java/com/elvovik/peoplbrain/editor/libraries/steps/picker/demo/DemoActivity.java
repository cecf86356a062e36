/*
 * Shows a grid of demo page elements that the user can select, and returns the chosen ones to the
 * caller as an activity result. onCreate loads a Server from the intent or from saved state,
 * fetches the demo elements for it and binds them through a WebLinkViewHolderAdapter. The add menu
 * action turns the adapter's selected indices into PageElements with fresh references.
 * onSaveInstanceState stores both the selected indices and the server, so a recreated activity
 * rebuilds the same grid and selection.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink.WebLinkViewHolderAdapter;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.List;

public class DemoActivity extends AppCompatActivity {

    /**
     * Bundle key for the selected item indices, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String selectedItemsKey = "SAVE_INSTANCE_LIST_MEDIA_ID_SELECTED";

    private WebLinkViewHolderAdapter adapter;

    /**
     * Server whose demo elements fill the grid; it stays null if neither the intent nor the saved
     * state holds one.
     */
    private Server server;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.peoplbrain_editor_picker_demo_fragment);

        // On first launch the server comes from the intent extra; after recreation it comes from
        // the bundle written by onSaveInstanceState. The instanceof checks leave server null
        // instead of throwing on a missing or wrongly typed value.
        if (savedInstanceState == null) {

            if (getIntent() != null &&
                    getIntent().hasExtra("server") &&
                    getIntent().getSerializableExtra("server") != null &&
                    getIntent().getSerializableExtra("server") instanceof Server) {
                server = (Server) getIntent().getSerializableExtra("server");
            }

        } else {
            if (savedInstanceState.containsKey("server") &&
                    savedInstanceState.getSerializable("server") instanceof Server) {
                server = (Server) savedInstanceState.getSerializable("server");
            }
        }

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(this.getResources().getString(R.string.peoplbrain_editor_demo_title));
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
        }

        final GridLayoutManager lLayout;
        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        lLayout = new GridLayoutManager(this, this.getResources().getInteger(R.integer.peoplbrain_editor_demo_columns));

        // The adapter is built even if the list later turns out empty, so the menu action and
        // onSaveInstanceState find a non-null adapter.
        this.adapter = new WebLinkViewHolderAdapter(new ArrayList());
        final RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.weblinks_list_recycler);

        if (recyclerView != null) {

            final List<PageElement> weblinks = GlobalUtils.getImagesDemo(server);

            // With a null or empty list the recycler gets no adapter or layout manager, and any
            // saved selection is not restored.
            if (weblinks != null && weblinks.size() > 0) {

                this.adapter.setItems(weblinks);
                recyclerView.setAdapter(this.adapter);

                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(lLayout);
                recyclerView.setItemAnimator(new DefaultItemAnimator());

                // Saved indices are applied only after setItems, since they are positions in the
                // list just loaded.
                if (savedInstanceState != null && savedInstanceState.getSerializable(this.selectedItemsKey) != null) {
                    this.adapter.setSelectedItems((List<Integer>) savedInstanceState.getSerializable(this.selectedItemsKey));
                    recyclerView.setAdapter(this.adapter);
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.peoplbrain_editor_menu_weblink, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.peoplbrain_editor_action_add:

                // Selected entries are positions in the adapter's items. For a selection of [0,
                // 2], items 0 and 2 each get a new reference from randomId and are returned in
                // that order under the selected-list extra.
                final List<Integer> selectedItems = this.adapter.getSelectedItems();
                final ArrayList<PageElement> weblinks = new ArrayList<>();

                for (final Integer index : selectedItems) {
                    PageElement mediaObject = this.adapter.getItem(index);

                    mediaObject.setReference(PeoplbrainEditorActivity.randomId());

                    weblinks.add(mediaObject);
                }

                final Intent intent = new Intent();
                intent.putExtra("com.elvovik.peoplbrain.editor.media.list.selected", weblinks);
                this.setResult(Activity.RESULT_OK, intent);

                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle state) {
        final List<Integer> selectedItems;

        if (this.adapter != null) {
            selectedItems = this.adapter.getSelectedItems();

            // The cast holds only while the adapter returns an ArrayList; putSerializable needs a
            // Serializable value.
            state.putSerializable(this.selectedItemsKey, (ArrayList<Integer>) selectedItems);
        }

        // The server is written even when null; the instanceof check on restore then decides
        // whether it is used.
        state.putSerializable("server", server);

        super.onSaveInstanceState(state);
    }
}
