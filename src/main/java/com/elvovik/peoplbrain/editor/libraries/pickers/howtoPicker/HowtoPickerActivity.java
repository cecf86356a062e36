package com.elvovik.peoplbrain.editor.libraries.pickers.howtoPicker;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.activities.BasePicker;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.BasePickerListAdapter;
import com.elvovik.peoplbrain.editor.libraries.pickers.howtoPicker.views.HowtoPickerViewHolder;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

import java.util.ArrayList;

/**
 * Picker activity of Howtos.
 * 
 */
public class HowtoPickerActivity extends BasePicker
{
    /**
     * Key to use in Bundle extras to get a session id.
     */
    public static final String EXTRA_SESSION_ID = "peoplbrain.search.extra.SESSION_ID";

    /**
     * Key to use in Bundle extras to get a language code.
     */
    public static final String EXTRA_LANG = "peoplbrain.search.extra.LANG";

    /**
     * Key to use in Bundle extras to get the selected howto as a result.
     */
    public static final String EXTRA_RESULT_HOWTO = "peoplbrain.search.extra.result.howto";

    /**
     * Session identifier passed in the extras.
     */
    private String sessionId = null;

    /**
     * Searches howtos with the parameter as a query.
     * 
     * @param query A String.
     * @return A list of howtos.
     */
    private PeoplbrainCollection<HowTo> searchHowtos(String... query)
    {
        // Replaced by null when the search throws, so callers can tell a failure from no results.
        PeoplbrainCollection<HowTo> howtos = new PeoplbrainCollection<HowTo>();
        HowToService service = new HowToService(PeoplbrainClientSession.getInstance().getClient(this));
        try
        {
            // Runs on the SearchTask background thread. Only the first query string is used.
            howtos = service.find().setQuery(query[0]).setUserSession(PeoplbrainUserSession.getInstance().getUser(this))
                    .setLimit(0).setCallbackParameterContext(this)
                    .execute();
        }
        catch (PeoplbrainException e)
        {
            // Errors are logged and null is returned, so the caller can tell a failed search from
            // an empty one.
            System.err.println("PEOPLBRAIN- HowtoPicker PeoplbrainError : " + e.getMessage());
            howtos = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println("PEOPLBRAIN- Error : " + e.getMessage());
            howtos = null;
        }

        return howtos;
    }

    /**
     * Transfers a list of howtos into an ArrayList.
     * 
     * @param collection The list of howtos.
     * @return An ArrayList of howtos.
     */
    private ArrayList<HowTo> toList(PeoplbrainCollection<HowTo> collection)
    {
        // A null collection gives an empty list.
        ArrayList<HowTo> list = new ArrayList<HowTo>();
        if ( collection != null )
        {
            for (HowTo howto : collection.getResult())
            {
                list.add(howto);
            }
        }

        return list;
    }

    /*
     * (non-Javadoc)
     * 
     * @see BasePicker#createAdapter()
     */
    @Override
    protected BasePickerListAdapter createAdapter()
    {
        // Created once and cached, so onCreate() and SearchTask always reach the same adapter that
        // BasePicker set on the list. The activity is also its click listener.
        if ( adapter == null )
        {
            adapter = new BasePickerListAdapter(this, this);
        }
        return adapter;
    }

    /*
     * (non-Javadoc)
     * 
     * @see BasePicker#getHintSearchView()
     */
    @Override
    public String getHintSearchView()
    {
        return getResources().getString(R.string.peoplbrain_picker_howto_hint_search_view);
    }

    /*
     * (non-Javadoc)
     * 
     * @see BasePicker#getItemViewHolder()
     */
    @Override
    public Class getItemViewHolder()
    {
        return HowtoPickerViewHolder.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see BasePicker#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate() has already built the adapter and the search field, so both exist
        // below.
        super.onCreate(savedInstanceState);

        // Both the session id and the language are required; a missing one calls finish().
        // finish() does not return early, so the rest of onCreate() still runs.
        if ( getIntent() != null && getIntent().getExtras() != null )
        {
            // SessionId
            if ( getIntent().getExtras().getString(HowtoPickerActivity.EXTRA_SESSION_ID) != null )
            {
                sessionId = getIntent().getExtras().getString(HowtoPickerActivity.EXTRA_SESSION_ID);
            }
            else
            {
                finish();
            }

            if ( getIntent().hasExtra(HowtoPickerActivity.EXTRA_LANG)
                    && getIntent().getExtras().getString(HowtoPickerActivity.EXTRA_LANG) != null )
            {
                String lang = getIntent().getExtras().getString(HowtoPickerActivity.EXTRA_LANG);
                // The language is stored on the adapter, where holders can read it with getLang().
                if ( createAdapter() != null )
                {
                    createAdapter().setLang(lang);
                }
            }
            else
            {
                finish();
            }
        }

        // The search field gets focus after BasePicker cleared it in initSearchView().
        searchView.requestFocus();
    }

    /*
     * (non-Javadoc)
     * 
     * @see androidx.appcompat.widget.SearchView.OnQueryTextListener#onQueryTextSubmit(java.lang.String)
     */
    @Override
    public boolean onQueryTextSubmit(String arg0)
    {
        // Submitting starts a search right away, separate from the delayed search in
        // onQueryTextChange(). Each submit starts a new task.
        new SearchTask().execute(arg0);
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * RecyclerViewClickListener
     * #recyclerViewItemClicked(android.view.View, int, boolean)
     */
    @Override
    public void recyclerViewItemClicked(View view, int position, boolean isLongClick)
    {
        Intent intent = new Intent();
        // The result extra is null if the position is out of range.
        intent.putExtra(HowtoPickerActivity.EXTRA_RESULT_HOWTO, adapter.getItemAtPosition(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Class that handles async tasks to display the search.
     * 
     */
    private class SearchTask extends AsyncTask<String, Integer, PeoplbrainCollection<HowTo>>
    {
        /**
         * Executes the search.
         * 
         * @param query Parameters of the Howto query.
         * @return A list of howtos.
         */
        protected PeoplbrainCollection<HowTo> runSearch(String... query)
        {
            return searchHowtos(query);
        }

        /**
         * Shows the howtos.
         * 
         * @param result The list of howtos.
         */
        protected void showResults(PeoplbrainCollection<HowTo> result)
        {
            super.onPostExecute(result);

            // Refresh the adapter
            if ( createAdapter() != null && result != null )
            {
                createAdapter().addItems(HowtoPickerActivity.this.toList(result));
                createAdapter().notifyDataSetChanged();
            }
            else if ( result == null )
            {
                Toast.makeText(HowtoPickerActivity.this, R.string.peoplbrain_editor_weblink_error_search, Toast.LENGTH_SHORT).show();
            }

            hideProgress();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected PeoplbrainCollection<HowTo> doInBackground(String... params)
        {
            // Runs off the UI thread and touches no views; results reach the list only through
            // onPostExecute().
            return runSearch(params);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(PeoplbrainCollection<HowTo> result)
        {
            showResults(result);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before the background search, so the progress bar shows while
            // it runs.
            super.onPreExecute();
            showProgress();
        }
    }
}
