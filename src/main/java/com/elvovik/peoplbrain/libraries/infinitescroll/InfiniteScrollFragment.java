/*
 * Pages data into a RecyclerView for subclasses, which supply executeTask, showResult, the list
 * id, column counts and the default item type. The fragment runs one PeoplbrainAsyncTask at a time
 * to fetch a collection in the background and appends it to a shared PeoplbrainListAdapter.
 * Loading starts when the view is created, on swipe-to-refresh, from the refresh menu item or on a
 * session update, and the scroll listener asks for further pages near the end of the list. The
 * running flag and the asyncTask field together keep a single load in flight, and results from a
 * task that is no longer current are dropped. A progress row is added before each extra page and
 * removed when the page arrives, and an EmptyType row stands in when nothing is returned.
 */
package com.elvovik.peoplbrain.libraries.infinitescroll;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.client.PeoplbrainRequestResponse;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.activities.MainActivity;
import com.elvovik.peoplbrain.libraries.fragment.TabbedPageFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.EmptyType;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.ProgressType;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.TextType;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.EmptyItemViewHolder;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.NotFoundItemViewHolder;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.ProgressItemViewHolder;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.TextItemViewHolder;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.Notification;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public abstract class InfiniteScrollFragment extends TabbedPageFragment  implements ItemClickListener{

    protected RecyclerView list;
    protected SwipeRefreshLayout swipeRefreshLayout = null;
    private PeoplbrainEndlessRecyclerOnScrollListener scrollListener = null;
    private PeoplbrainAsyncTask asyncTask;
    /**
     * True from startTask until the current task delivers or is cancelled; it stops a second load
     * from starting and makes onLoadMore ignore scroll events meanwhile.
     */
    private boolean running = false;



    /**
     * Set once a result has been delivered and cleared in onPreExecute; onViewCreated uses it to
     * skip reloading a retained fragment whose list already holds results.
     */
    private boolean loaded = false;
    private boolean succeeded = false;
    /**
     * Reset before each run and set only in the catch blocks of fetchCollection, so it stays null
     * after a successful load; subclasses read it through getLastException.
     */
    private Exception lastException = null;

    /**
     * One-based page number that subclasses read through getPage inside executeTask; onLoadMore
     * advances it and refreshList resets it to 1.
     */
    private int page = 1;
    /**
     * Divisor that turns an item count into a page number in onLoadMore; it is a float so the
     * division is not truncated before Math.ceil.
     */
    private float itemsPerPage = 16;

    protected PeoplbrainListAdapter adapter;

    /**
     * A single shared placeholder instance, appended while a further page loads and removed again
     * in deliverResult.
     */
    private ProgressType progressItem;
    /**
     * View type code for the EmptyType row, used by both getViewType and getItemViewHolder(int) so
     * the two mappings agree.
     */
    public static final int VIEW_TYPE_EMPTY = -1;

    private boolean isLoaded() {

        return (this.loaded);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, scroll listener and task across configuration
        // changes, which is why onViewCreated reuses them when they are not null.
        setRetainInstance(true);
        progressItem = new ProgressType();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            list = (RecyclerView) view.findViewById(getListRes());

            this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
            if(this.swipeRefreshLayout!=null)
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshList();
                    }


                });
            // The offline banner is hidden when the activity reports a connection at creation time
            // and shown otherwise.
            TextView tv = (TextView) view.findViewById(R.id.offline_banner);
            if(tv!=null)
                tv.setVisibility((UtilsOffline.isOnline(getActivity()) ? View.GONE : View.VISIBLE));
        }

        return view;

    }


    @Override
    public void updatePageCanvas() {

        super.updatePageCanvas();
        // In portrait, waits for the next layout pass before recolouring and raising the app bar,
        // then removes the listener so this runs only once per call.
        if(!getResources().getBoolean(R.bool.peoplbrain_landscape_mode) && getView()!=null) {
            ViewTreeObserver vto = getView().getViewTreeObserver();
            if (vto != null)
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (getActivity() != null) {
                            AppBarLayout actionbar = (AppBarLayout) (getActivity()).findViewById(R.id.app_bar_layout);
                            if (actionbar != null) {
                                // The getColor overload that takes a theme exists only from API
                                // 23, so older devices use the single-argument form.
                                actionbar.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getResources().getColor(R.color.colorPrimary,null) : getResources().getColor(R.color.colorPrimary));
                                actionbar.bringToFront();
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                    actionbar.setElevation(4.0F);
                            }
                        }
                        if (getView()!=null && getView().getViewTreeObserver() != null) {
                            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                    }
                });
        }
        showAppBar();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation the adapter starts from an empty collection with zero results; a
        // retained adapter is kept, and any selection saved in onSaveInstanceState puts it back
        // into action mode.
        if (adapter == null) {
            PeoplbrainCollection<Object> collection = new PeoplbrainCollection<>();
            collection.setNbResults(0L);
            collection.setResult(new ArrayList<Object>());

            adapter = new PeoplbrainListAdapter(collection, InfiniteScrollFragment.this,actionModeEnabled());

            adapter.setListener(this);
        }else{
            if(savedInstanceState!=null && savedInstanceState.containsKey("actionModeSelectedItems") && savedInstanceState.getSerializable("actionModeSelectedItems")!=null) {
                ArrayList<Object> arrayList = (ArrayList<Object>) savedInstanceState.getSerializable("actionModeSelectedItems");
                adapter.actionModeOn(getContext(),(arrayList));
            }
        }


        // Layout setup runs only while the list has no adapter, so a list that already has one is
        // not given a second scroll listener or decoration.
        if (list != null && list.getAdapter() == null) {
            LinearLayoutManager layoutManager;
            RecyclerView.ItemDecoration itemDecoration;
            // Notifications use a single-column list with no spacing; every other type uses a grid
            // whose column count comes from the subclass.
            if (getDefaultObjectType().equals(Notification.class)) {
                layoutManager = new LinearLayoutManager(getContext());
                itemDecoration = new PeoplbrainItemDecorator(0);
            } else {
                layoutManager = new GridLayoutManager(getContext(), getItemColumnCount(getDefaultObjectType()));
                ((GridLayoutManager) layoutManager).setSpanCount(getItemColumnCount(getDefaultObjectType()));
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        Object object = ((PeoplbrainListAdapter) list.getAdapter()).getItems().getResult().get(position);
                        if (object != null && getDefaultObjectType().isInstance(object))
                            return 1;
                        return getItemColumnCount(getDefaultObjectType());
                    }
                });
                itemDecoration = new PeoplbrainItemDecorator(getResources().getDimensionPixelSize(R.dimen.item_spaces));
            }


            if (scrollListener == null) {
                scrollListener = new PeoplbrainEndlessRecyclerOnScrollListener(layoutManager,getDefaultObjectType(),getItemViewHolder(getDefaultObjectType())) {
                    @Override
                    public void onLoadEnd() {

                    }
                    @Override
                    public void onLoadMore(int current_page) {
                        // The check against running means repeated scroll events during a load add
                        // no further progress rows or tasks.
                        if(!running){

                            // Turns the counted items into the next page; with 16 per page, 32
                            // items gives ceil(2)+1 = 3, and 20 items gives ceil(1.25)+1 = 3 as
                            // well.
                            setPage((int) (Math.ceil(current_page/getItemsPerPage())+1));
                            ((PeoplbrainListAdapter) list.getAdapter()).add((progressItem));
                            list.getAdapter().notifyItemInserted(current_page);
                            startTask();
                        }


                    }


                };
            } else {
                // A retained listener keeps its counters but has to follow the new layout manager.
                scrollListener.setLayoutManager(layoutManager);
            }

            list.setHasFixedSize(true);
            list.setLayoutManager(layoutManager);
            list.addOnScrollListener(scrollListener);
            list.setAdapter(adapter);
            // The span lookup above reads items through list.getAdapter(), so it depends on the
            // adapter set here.
            list.addItemDecoration(itemDecoration);

        }

        if(getView()!=null) {
            // A restored or already loaded list is kept unless its original collection reports
            // zero results, in which case it is fetched again; if the list or a matching adapter
            // is missing, the method returns without loading.
            if (savedInstanceState != null || isLoaded()) {
                Log.i("InfiniteScroll","Restore View ");
               if(list==null || !(list.getAdapter() instanceof  PeoplbrainListAdapter) || ((PeoplbrainListAdapter) list.getAdapter()).getOriginal()==null || ((PeoplbrainListAdapter) list.getAdapter()).getOriginal().getNbResults()!=0) {
                   return;
               }else {
                   Log.i("InfiniteScroll","Restore View but 0 result so we reload");
               }
            }

            startTask();
        }
    }

    /**
     * Subclasses return false to build the adapter without action-mode selection.
     */
    protected boolean actionModeEnabled() {
        return true;
    }


    protected abstract void showResult(PeoplbrainCollection result);
    protected abstract void dismissItem(Object object);

    protected void setItemsPerPage(float itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public void networkChanged(Boolean network) {
        if(getView()!=null) {
            TextView tv = (TextView) getView().findViewById(R.id.offline_banner);
            if(tv!=null)
                tv.setVisibility((network ? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // A non-empty selection is saved so onViewCreated can restore action mode; with no
        // selection, an open action mode is closed instead.
        if(adapter!=null && adapter.getSelectedItems()!=null && adapter.getSelectedItems().size()>0)
            outState.putSerializable("actionModeSelectedItems",adapter.getSelectedItems());
        else
        if(adapter!=null && adapter.getActionMode()!=null)
            adapter.actionModeOff();
    }


    public void onItemDismiss(Object itemData) {
        dismissItem(itemData);
    }

    @Override
    public void onUpdateSession() {
        super.onUpdateSession();

        refreshList();
    }

    @Override
    public void onDestroy() {
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no result is
        // delivered to the destroyed fragment.
        cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.peoplbrain_libraries_default_list_view;
    }

    protected abstract int getListRes();

    protected abstract Class getDefaultObjectType();


    protected abstract void onLoadStart();

    /**
     * Maps view type codes from getViewType to holder classes; 1, 2 and VIEW_TYPE_EMPTY are the
     * built-in rows, and any other code falls back to NotFoundItemViewHolder.
     */
    public Class getItemViewHolder(int viewTypeCode){
        if (viewTypeCode == 1)
            return TextItemViewHolder.class;
        if (viewTypeCode == 2)
            return  ProgressItemViewHolder.class;
        if (viewTypeCode == VIEW_TYPE_EMPTY)
            return  EmptyItemViewHolder.class;
        return NotFoundItemViewHolder.class;
    }

    /**
     * The same mapping keyed by class; onViewCreated passes its result to the scroll listener to
     * mark which holders count as real items.
     */
    protected Class getItemViewHolder(Class objectType){
        if (objectType.equals(TextType.class))
            return TextItemViewHolder.class;
        if (objectType.equals(ProgressType.class))
            return  ProgressItemViewHolder.class;
        if (objectType.equals(EmptyType.class))
            return  EmptyItemViewHolder.class;

        return NotFoundItemViewHolder.class;
    }

    protected abstract int getItemColumnCount(Class objectType);


    /**
     * Unknown classes get 0, which getItemViewHolder(int) maps to NotFoundItemViewHolder, so
     * overrides of the two methods have to stay in step.
     */
    public int getViewType(Class objectType){
        if (objectType.equals(TextType.class))
            return 1;
        if (objectType.equals(ProgressType.class))
            return 2;
        if (objectType.equals(EmptyType.class))
            return VIEW_TYPE_EMPTY;
        return 0;
    }


    @Override
    public void leavingPage() {
        super.leavingPage();
        cancel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Search is wired only when the menu has a search item, and a filter item, if present, is
        // hidden.
        if(menu.findItem(R.id.action_search)!=null) {
            SearchView searchView =
                    (SearchView) menu.findItem(R.id.action_search).getActionView();
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setIconifiedByDefault(false);
            }
        }
        if(menu.findItem(R.id.action_filter)!=null)
           menu.findItem(R.id.action_filter).setVisible(false);
        updateSynchroLoader(false);
    }


    @Override
    public int getActionBarRes() {

        return R.menu.menu_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the list, its adapter, the refresh layout or the scroll listener is missing, this
        // fragment cannot load, so a hosting MainActivity restarts the application.
        if((list==null || list.getAdapter()==null || adapter==null || swipeRefreshLayout==null || scrollListener == null) && (getActivity()!=null && getActivity() instanceof MainActivity)  ){
            ((MainActivity) getActivity()).restartApplication(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            refreshList();

            return true;
        }if (item.getItemId() == R.id.action_synchronize) {
            this.openOfflineSync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs executeTask off the main thread and hands back the collection; deliverResult and
     * onCancelled act only while this task is still the fragment's asyncTask, so a replaced task's
     * outcome is discarded.
     */
    public class PeoplbrainAsyncTask extends AsyncTask  {

        protected PeoplbrainCollection fetchCollection(String ... params) {
            PeoplbrainCollection result = null;
            succeeded = false;
            // Starts as an empty collection, so a fetch that throws still delivers a non-null
            // result.
            result = new PeoplbrainCollection();
            try {
                result = executeTask();
                succeeded = true;
            } catch (PeoplbrainException e) {
                lastException = e;
                if(e instanceof PeoplbrainRequestException){
                    PeoplbrainRequestResponse response = ((PeoplbrainRequestException) e).getRequestResponse();
                    // Only an HTTP 403 response produces a message for the user; every other
                    // failure is only logged.
                    if(response!=null && response.getCode()==HttpURLConnection.HTTP_FORBIDDEN){
                        if(getView()!=null)
                            GlobalUtils.displayErrorSnackBar(getView(), getContext(), getResources().getString(R.string.peoplbrain_error_request_server_access_refused), Snackbar.LENGTH_LONG);
                    }
                }
                System.err.println("PEOPLBRAIN- InfiniteScroll PeoplbrainError : " + e.getMessage());
            } catch (Exception e) {
                lastException = e;
                e.printStackTrace();
                System.err.println("PEOPLBRAIN- Error : " + e.getMessage());

            }
            return result;
        }

        protected void deliverResult(PeoplbrainCollection result) {
            super.onPostExecute(result);
            if (this == asyncTask) {

                // showResult runs before the adapter is updated, so the subclass sees the
                // collection before any EmptyType row is added to it.
                showResult(result);


                loaded = true;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);


                }
                if(list!=null && list.getAdapter()!=null && result!=null){
                    // A null list, or an empty list with a total of zero, clears the adapter and
                    // leaves a single EmptyType row; a first page returning 0 results therefore
                    // shows the empty view instead of a blank list.
                    if(result.getResult()==null || (result.getResult().size()==0 && result.getNbResults() == 0)){
                        ((PeoplbrainListAdapter) list.getAdapter()).clear();
                        if (result.getResult() == null)
                            result.setResult(new ArrayList<Object>());
                        result.getResult().add(new EmptyType());
                    }
                    ((PeoplbrainListAdapter) list.getAdapter()).remove(progressItem);
                    ((PeoplbrainListAdapter) list.getAdapter()).addItems((result));
                }
                // Cleared last, so onLoadMore cannot start a new page while this one is still
                // being applied.
                running = false;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the empty String array passed in by startTask.
            return fetchCollection((String[]) params);
        }

        @Override
        protected void onCancelled() {
            if (this == asyncTask) {
                running = false;
                succeeded = false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onLoadStart();
            lastException = null;
            loaded = false;
            // The pull-to-refresh spinner is shown only for the first page; later pages rely on
            // the progress row instead.
            if (swipeRefreshLayout != null && getPage() <= 1)
                swipeRefreshLayout.setRefreshing(true);



        }

        @Override
        protected void onPostExecute(Object collection) {
            deliverResult((PeoplbrainCollection) collection);
        }

    }

    public void setPeoplbrainAsyncTask(PeoplbrainAsyncTask peoplbrainAsyncTask){

        this.asyncTask = peoplbrainAsyncTask;
    }

    public PeoplbrainAsyncTask getPeoplbrainAsyncTask(){

        return asyncTask;
    }

    public boolean ismRunning() {
        return running;
    }

    public void setmRunning(boolean running) {
        this.running = running;
    }

    protected float getItemsPerPage() {
        return itemsPerPage;
    }

    protected abstract PeoplbrainCollection<Object> executeTask() throws  PeoplbrainException;

    /**
     * Does nothing while a load is running; otherwise it cancels any old task and starts a new
     * one, which becomes asyncTask before execute so its callbacks pass the identity check.
     */
    private void startTask() {
        Log.i("Pull Start","Running = "+running);
        if(!running) {
            if (asyncTask != null) {
                this.cancel();
            }
            asyncTask = new PeoplbrainAsyncTask();
            asyncTask.execute(new String[0]);
            running = true;
        }
    }

    /**
     * Always cancels the current task, but drops the field only while running, so a finished task
     * stays referenced until startTask replaces it.
     */
    public void cancel() {
        if (asyncTask != null) asyncTask.cancel(true);

        if (running) {
            asyncTask = null;
            running = false;
        }
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);



    }

    /**
     * Full reload that stops any load, empties the adapter, resets the scroll listener's count and
     * sets the page back to 1 before starting again.
     */
    public void refreshList() {
        cancel();
        if (adapter != null) {
            adapter.clear();
        }
        if (scrollListener != null) {
            scrollListener.clear();
            scrollListener.setLayoutManager((LinearLayoutManager) list.getLayoutManager());
        }
        this.setPage(1);
        startTask();
    }

    protected int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public PeoplbrainListAdapter getAdapter() {
        return adapter;
    }

    protected Exception getLastException() {
        return lastException;
    }

    public RecyclerView getList() {
        return list;
    }
}
