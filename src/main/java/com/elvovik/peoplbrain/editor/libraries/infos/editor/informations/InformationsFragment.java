/*
 * Fragment for the information page of the editor activity. It shows the editable fields of the
 * activity's HowTo in a vertical RecyclerView. onAttach keeps the host activity, and onViewCreated
 * sets the layout manager and then calls updatePage. The first call to updatePage builds the field
 * list and adapter. Later calls only push the current HowTo into the existing adapter. Which
 * optional fields appear depends on boolean shared-preference flags, and for the group field also
 * on who owns the HowTo.
 */
package com.elvovik.peoplbrain.editor.libraries.infos.editor.informations;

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
import com.elvovik.peoplbrain.editor.libraries.utils.MetadataConfig;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Fragment} with the Informations part of the {@link PeoplbrainEditorActivity}
 *
 */
public class InformationsFragment extends Fragment {

    /**
     * The host activity, set in onAttach. It supplies the HowTo, the server collections, the
     * locale and the current user.
     */
    private PeoplbrainEditorActivity activity;

    public InformationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast requires the host to be a PeoplbrainEditorActivity; any other host throws
        // ClassCastException.
        activity = (PeoplbrainEditorActivity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.peoplbrain_editor_info_informations, container,
                false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The layout manager is set before updatePage, so the adapter created there can lay out
        // its rows.
        super.onViewCreated(view, savedInstanceState);
        ((RecyclerView) view.findViewById(R.id.peoplbrain_editor_info_recycler))
                .setLayoutManager(new LinearLayoutManager(getContext()));
        updatePage();
    }

    /**
     * Can be called at any time. It does nothing until the view exists, and builds the fields only
     * on the first call after the view is created.
     */
    public void updatePage() {
        // Before onCreateView, or after the view is destroyed, there is no view to fill, so the
        // call returns early.
        if(getView() == null) {
            return;
        }
        final RecyclerView recyclerView = getView().findViewById(R.id.peoplbrain_editor_info_recycler);

        // A null adapter marks the first build. The order of the add calls below sets the order of
        // the rows on screen.
        if (recyclerView.getAdapter() == null) {
            final List<FormField> formFields = new ArrayList<>();

            //TITLE
            formFields.add(new GuideNameFormField(
                    getString(R.string.peoplbrain_editor_info_guide_name),
                    activity.getHowto(), getString(R.string.tag_info_and_parameters_name_guide)));
            //DESCRIPTION
            formFields
                    .add(new GuideDescriptionFormField(
                            getString(R.string.peoplbrain_editor_info_guide_description),
                            activity.getHowto()));

            //CATEGORIES
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "categories")) {
                // Each optional field below is added only when its flag in shared preferences is
                // true. The "empty_*" flag is passed in alongside.
                formFields.add(new GuideCategoryFormField(
                        getString(R.string.peoplbrain_editor_info_guide_category),
                        activity.getHowto(), activity.getServer().getCategories(),
                        activity.currentLocale(), getResources(),
                        PeoplbrainSharedPreferences.getBoolean(getContext(),
                                "empty_category")));
            }

            //DOCUMENTTYPES
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "documenttypes")) {
                formFields.add(new GuideDocumentTypeFormField(
                        getString(R.string.peoplbrain_editor_info_guide_documenttype),
                        activity.getHowto(), activity.getServer().getDocumenttypes(),
                        activity.currentLocale(), getResources(),
                        PeoplbrainSharedPreferences.getBoolean(getContext(),
                                "empty_documenttype")));
            }

            //METADATA
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "metadata")) {
                // Adds one field per metadata config that is marked as displayed, so several
                // metadata rows can appear. A null or empty config list adds none.
                if (activity.getMetadataConfig() != null && activity.getMetadataConfig().size() > 0) {
                    for (final MetadataConfig config : activity.getMetadataConfig()) {
                        if (config.isDisplayed()) {
                            formFields.add(
                                    new GuideMetadataFormField(config.getName(), activity.getHowto(), config));
                        }
                    }
                }
            }

            //DIFFICULTIES
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "difficulties")) {
                formFields.add(new GuideDifficultyFormField(
                        getString(R.string.peoplbrain_editor_info_guide_difficulty),
                        activity.getHowto(), activity.getServer().getDifficulties(),
                        activity.currentLocale(), getResources(),
                        PeoplbrainSharedPreferences.getBoolean(getContext(),
                                "empty_difficulty")));
            }

            //COMPLETIONS
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "completions")) {
                formFields.add(new GuideCompletionFormField(
                        getString(R.string.peoplbrain_editor_info_guide_completion_time),
                        activity.getHowto(), activity.getServer().getCompletions(),
                        activity.currentLocale(), getResources(),
                        PeoplbrainSharedPreferences.getBoolean(getContext(),
                                "empty_completion")));
            }

            //VISIBILITIES
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "visibilities")) {
                formFields.add(new GuideVisibilityFormField(
                        getString(R.string.peoplbrain_editor_info_guide_visibility),
                        activity.getHowto(), activity.getServer().getVisibilities(),
                        activity.currentLocale(), getResources(), getString(R.string.tag_info_and_parameters_visibility)));
            }

            //GROUPS
            if (PeoplbrainSharedPreferences.getBoolean(getContext(), "groups")) {
                // The publication field is shown for a new HowTo, whose id is null, with a known
                // current user. It is also shown when the HowTo belongs to the current user and
                // the activity has groups loaded. In any other case the field is left out.
                if(activity != null
                        && activity.getHowto() != null
                        && activity.getCurrentUser() != null
                        && activity.getCurrentUser().getId() != null
                        && (activity.getHowto().getId() == null
                        || (activity.getHowto().getUser() != null
                        && activity.getHowto().getUser().getId() != null
                        && activity.getHowto().getUser().getId().equals(activity.getCurrentUser().getId())
                        && activity.getGroups() != null))){
                    formFields.add(new GuidePublicationFormField(
                            getString(R.string.peoplbrain_editor_info_guide_publication_mode),
                            activity.getHowto(), activity.getGroups(), getResources()));
                }
            }

            // The adapter receives the built list, and later calls reuse it.
            recyclerView.setAdapter(new RecyclerFormFieldAdapter(formFields));
        } else {
            // On later calls the existing adapter receives the current HowTo. The set of fields
            // from the first build is kept, so preference changes made since then do not add or
            // remove rows here.
            final RecyclerFormFieldAdapter adapter = (RecyclerFormFieldAdapter) recyclerView.getAdapter();
            adapter.update(activity.getHowto());
        }
    }

}
