package com.elvovik.peoplbrain.editor.libraries.steps.editor.step;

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
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class EditorPageFragment extends Fragment {

    private PeoplbrainEditorActivity editorActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a PeoplbrainEditorActivity; any other host makes this cast throw
        // ClassCastException.
        editorActivity = (PeoplbrainEditorActivity) context;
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
        return inflater.inflate(R.layout.peoplbrain_editor_page_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create a layout manager for the recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Set it to the recycler view
        RecyclerView recycler = view.findViewById(R.id.peoplbrain_editor_step_recycler_view);
        recycler.setLayoutManager(layoutManager);

        // The first fill has to wait until now, because updatePage returns early while getView()
        // is still null.
        updatePage(editorActivity.getCurrentPage());
    }

    /**
     * Does nothing when detached, without a view, or given a null page. The first call builds the
     * adapter, and later calls push the page into the existing fields.
     */
    public void updatePage(Page page){
        if(getContext() == null){
            return;
        }
        if(getView() == null){
            return;
        }
        if(page == null){
            return;
        }

        // The adapter is built once per view; later pages reuse the same field objects.
        RecyclerView recycler = getView().findViewById(R.id.peoplbrain_editor_step_recycler_view);
        // If the recycler view does not have an adapter
        if (recycler.getAdapter() == null) {

            // Initiate the array of form fields that will be shown in the recycler view
            List<FormField> formFields = new ArrayList<>();

            // Step
            if(PeoplbrainSharedPreferences.getBoolean(getContext(),"step")){
            formFields.add(new PageStepFormField(getString(R.string.peoplbrain_editor_step_page_step), page));}

            // Name
            formFields.add(new PageNameFormField(getString(R.string.peoplbrain_editor_step_page_name), page));

            // Layout
            if(PeoplbrainSharedPreferences.getBoolean(getContext(),"layout")){
            formFields.add(new LayoutFormField(getString(R.string.peoplbrain_editor_step_page_layout), page,
                    getContext().getResources()));}

            // Limit answers
            formFields.add(new LimitAnswersFormField(getString(R.string.peoplbrain_editor_step_limit_answers), page,
                    getContext().getResources())
            );

            // End
            if(PeoplbrainSharedPreferences.getBoolean(getContext(),"page_end")){
            formFields.add(new EndFormField(getString(R.string.peoplbrain_editor_step_page_end), page));}

            // Change Media
            formFields.add(new ChangeMediaFormField(getString(R.string.peoplbrain_editor_step_change_media)));

            // Fields appear in the order they were added to the list.
            recycler.setAdapter(new RecyclerFormFieldAdapter(formFields));

        } else { // If the recycler view already has an adapter, update it
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).update(page);
        }

        // For forms, show the limit answers option and hide the name and media options
        if(page.getType() != null && page.getType().equals("form")){
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).show(LimitAnswersFormField.class);
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).hide(PageNameFormField.class);
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).hide(ChangeMediaFormField.class);
        } else { // Else the other way round
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).hide(LimitAnswersFormField.class);
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).show(PageNameFormField.class);
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).show(ChangeMediaFormField.class);
        }

        // Show layout option only for typed pages that are neither text nor form
        if(PeoplbrainSharedPreferences.getBoolean(getContext(),"layout")){
        // Any non-null type other than "text" or "form" shows layout; a null type hides it. The
        // field exists only if "layout" was set when the list was built.
        if(page.getType() != null && !page.getType().equals("text") && !page.getType().equals("form")){
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).show(LayoutFormField.class);
        } else {
            ((RecyclerFormFieldAdapter)recycler.getAdapter()).hide(LayoutFormField.class);
        }}

        // Trigger layout change so view updates
        recycler.getAdapter().notifyDataSetChanged();
    }
}
