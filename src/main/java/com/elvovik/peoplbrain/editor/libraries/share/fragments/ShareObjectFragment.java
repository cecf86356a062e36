/*
 * Base fragment for one share page that lists the permissions of a single type, named by getType
 * and taken from the hosting ShareActivity. onCreateView wires a vertical RecyclerView to a
 * ShareRecyclerAdapter and attaches an ItemTouchHelper built from SimpleItemTouchHelperCallback.
 * An observer on the adapter turns each item removal that the adapter reports into a delete
 * request to the activity. updatePage redraws every row.
 */
package com.elvovik.peoplbrain.editor.libraries.share.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.SimpleItemTouchHelperCallback;
import com.elvovik.peoplbrain.editor.libraries.share.ShareActivity;
import com.elvovik.peoplbrain.editor.libraries.share.ShareRecyclerAdapter;
import com.elvovik.peoplbrain.model.Permission;

import java.util.ArrayList;

abstract public class ShareObjectFragment
extends Fragment {

    abstract public String getType();

    /**
     * The public no-argument constructor lets the framework re-create the fragment from saved
     * state.
     */
    public ShareObjectFragment() {
    }

    /**
     * Returns null when the fragment is not attached to a ShareActivity; otherwise returns the
     * activity's list for this page's type.
     */
    public ArrayList<Permission> getItems() {
        if (this.getActivity() != null && this.getActivity() instanceof ShareActivity) {
            return ((ShareActivity)this.getActivity()).getPermissions(this.getType());
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.peoplbrain_share_object_fragment, container, false);
        if (v != null) {
            RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.share_recycler);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false));
                ShareRecyclerAdapter adapter = new ShareRecyclerAdapter(this);
                // The observer is registered on the same adapter the RecyclerView shows, so
                // removals it reports reach deletePermissionAt.
                adapter.registerAdapterDataObserver(this.new PermissionObserver());
                recyclerView.setAdapter(adapter);
                SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter, this.getContext());
                new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
            }
        }
        return v;
    }

    /**
     * Looks up the permission at the removed position in getItems, which runs only after the
     * ShareActivity check has passed.
     */
    private void deletePermissionAt(int positionStart) {
        if (this.getActivity() != null && this.getActivity() instanceof ShareActivity) {
            ((ShareActivity)this.getActivity()).tryDeletePermission(this.getItems().get(positionStart));
        }
    }

    /**
     * Does nothing before the view exists; otherwise it rebinds all rows from the current items.
     */
    public void updatePage() {
        if (this.getView() != null) {
            RecyclerView recyclerView = (RecyclerView)this.getView().findViewById(R.id.share_recycler);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    // Asks the activity to delete the permission at the reported position
    private class PermissionObserver
            extends RecyclerView.AdapterDataObserver {
        private PermissionObserver() {
        }

        /**
         * Only the first position of a removed range is passed on, so removing several items at
         * once sends a single delete request.
         */
        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            ShareObjectFragment.this.deletePermissionAt(positionStart);
        }
    }

}
