/*
 * Lists the server's languages that the howto does not yet use as a multiple-choice list, sorted
 * by display name. The add button appends every checked code to the howto's language list held by
 * the activity. It then asks the activity to refresh its fragments, so this tab and the
 * added-languages tab are rebuilt from the updated list.
 */
package com.elvovik.peoplbrain.editor.libraries.languages.tabs;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.languages.LanguageActivity;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AvailableLanguagesFragment extends Fragment {

    private LanguageActivity languageActivity;
    private ListView languageListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        languageActivity = (LanguageActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.peoplbrain_editor_languages_available_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        languageListView = view.findViewById(R.id.language_list_available);
        // Multiple choice mode makes getCheckedItemPositions keep a checked flag per row, which
        // the add button reads.
        languageListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        if(getContext() != null) {
            HashMap<String,String> languageMap=new HashMap<>();

            for (String key : this.languageActivity.getServer().getLanguages()) {
                // Languages already on the howto are skipped, so a code shows up either on this
                // tab or on the added tab, not on both.
                if(!this.languageActivity.getHowto().getLangs().contains(key)) {
                    languageMap.put(key, GlobalUtils.getLangueNameByIso(key));
                }
            }
            // Sort the map by language name
            HashMap<String, String> orderLanguageMap = GlobalUtils.sortHashMapByValues(languageMap);

            // Codes and names come from one map, so index i in both lists is the same language;
            // they are final so the click listener can capture languageCodes.
            final ArrayList<String> languageCodes=new ArrayList<>(orderLanguageMap.keySet());
            final ArrayList<String> languageNames=new ArrayList<>(orderLanguageMap.values());

            ArrayAdapter<String> arrayAdapter =
                    new ArrayAdapter<>(getContext(),
                            android.R.layout.simple_list_item_multiple_choice,
                            languageNames);
            languageListView.setAdapter(arrayAdapter);

            Button addLanguageButton = view.findViewById(R.id.btn_add_language);

            if(addLanguageButton != null) {
                addLanguageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SparseBooleanArray checked = languageListView.getCheckedItemPositions();

                        // getCheckedItemPositions returns false for rows never touched. For
                        // example, with rows 0 and 2 checked, the codes at indexes 0 and 2 are
                        // appended in list order.
                        for (int i = 0; i < languageListView.getAdapter().getCount(); i++) {
                            if (checked.get(i)) {
                                // The code is added directly to the list object returned by the
                                // activity's howto getLangs().
                                languageActivity.getHowto().getLangs().add(languageCodes.get(i));
                            }
                        }
                        // refreshFragments runs only while the fragment is still attached to an
                        // activity.
                        if (getActivity() != null) {
                            ((LanguageActivity) getActivity()).refreshFragments();
                        }
                    }
                });
            }
        }
    }

}
