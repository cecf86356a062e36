/*
 * Activity that reads a server, the facet counts and the current search from its intent, builds
 * one FacetSpinner per filter field, and on apply writes the chosen values back into that same
 * search object and returns it. Each FacetSpinner keeps a list of raw values parallel to its
 * labels, whose first entry null stands for "all", so the selected position maps straight back to
 * a value or to a cleared field. Labels come from getValueName, which looks ids up in the server's
 * collections and falls back to the raw value. Reset returns only a flag and leaves the search
 * unchanged.
 */
package com.elvovik.peoplbrain.libraries.howto.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.bean.HowToSearch;
import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Category;
import com.elvovik.peoplbrain.model.Completion;
import com.elvovik.peoplbrain.model.Difficulty;
import com.elvovik.peoplbrain.model.DocumentType;
import com.elvovik.peoplbrain.model.Facet;
import com.elvovik.peoplbrain.model.FacetFields;
import com.elvovik.peoplbrain.model.Server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Filter screen of the how-to lists, started for a result (request 118) by HowtoListFragment. It
 * shows one spinner per facet field the server counted with the list, each value with its count,
 * and hands back the chosen values in a HowToSearch, or the reset extra to drop every filter.
 * Facet fields the server did not count keep their spinner hidden.
 */
public class HowtoSearchFilter extends AppCompatActivity {

    /**
     * Facet fields the how-to lists ask howTo/find to count.
     */
    public static final String[] HOWTO_SEARCH_FACET_FIELD = {"lang", "idcat", "idcompletiontime", "iddifficulty",
            "iddocumenttype", "is_form", "is_guide"};
    /**
     * The publishing list also counts the publication status of the last revision.
     */
    public static final String[] HOWTO_SEARCH_FACET_FIELD_PUBLISHING = {"lang", "idcat", "idcompletiontime",
            "iddifficulty", "iddocumenttype", "is_form", "is_guide", "last_revision_publication_status"};

    /**
     * The server supplies the category, completion, difficulty and document type collections used
     * to name ids; without it those values show their raw ids.
     */
    public static final String EXTRA_SERVER = "peoplbrain.howto.search.filter.extra.SERVER";
    public static final String EXTRA_FACET = "peoplbrain.howto.search.filter.extra.FACET";
    public static final String EXTRA_HOWTO_SEARCH = "peoplbrain.howto.search.filter.extra.howto.SEARCH";
    public static final String EXTRA_HOWTO_SEARCH_DEFAULT = "peoplbrain.howto.search.filter.extra.howto.search.DEFAULT";
    public static final String EXTRA_RESULT_HOWTO_SEARCH = "peoplbrain.howto.search.filter.extra.result.howtosearch";
    public static final String EXTRA_RESULT_RESET = "peoplbrain.howto.search.filter.extra.result.reset";

    /**
     * May be null; every lookup through it checks first.
     */
    private Server server;
    /**
     * The search received, mutated by buildSearch and returned as the result.
     */
    private HowToSearch howToSearch;

