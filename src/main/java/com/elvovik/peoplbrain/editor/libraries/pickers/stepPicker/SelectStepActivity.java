/*
 * Lets the user pick one page, or step, from a HowTo's current path and returns it to the caller.
 * onCreate reads the HowTo and language from the intent and may recompute the path. It then loads
 * the path's pages as the adapter's full list. Typing a query runs the adapter's filter, which
 * calls back into filterListing to match pages by step, name or a default numbered label in that
 * language. A tap puts the chosen item in the result and closes the picker.
 */
package com.elvovik.peoplbrain.editor.libraries.pickers.stepPicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.activities.FilterPicker;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.BasePickerListAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.FilterRecyclerAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.stepPicker.views.StepPickerViewHolder;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.ArrayList;
import java.util.Locale;

public class SelectStepActivity extends FilterPicker {

    public static final String EXTRA_RESULT_STEP = "peoplbrain.search.extra.result.step";
    public static final String EXTRA_HOWTO = "peoplbrain.select.extra.HOWTO";
    public static final String EXTRA_LANG = "peoplbrain.select.extra.LANG";
    /**
     * Read as an inverted flag: the path is recomputed only when this extra is present and false.
     * Leaving it out, or passing true, keeps the HowTo's stored path.
     */
    public static final String EXTRA_PATHS = "peoplbrain.select.extra.PATHS";
    private HowTo howTo;
    private String lang;
    private boolean computePaths = false;

    @Override
    protected BasePickerListAdapter createAdapter() {
        // Created once and cached, so the many later calls act as a getter. This activity is
        // passed for both constructor arguments.
        if (this.adapter == null)
            this.adapter = new FilterRecyclerAdapter(this, this);
        return this.adapter;
    }

    @Override
    public ArrayList<PeoplbrainObject> filterListing(ArrayList<PeoplbrainObject> originals, CharSequence constraint) {

        ArrayList<PeoplbrainObject> results = new ArrayList<>();
        // Entries that are not a Page are always left out of the result.
        for (PeoplbrainObject original : originals) {
            if (original instanceof Page) {
                Page page = (Page) original;
                String ctxt = constraint.toString().toLowerCase(Locale.getDefault()); // Keywords to search
                // The third branch applies only when both step and name are missing or blank in this
                // language. The page is then matched against the default label plus its one-based
                // position. For example, position 2 gives the label followed by " 3".
                if ((page.getStep().get(lang) != null && !page.getStep().get(lang).isEmpty() && page.getStep().get(lang).toLowerCase(Locale.getDefault()).contains(ctxt)) // search in step
                        || (page.getName().get(lang) != null && !page.getName().get(lang).isEmpty() && page.getName().get(lang).toLowerCase(Locale.getDefault()).contains(ctxt)) // search in page name
                        || (isBlankText(page.getStep().get(lang)) && isBlankText(page.getName().get(lang)) && (getString(R.string.peoplbrain_editor_comments_step_name) + " " + (page.getPosition() + 1)).toLowerCase(Locale.getDefault()).contains(ctxt))) { // search in default step name
                    results.add(original);
                }
            }
        }

        return results;
    }

    /**
     * HTML markup is stripped before the blank check, so text such as "<p> </p>" counts as blank.
     * Any value that is not a String fails the cast.
     */
    private boolean isBlankText(Object text) {
        return text == null || Html.fromHtml((String) text).toString().trim().isEmpty();
    }

    public String getHintSearchView() {
        return getResources().getString(R.string.peoplbrain_picker_step_hint_search_view);
    }

    public Class getItemViewHolder() {
        return StepPickerViewHolder.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // finish() only asks for the activity to close, and the rest of onCreate still runs.
            // The howTo null check further down is what stops pages from loading when this extra
            // is missing.
            if (getIntent().getExtras().getSerializable(EXTRA_HOWTO) != null)
                this.howTo = (HowTo) getIntent().getExtras().getSerializable(EXTRA_HOWTO);
            else
                finish();

            if (getIntent().hasExtra(EXTRA_LANG) && getIntent().getExtras().getString(EXTRA_LANG) != null) {
                this.lang = getIntent().getExtras().getString(EXTRA_LANG);
                if (createAdapter() != null)
                    createAdapter().setLang(lang);
            } else
                finish();

            if (getIntent().hasExtra(EXTRA_PATHS)) {
                // For example, EXTRA_PATHS=false sets computePaths to true, so the path is rebuilt
                // from the user session before the pages are loaded.
                this.computePaths = !getIntent().getBooleanExtra(EXTRA_PATHS, false);
            }
        }

        if (this.createAdapter() != null && this.howTo != null) {
            if (this.computePaths)
                this.howTo.setCurrentPath(GlobalUtils.getPath(this.getApplicationContext(), PeoplbrainUserSession.getInstance(), this.howTo, true));

            this.createAdapter().addOriginals(this.howTo.getPageCurrentPath());
        }
    }

    /**
     * Every keystroke re-runs the filter. Returning false leaves the SearchView's default handling
     * in place.
     */
    public boolean onQueryTextChange(String newText) {
        if (this.createAdapter() instanceof FilterRecyclerAdapter)
            ((FilterRecyclerAdapter) this.createAdapter()).getFilter().filter(newText);

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing extra here, since the list already follows each change in the
        // text.
        return false;
    }

    @Override
    public void recyclerViewItemClicked(View v, int position, boolean longClick) {
        Intent resultIntent = new Intent();
        // The item at the tapped position in the filtered list is returned under
        // EXTRA_RESULT_STEP. The picker then closes with RESULT_OK.
        resultIntent.putExtra(EXTRA_RESULT_STEP, this.createAdapter().getItemAtPosition(position));
        setResult(RESULT_OK, resultIntent);
        finish();
    }


}
