/*
 * Shows, inside a TranslateActivity, either the current-language text of one field or a
 * multi-choice list of document elements to translate, and wires a button that asks the activity
 * to translate. The mode comes from the activity's type string: onCreateView picks the layout from
 * it, and onActivityCreated fills the views to match. onViewCreated looks the views up first; a
 * view missing from the chosen layout stays null, and later steps skip it. Element selection is
 * not stored here but in the activity's list of booleans, which list clicks toggle in place.
 */
package com.elvovik.peoplbrain.editor.libraries.translate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.translate.TranslateActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class ElementToTranslateFragment extends Fragment {

    /**
     * Host activity, cast from the context in onAttach and assigned again in onCreate and
     * onCreateView; a host of any other class makes the cast throw ClassCastException.
     */
    private TranslateActivity activity;
    private ListView listView = null;
    private ArrayAdapter<String> adapter;
    private Button translateButton;
    private HashMap<String, String> data;
    private TextView currentData = null;

    public ElementToTranslateFragment() {
        // Required empty public constructor
    }

    /**
     * Built only in the "howto" mode inside onActivityCreated, so this returns null in field mode
     * or before that callback has run.
     */
    public ArrayAdapter<String> getArrayAdapter(){
        return adapter;
    }

    public ListView getListV(){
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Field mode: the intent extra is a map from language code to text, and the label shows
        // the entry for the activity's current language; a code with no entry passes null to
        // setText.
        if(activity != null && activity.getActivityType() != null && activity.getActivityType().equals("activity.translate.field")){
            if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().hasExtra("peoplbrain.translate.extra.DATA")){
                this.data = (HashMap<String, String>)getActivity().getIntent().getSerializableExtra("peoplbrain.translate.extra.DATA");
                if(data != null && currentData != null){
                    currentData.setText(data.get(((TranslateActivity)getActivity()).getCurrentLang()));
                }
            }
        }
        else if(activity != null && activity.getActivityType() != null && activity.getActivityType().equals("activity.translate.howto")){
            if(getContext() != null){
                // The resource array is copied into an ArrayList because the list from
                // Arrays.asList has a fixed size, and the adapter's add or remove calls would
                // throw on it.
                adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>(Arrays.asList(getContext().getResources().getStringArray(R.array.peoplbrain_translate_tab_element_for_translation))));
                if(listView != null){
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                            // Flips the boolean at the clicked row. The activity's list must hold
                            // at least as many entries as the resource array, or get throws
                            // IndexOutOfBoundsException.
                            if(activity.getSelectedElements() != null){
                                activity.getSelectedElements().set(position, !activity.getSelectedElements().get(position));
                            }
                        }
                    });
                    // Restores the check marks from the activity's state, for example after the
                    // fragment is recreated. The loop runs over the resource array's length, so
                    // the same size requirement holds here.
                    ArrayList<Boolean> selectedElements = activity.getSelectedElements();
                    if(selectedElements != null){
                        for (int i = 0; i < getContext().getResources().getStringArray(R.array.peoplbrain_translate_tab_element_for_translation).length; i++) {
                            listView.setItemChecked(i, selectedElements.get(i));
                        }
                    }
                }
            }
        }

        // Wired in both modes whenever the inflated layout contains the button; the translation
        // itself is done by the activity.
        if(translateButton != null){
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(activity != null){
                        activity.translate();
                    }
                }
            });
        }

    }

    /**
     * Called when the fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so the activity is set before any later lifecycle step
        // reads it.
        activity = (TranslateActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (TranslateActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = (TranslateActivity) getActivity();
        // The field type selects the plain text layout. Any other type, a null type or a null
        // activity selects the checkbox layout.
        return inflater.inflate(activity != null && activity.getActivityType() != null
                && activity.getActivityType().equals("activity.translate.field") ?
                R.layout.peoplbrain_editor_translate_elements_to_translate_fragment :
                R.layout.peoplbrain_editor_translate_elements_to_translate_fragment_checkbox,
                container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both layouts are searched for all three ids; findViewById returns null for an id the
        // layout lacks, and the null checks in onActivityCreated allow for that.
        listView      = view.findViewById(R.id.element_fo_translation_list);
        currentData   = view.findViewById(R.id.current_data);
        translateButton = view.findViewById(R.id.btn_translate);
    }
}