    private FacetSpinner langSpinner;
    private FacetSpinner categorySpinner;
    private FacetSpinner completionSpinner;
    private FacetSpinner difficultySpinner;
    private FacetSpinner documentTypeSpinner;
    private FacetSpinner formSpinner;
    private FacetSpinner guideSpinner;
    private FacetSpinner publicationStatusSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_howto_search_filter);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.peoplbrain_search_filter_title));
        }

        Intent intent = getIntent();
        server = (Server) intent.getSerializableExtra(EXTRA_SERVER);
        Facet facet = (Facet) intent.getSerializableExtra(EXTRA_FACET);
        // The current search takes precedence over the default one; with neither, an empty
        // HowToSearch is used, so every spinner starts on "all".
        howToSearch = (HowToSearch) intent.getSerializableExtra(EXTRA_HOWTO_SEARCH);
        if (howToSearch == null) howToSearch = (HowToSearch) intent.getSerializableExtra(EXTRA_HOWTO_SEARCH_DEFAULT);
        if (howToSearch == null) howToSearch = new HowToSearch();
        // Without facet counts every spinner holds only "all" and is hidden.
        FacetFields fields = facet != null ? facet.getFacetFields() : null;

        langSpinner = new FacetSpinner(R.id.howto_search_filter_lang, "lang",
                fields != null ? fields.getLang() : null, howToSearch.getLang());
        categorySpinner = new FacetSpinner(R.id.howto_search_filter_category, "idcat",
                fields != null ? fields.getIdcat() : null, howToSearch.getIdcat());
        completionSpinner = new FacetSpinner(R.id.howto_search_filter_completion, "idcompletiontime",
                fields != null ? fields.getIdcompletiontime() : null, howToSearch.getIdcompletiontime());
        difficultySpinner = new FacetSpinner(R.id.howto_search_filter_difficulty, "iddifficulty",
                fields != null ? fields.getIddifficulty() : null, howToSearch.getIddifficulty());
        documentTypeSpinner = new FacetSpinner(R.id.howto_search_filter_documenttype, "iddocumenttype",
                fields != null ? fields.getIddocumenttype() : null, howToSearch.getIddocumenttype());
        formSpinner = new FacetSpinner(R.id.howto_search_filter_form, "is_form",
                fields != null ? fields.getIsForm() : null, howToSearch.getIsForm());
        guideSpinner = new FacetSpinner(R.id.howto_search_filter_guide, "is_guide",
                fields != null ? fields.getIsGuide() : null, howToSearch.getIsGuide());
        // Only a single chosen status is shown as selected; the publishing list's default holds two.
        ArrayList<String> statuses = howToSearch.getLastRevisionPublicationStatus();
        publicationStatusSpinner = new FacetSpinner(R.id.howto_search_filter_publication_status, "last_revision_publication_status",
                fields != null ? fields.getLastRevisionPublicationStatus() : null,
                statuses != null && statuses.size() == 1 ? statuses.get(0) : null);

        findViewById(R.id.howto_search_filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result carries the same HowToSearch object that arrived, with the spinner
                // choices written into it.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_HOWTO_SEARCH, buildSearch()));
                finish();
            }
        });
        findViewById(R.id.howto_search_filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset carries only the flag; the caller decides which filters to drop.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT_RESET, true));
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving by the up arrow sets no result, so the caller receives RESULT_CANCELED and keeps
        // its search.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the chosen values into the search received; "all" clears a field. For the publishing
     * list, a cleared status lets the list put back its default statuses.
     */
    private HowToSearch buildSearch() {
        // Each setter receives null when its spinner is on "all" or has no view, which clears that
        // field.
        howToSearch.setLang(langSpinner.getSelectedValue());
        howToSearch.setIdcat(toInteger(categorySpinner.getSelectedValue()));
        howToSearch.setIdcompletiontime(toInteger(completionSpinner.getSelectedValue()));
        howToSearch.setIddifficulty(toInteger(difficultySpinner.getSelectedValue()));
        howToSearch.setIddocumenttype(toInteger(documentTypeSpinner.getSelectedValue()));
        howToSearch.setIsForm(formSpinner.getSelectedValue());
        howToSearch.setIsGuide(guideSpinner.getSelectedValue());
        // A hidden status spinner leaves the received statuses untouched, so a list default of
        // several statuses survives; a shown one replaces them with the single chosen status or
        // with null for "all".
        if (publicationStatusSpinner.isShown()) {
            String status = publicationStatusSpinner.getSelectedValue();
            ArrayList<String> statuses = null;
            if (status != null) {
                statuses = new ArrayList<>();
                statuses.add(status);
            }
            howToSearch.setLastRevisionPublicationStatus(statuses);
        }
        return howToSearch;
    }

    /**
     * Facet keys arrive as strings: null stays null and "12" becomes 12.
     */
    private static Integer toInteger(String value) {
        return value != null ? Integer.valueOf(value) : null;
    }

    /**
     * Display name of one facet value: the server's name for ids, the language name for
     * languages, yes or no for the form and guide flags.
     */
    private String getValueName(String field, String value) {
        String name = null;
        Object object = null;
        switch (field) {
            case "lang":
                // Named in the device language, e.g. "fr" shows as "French" on an English device.
                name = new Locale(value).getDisplayLanguage();
                break;
            case "idcat":
                object = getById(server != null ? server.getCategories() : null, value);
                if (object != null) name = getLocaleName(((Category) object).getName());
                break;
            case "idcompletiontime":
                object = getById(server != null ? server.getCompletions() : null, value);
                if (object != null) name = getLocaleName(((Completion) object).getName());
                break;
            case "iddifficulty":
                object = getById(server != null ? server.getDifficulties() : null, value);
                if (object != null) name = getLocaleName(((Difficulty) object).getName());
                break;
            case "iddocumenttype":
                object = getById(server != null ? server.getDocumenttypes() : null, value);
                if (object != null) name = getLocaleName(((DocumentType) object).getName());
                break;
            case "is_form":
            case "is_guide":
                // Both "true" and "1" read as yes; every other value reads as no.
                name = getString("true".equals(value) || "1".equals(value) ? R.string.peoplbrain_search_filter_yes : R.string.peoplbrain_search_filter_no);
                break;
            default:
                break;
        }
        // A missing or empty name falls back to the raw value, so an unknown category id "7" is
        // shown as "7".
        return name != null && !name.isEmpty() ? name : value;
    }

    /**
     * Returns null when there is no collection, no loaded result, or the id is not a number,
     * rather than throwing.
     */
    private static Object getById(PeoplbrainCollection<?> collection, String id) {
        if (collection == null || collection.getResult() == null) return null;
        try {
            return collection.getById(Long.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The name in the device language, else the first one given.
     */
    private static String getLocaleName(Map<String, String> names) {
        if (names == null || names.isEmpty()) return null;
        // The device language's name is preferred; otherwise the first value the map's iterator
        // returns is used.
        String name = names.get(Locale.getDefault().getLanguage());
        return name != null ? name : names.values().iterator().next();
    }

    /**
     * One facet field: a {@link LinearSpinner} listing "all" then every counted value.
     */
    private class FacetSpinner {
        /**
         * May be null when the layout lacks the id; the spinner then counts as hidden and selects
         * nothing.
         */
        private final LinearSpinner view;
        /**
         * Raw values parallel to the adapter labels; index 0 is null for "all".
         */
        private final List<String> values = new ArrayList<>();

        FacetSpinner(int viewId, String field, HashMap<?, Integer> counts, Object selected) {
            view = findViewById(viewId);
            List<String> labels = new ArrayList<>();
            labels.add(getString(R.string.peoplbrain_search_filter_all));
            values.add(null);
            if (counts != null) {
                for (Map.Entry<?, Integer> entry : counts.entrySet()) {
                    // A null key is skipped so that null keeps meaning only "all".
                    if (entry.getKey() == null) continue;
                    String value = String.valueOf(entry.getKey());
                    values.add(value);
                    // Label such as "French (3)": the display name followed by the server's count.
                    labels.add(getValueName(field, value) + " (" + entry.getValue() + ")");
                }
            }
            if (view == null) return;
            // With nothing counted there is nothing to choose.
            view.setVisibility(values.size() > 1 ? View.VISIBLE : View.GONE);
            Spinner spinner = view.getSpinner();
            if (spinner == null) return;
            ArrayAdapter<String> adapter = new ArrayAdapter<>(HowtoSearchFilter.this, android.R.layout.simple_spinner_item, labels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The current choice is compared as a string, so an Integer 12 in the search matches
            // the key "12"; a value the server no longer counts gives -1, which falls back to
            // "all".
            int position = selected != null ? values.indexOf(String.valueOf(selected)) : 0;
            spinner.setSelection(Math.max(position, 0));
        }

        boolean isShown() {
            return view != null && view.getVisibility() == View.VISIBLE;
        }

        String getSelectedValue() {
            // Without a view or spinner nothing is selected, which buildSearch treats as "all".
            if (view == null || view.getSpinner() == null) return null;
            int position = view.getSpinner().getSelectedItemPosition();
            // Guards INVALID_POSITION and any position beyond the values list.
            return position >= 0 && position < values.size() ? values.get(position) : null;
        }
    }
}
