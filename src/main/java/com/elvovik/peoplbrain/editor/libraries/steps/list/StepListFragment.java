/*
 * Shows the editor's pages as a horizontal list of steps, with an add button and drag-to-reorder.
 * The fragment builds a StepListAdapter in onViewCreated, restores the selected positions saved
 * under "selectedItems", and attaches a StepReorderCallback through an ItemTouchHelper. The host
 * activity must be a PeoplbrainEditorActivity: its isEditable flag decides whether the add button
 * shows and whether dragging is attached, and updateData applies both again after the data
 * changes. Clicks on a step come back through OnItemGridViewClicked, which moves the player
 * fragment to that slide.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.event.PeoplbrainEditorEventListener;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.PickerBottomSheetDialogFragment;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;

import java.util.ArrayList;

public class StepListFragment extends Fragment implements PeoplbrainEditorEventListener {

    private PeoplbrainEditorActivity activity;
    private RecyclerView recyclerView;
    private StepListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The fragment passes itself to the adapter as the event listener, so item clicks reach
     * OnItemGridViewClicked.
     */
    private final PeoplbrainEditorEventListener listener = this;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity; onCreateView and
        // updateData rely on this field for isEditable.
        activity = (PeoplbrainEditorActivity) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view =
            inflater.inflate(R.layout.peoplbrain_editor_step_fragment, container, false);
        // Kept as a field because onViewCreated, scrollToPosition, updateData and the add-button
        // handler all use it.
        this.recyclerView =
            (RecyclerView) view.findViewById(R.id.peoplbrain_editor_list_step_recycler_view);

        Button btnAdd = view.findViewById(R.id.peoplbrain_editor_form_field_button_add);
        btnAdd.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(null != getActivity()) {
                    // addPage runs first so that the new page has a position to scroll to;
                    // updateData then refreshes the list before the scroll.
                    Page page = ( (PeoplbrainEditorActivity) getActivity() ).addPage();
                    ( (PeoplbrainEditorActivity) getActivity() ).updateData();
                    recyclerView.scrollToPosition(page.getPosition());
                    // Lancez le picker
                    PickerBottomSheetDialogFragment picker =
                        new PickerBottomSheetDialogFragment();

                    // Here view is the clicked button, so its context is the host activity, and
                    // that activity's fragment manager shows the picker.
                    picker.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), picker.getTag());
                }
            }
        });

        // Sets the initial visibility; updateData repeats this check when editability changes
        // later.
        if(activity.isEditable()) {
            btnAdd.setVisibility(View.VISIBLE);
        } else {
            btnAdd.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is saved only when at least one item is selected, so an empty selection comes
        // back as null.
        if(null != adapter && null != adapter.getSelectedPositions()
            && adapter.getSelectedPositions().size() > 0) {
            outState.putIntegerArrayList("selectedItems", adapter.getSelectedPositions());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
            LinearLayoutManager.HORIZONTAL, false);

        ArrayList<Integer> selectedPositions = null;
        if(null != savedInstanceState && savedInstanceState.containsKey("selectedItems")) {
            selectedPositions = savedInstanceState.getIntegerArrayList("selectedItems");
        }

        // selectedPositions is null on a first creation or when nothing was saved.
        adapter = new StepListAdapter(getContext(), listener, selectedPositions);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Horizontal drags ask the adapter to swap pages; the helper is attached here and
        // updateData detaches it again in read-only mode.
        ItemTouchHelper.SimpleCallback drag = new StepReorderCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(drag);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    public void scrollToPosition(int position) {
        // Skips the scroll when the view or adapter does not exist yet, or when position is beyond
        // the item count.
        if( null != this.recyclerView
            && this.recyclerView.getAdapter() != null
            && this.recyclerView.getAdapter().getItemCount() >= position) {
            this.recyclerView.scrollToPosition(position);
        }
    }

    public void updateData() {
        if(null != adapter) {
            adapter.notifyDataSetChanged();
        }

        // Without a view, before onCreateView or after onDestroyView, only the adapter is
        // notified, if it exists.
        if(null != getView()) {
            Button btnAdd =
                getView().findViewById(R.id.peoplbrain_editor_form_field_button_add);
            if (activity.isEditable()) {
                if( null != btnAdd ) {
                    btnAdd.setVisibility(View.VISIBLE);
                }
                // On Remet le touch
                itemTouchHelper.attachToRecyclerView(recyclerView);
            } else {
                // On retire le ItemTouchHeleper
                itemTouchHelper.attachToRecyclerView(null);
                if( null != btnAdd ) {
                    btnAdd.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebinds a single step after one page changes, instead of the whole list.
     */
    public void updateSpecifItem(int position) {
        if(null != adapter) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void OnItemGridViewClicked(int position) {
        // Looks up the player by id in this fragment's manager; with no manager, no player or no
        // player view, the click does nothing.
        if(null != getFragmentManager()) {
            PicomtoPlayerFragment picomtoPlayerFragment =
                (PicomtoPlayerFragment) getFragmentManager().findFragmentById(R.id.peoplbrain_editor_step_player_fragment);

            if (null != picomtoPlayerFragment && null != picomtoPlayerFragment.getPeoplbrainView()) {
                // The step's adapter index is used directly as the slide index.
                picomtoPlayerFragment.getPeoplbrainView().gotoSlide(position, true, false);
            }
        }
    }
}
