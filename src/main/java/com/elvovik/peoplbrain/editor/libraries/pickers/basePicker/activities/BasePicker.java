package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.BasePickerItemDecorator;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters.BasePickerListAdapter;
import com.elvovik.peoplbrain.editor.libraries.utils.SearchHandler;

/**
 * Base Activity class of all the pickers.<br>
 * The results list is shown in the center of the screen and a search field is displayed at the top.
 * 
 */
public abstract class BasePicker extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewClickListener
{
    /**
     * Search field.
     */
    protected SearchView searchView = null;

    /**
     * Loading progress bar.
     */
    private ProgressBar progressBar;

    /**
     * "x" button inside the search field.
     */
    private ImageView closeButton = null;

    /**
     * Adapter of the activity.
     */
    protected BasePickerListAdapter adapter;

    /**
     * Handler of the search operation.
     */
    private final SearchHandler searchHandler = new SearchHandler(this);

    /**
     * initializes the search field.
     */
    private void initSearchView()
    {
        // The close button found here is what showProgress() and hideProgress() toggle, so this
        // must run before either of them is called.
        searchView = (SearchView) findViewById(R.id.search_view);

        if ( searchView != null )
        {
            // The hint comes from the subclass, so getHintSearchView() is called during
            // onCreate().
            searchView.setQueryHint(getHintSearchView());
            searchView.clearFocus();
            searchView.setOnQueryTextListener(this);

            // Find resource of close button (imageView " x " inside the search field)
            closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        }
    }

    /**
     * Shows the loading progress bar.
     */
    protected void showProgress()
    {
        // The progress bar and the "x" button share a spot, so one is shown while the other is
        // hidden. Either view may be missing from the layout, so each is null-checked.
        if ( progressBar != null )
        {
            progressBar.setVisibility(View.VISIBLE);
        }

        if ( closeButton != null )
        {
            closeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the loading progress bar.
     */
    protected void hideProgress()
    {
        if ( progressBar != null )
        {
            progressBar.setVisibility(View.INVISIBLE);
        }

        if ( closeButton != null )
        {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates and returns the adapter of the activity.<br>
     * Called in {@link BasePicker#onCreate(Bundle) onCreate()}.
     * 
     * @return An adapter.
     */
    protected abstract BasePickerListAdapter createAdapter();

    /**
     * Returns the hint of the search field.
     * 
     * @return A String.
     */
    protected abstract String getHintSearchView();

    /**
     * Returns the type of the ViewHolder in charge of showing values in the cells of the
     * list.<br>
     * Must be a BaseItemViewHolder.
     * 
     * @return A class
     */
    public abstract Class getItemViewHolder();

    /*
     * (non-Javadoc)
     * 
     * @see androidx.appcompat.app.AppCompatActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_editor_base_picker_activity);

        // Don't finish on touch outside
        setFinishOnTouchOutside(false);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.base_picker_activity_toolbar);

        if ( toolbar != null )
        {
            // Sets the Toolbar to act like the ActionBar.
            setSupportActionBar(toolbar);
        }

        if ( getSupportActionBar() != null )
        {
            // Configures the display options of the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getSupportActionBar().setDisplayShowTitleEnabled(false);

            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Creates the search field
        initSearchView();

        // Creates the listing
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.base_picker_activity_listview);

        // Creates the loading progress bar
        progressBar = (ProgressBar) findViewById(R.id.search_progress_bar);
        // hideProgress() makes the close button visible, so it is hidden again below while the
        // query is still empty.
        hideProgress();

        if ( closeButton != null )
        {
            closeButton.setVisibility(View.INVISIBLE);
        }

        // Creates and sets the adapter in the list
        adapter = createAdapter();
        // createAdapter() is called after initSearchView(), so subclasses that build their adapter
        // lazily get it created here first.
        recyclerView.setAdapter(adapter);
        // Two-column grid; the decoration below adds 4 px around each cell.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Adds a padding to the items of the list
        recyclerView.addItemDecoration(new BasePickerItemDecorator(4));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * androidx.appcompat.app.AppCompatActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() )
        {
            // Up arrow in the toolbar
            case android.R.id.home:
                // Focus is cleared before finishing. super is still called so default menu
                // handling also runs.
                searchView.clearFocus();
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * 
     * @see androidx.appcompat.widget.SearchView.OnQueryTextListener#onQueryTextChange(java.lang.String)
     */
    @Override
    public boolean onQueryTextChange(String arg0)
    {
        // Debounce: each non-empty change cancels the pending message 100 and schedules a new one
        // 750 ms later. Typing a, b, c within 750 ms sends only "abc" to the search handler.
        if ( arg0 != null && arg0.length() > 0 )
        {
            showProgress();
            // Restarts the delayed search on each change of the query
            searchHandler.removeMessages(SearchHandler.MESSAGE_TEXT_CHANGED);
            searchHandler.sendMessageDelayed(searchHandler.obtainMessage(SearchHandler.MESSAGE_TEXT_CHANGED, arg0),
                    SearchHandler.DEFAULT_AUTOCOMPLETE_DELAY);
        }
        else
        {
            // An empty or null query cancels the pending search and hides the progress bar; it
            // does not schedule a search.
            searchHandler.removeMessages(SearchHandler.MESSAGE_TEXT_CHANGED);
            hideProgress();
        }

        // Returning false lets the SearchView run its default behaviour.
        return false;
    }

}
