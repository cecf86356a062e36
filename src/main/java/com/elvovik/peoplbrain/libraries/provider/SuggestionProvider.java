package com.elvovik.peoplbrain.libraries.provider;

import android.annotation.SuppressLint;
import android.content.SearchRecentSuggestionsProvider;

@SuppressLint("Registered")
public class SuggestionProvider extends SearchRecentSuggestionsProvider {
    /**
     * Recent suggestions keep only the typed query text, with no second display line.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;
}
