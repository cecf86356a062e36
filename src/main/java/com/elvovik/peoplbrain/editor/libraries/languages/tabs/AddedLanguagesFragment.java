/*
 * Shows the languages already set on the host activity's howto as a list sorted by display name,
 * with a delete icon on each row. onAttach keeps the host as a LanguageActivity. onViewCreated
 * builds code and name lists from one sorted map. The adapter's delete callback maps a row
 * position back to its code and hands that code to the activity.
 */
package com.elvovik.peoplbrain.editor.libraries.languages.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.languages.LanguageActivity;
import com.elvovik.peoplbrain.editor.libraries.languages.LanguageAdapter;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddedLanguagesFragment extends Fragment implements LanguageAdapter.LanguageListenerInterface {


    private ArrayList<String> languageCodes;
    private ArrayList<String> languageNames;

    private LanguageActivity languageActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity class, and later
        // methods use this field without a null check.
        languageActivity = (LanguageActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.peoplbrain_editor_languages_added_fragment, container, false);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView languageListView = view.findViewById(R.id.language_list);
        if (languageListView != null) {
            HashMap<String, String> languageMap = new HashMap<>();

            for (String key : languageActivity.getHowto().getLangs()) {
                languageMap.put(key, GlobalUtils.getLangueNameByIso(key));
            }

            // Sort the map by language name
            HashMap<String, String> orderLanguageMap = GlobalUtils.sortHashMapByValues(languageMap);

            // Both lists are read from the same map instance, so their iteration orders match and
            // the name in row i belongs to the code at index i.
            languageCodes = new ArrayList<>(orderLanguageMap.keySet());
            languageNames = new ArrayList<>(orderLanguageMap.values());

            LanguageAdapter arrayAdapter = new LanguageAdapter(getContext(), this,
                    R.layout.peoplbrain_editor_language_adapter_item, languageNames);
            languageListView.setAdapter(arrayAdapter);
        }
    }

    @Override
    public void deletedIconClicked(int currentPosition) {
        // currentPosition indexes the adapter's languageNames, which lines up with languageCodes,
        // so the matching code is passed on.
        languageActivity.langueDeleted(languageCodes.get(currentPosition));
    }
}
