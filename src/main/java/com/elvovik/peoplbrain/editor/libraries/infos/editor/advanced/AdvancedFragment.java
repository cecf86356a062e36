/*
 * Shows the advanced settings of the guide being edited as a list of form fields in a
 * RecyclerView. The fields read the editor activity's HowTo. The first updatePage picks which
 * fields appear, using boolean flags in PeoplbrainSharedPreferences; later calls only push the
 * current HowTo into the existing adapter. After either path, the min score and show results
 * fields are shown only while the HowTo is a form.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced;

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
import com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced.tag.GuideTagField;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class AdvancedFragment extends Fragment {

    /**
     * Host activity captured in onAttach; every field reads its starting values from its
     * getHowto().
     */
    private PeoplbrainEditorActivity editorActivity;

    public AdvancedFragment() {}

    @Override
    public void onAttach( Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PeoplbrainEditorActivity; any other host throws
        // ClassCastException here.
        editorActivity = (PeoplbrainEditorActivity) context;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.peoplbrain_editor_info_advanced, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView recyclerView = view.findViewById(R.id.peoplbrain_editor_step_recycler_view);

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // A RecyclerView lays out no rows without a layout manager, so it is set before updatePage
        // installs the adapter.
        recyclerView.setLayoutManager(mLayoutManager);

        updatePage();
    }

    public void updatePage() {
        // The parent can call updatePage before this page's view exists; the call then does
        // nothing, and the call from onViewCreated builds the list later.
        if (getView() == null) {
            return;
        }

        final RecyclerView recyclerView = getView().findViewById(R.id.peoplbrain_editor_step_recycler_view);
        // A null adapter marks the first call. The field list is built only then, so preference
        // flags changed later take effect only when the view is created again.
        if (recyclerView.getAdapter() == null) {
            List<FormField> formFields = new ArrayList<>();

            // Each optional field is added only when its preference flag is true; the order of the
            // checks below is the on-screen order.
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "tags")) {
                formFields.add(new GuideTagField(getString(R.string.peoplbrain_editor_tags), editorActivity.getHowto()));
            }

            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "comments")) {
                formFields.add(new GuideCommentFormField(
                        getString(R.string.peoplbrain_editor_advanced_comments),
                        editorActivity.getHowto(),
                        getString(R.string.tag_info_and_parameters_advanced_field_comments)));
            }

            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "gif")) {
                formFields.add(new GuideGifFormField(
                        getString(R.string.peoplbrain_editor_advanced_gif),
                        editorActivity.getHowto(),
                        getString(R.string.tag_info_and_parameters_advanced_field_gif)));
            }

            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "pdf")) {
                formFields.add(new GuidePdfFormField(
                        getString(R.string.peoplbrain_editor_advanced_pdf),
                        editorActivity.getHowto(),
                        getString(R.string.tag_info_and_parameters_advanced_field_pdf)));
            }

            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "navigation_bar")) {
                formFields.add(new NavigationModeFormField(
                        getString(R.string.peoplbrain_editor_advanced_navigation),
                        editorActivity.getHowto(),
                        getResources(),
                        getString(R.string.tag_info_and_parameters_advanced_field_navigation)));
            }

            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "min_score")) {
                // Min score and show results are added whether or not the guide is a form yet;
                // the visibility below shows them only while it is one.
                formFields.add(new MinScoreFormField(
                        getString(R.string.peoplbrain_editor_advanced_min_score),
                        editorActivity.getHowto(),
                        getString(R.string.peoplbrain_editor_advanced_min_score_help)));
            }

            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "show_results")) {
                formFields.add(new ShowResultsFormField(
                        getString(R.string.peoplbrain_editor_advanced_show_results),
                        editorActivity.getHowto()));
            }

            // The cover preview field is added whatever the preferences say, so the list is never
            // empty.
            formFields.add(new GuidePreviewFormField(getString(R.string.peoplbrain_editor_advanced_cover), editorActivity.getHowto()));

            recyclerView.setAdapter(new RecyclerFormFieldAdapter(formFields));

        } else {
            ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).update(editorActivity.getHowto());
        }

        // A HowTo whose isForm flag is null counts as not a form, the same as false, so both
        // form-only fields are hidden; for example getIsForm() returning null hides min score and
        // show results.
        if (editorActivity == null || editorActivity.getHowto() == null || editorActivity.getHowto().getIsForm() == null || !editorActivity.getHowto().getIsForm()) {
            ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).hide(ShowResultsFormField.class);
            ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).hide(MinScoreFormField.class);
        } else {
            ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).show(MinScoreFormField.class);
            ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).show(ShowResultsFormField.class);
        }
    }
}
