package com.elvovik.peoplbrain.libraries.provider;

import android.annotation.SuppressLint;
import android.content.SearchRecentSuggestionsProvider;

@SuppressLint("Registered")
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * Recent suggestions keep only the typed query text, with no second display line.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    /**
     * The authority is the app's package name plus ".SuggestionProvider", as its callers build it
     * (and the manifest and the searchable configuration declare it).
     */
    @Override
    public boolean onCreate() {
        setupSuggestions(getContext().getPackageName() + ".SuggestionProvider", MODE);
        return super.onCreate();
    }
}
