package com.elvovik.peoplbrain.editor.libraries.steps.editor.transition;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.RecyclerFormFieldAdapter;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormField;
import com.elvovik.peoplbrain.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the {@link Fragment} class.
 * It is used to display the transition fields.
 */
public class EditorTransitionFragment extends Fragment {

    /**
     * Instance of {@link PeoplbrainEditorActivity}.
     */
    private PeoplbrainEditorActivity editorActivity;

    /**
     * Called when the Fragment is attached to a {@link PeoplbrainEditorActivity}.
     */
    @Override
    public void onAttach(Context context)
    {
        // The host must be a PeoplbrainEditorActivity, otherwise the cast below throws
        // ClassCastException.
        super.onAttach(context);

        // Save instance of PeoplbrainEditorActivity
        editorActivity = (PeoplbrainEditorActivity)context;
    }

    /**
     * This will initiate a new view and display it on the screen
     * @param inflater Inflater to build the view from the xml definition
     * @param container View container into which the new view will be inserted
     * @param savedInstanceState Previous / Saved state of the elements
     * @return The new view that was created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create the view from the xml definition
        return inflater.inflate( R.layout.peoplbrain_editor_step_transition_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create a layout manager for the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // This must be the same id that updatePage looks up, or the layout manager and the adapter
        // end up on different views.
        RecyclerView recycler = view.findViewById( R.id.peoplbrain_editor_recycler_transition);

        // Set it to the recycler view
        recycler.setLayoutManager(layoutManager);

        // The first fill has to wait until now, because updatePage returns early while getView()
        // is still null.
        updatePage(editorActivity.getCurrentPage());
    }

    /**
     * Does nothing without a view or with a null page. The first call builds the adapter once, and
     * later calls push the page into the existing fields. No field is shown or hidden by page type
     * here.
     */
    public void updatePage(Page page){
        if(getView() == null){
            return;
        }
        if(page == null){
            return;
        }

        RecyclerView recycler = getView().findViewById(R.id.peoplbrain_editor_recycler_transition);
        // If the recycler view does not have an adapter
        if (recycler.getAdapter() == null) {
            // Initiate the array of form fields that will be shown in the recycler view
            List<FormField> formFields = new ArrayList<>();

            // Only duration and apply-to-all are listed; the transition and transition duration
            // fields are not added here.
            formFields.add(new PageDurationFormField(
                    getString( R.string.peoplbrain_editor_step_duration), page,
                    getString( R.string.peoplbrain_editor_unity_seconde)));
            formFields.add(new ApplyToAllFormField(
                    getString( R.string.peoplbrain_editor_step_apply_to_all)));

            recycler.setAdapter(new RecyclerFormFieldAdapter(formFields));

        } else { // If the recycler view already has an adapter, update it
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).update(page);
        }
    }
}
