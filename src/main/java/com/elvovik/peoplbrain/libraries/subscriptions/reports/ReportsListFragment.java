/*
 * Shows a paged list of reports from the last two months, fetched from the workflow service and
 * appended to a ReportsListAdapter as the user scrolls. startLoading runs a PicomtoAsyncTask. Its
 * background step calls executeTask and toCollection, and its main-thread step, handleResult,
 * swaps the progress item for the new page. The endless-scroll listener's onLoadMore works out the
 * next page number, appends the progress item and calls startLoading, while refreshList,
 * swipe-to-refresh and session updates restart from page 1. The fields loading, loaded, page and
 * asyncTask are shared by these paths, and only the task held in asyncTask may publish its result.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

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
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.EmptyType;
import com.elvovik.peoplbrain.libraries.infinitescroll.types.ProgressType;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.view.EmptyItemViewHolder;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.view.ProgressItemViewHolder;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.view.ReportHeaderViewHolder;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.view.ReportRowViewHolder;
import com.elvovik.peoplbrain.libraries.utils.ItemClickListener;
import com.elvovik.peoplbrain.model.DateRange;
import com.elvovik.peoplbrain.model.Param;
import com.elvovik.peoplbrain.model.Report;
import com.elvovik.peoplbrain.model.ReportList;
import com.elvovik.peoplbrain.model.ResultPage;
import com.elvovik.peoplbrain.model.TableComponent;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.service.WorkflowService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;

public class ReportsListFragment extends TabbedPageFragment implements ItemClickListener {

    /**
     * View type codes returned by getViewType and mapped back to holder classes by
     * getItemViewHolder; unknown classes and codes fall back to the empty type.
     */
    public final static int VIEW_TYPE_EMPTY = -1;
    public final static int VIEW_TYPE_PROGRESS = 0;
    public final static int VIEW_TYPE_REPORT_HEADER = 1;
    public final static int VIEW_TYPE_REPORT_ROW = 2;

    /**
     * The most recently started load. A finishing or cancelled task compares itself with this
     * field to decide whether its result and its effect on loading still count.
     */
    private PicomtoAsyncTask asyncTask;
    protected ReportsListAdapter adapter;
    protected RecyclerView recyclerView;
    private ReportEndlessScrollListener scrollListener = null;

    protected SwipeRefreshLayout refreshLayout = null;
    /**
     * loading stops startLoading and onLoadMore from launching a second task while one runs;
     * loaded records that a result was handled and decides, in onViewCreated, whether a new view
     * must fetch.
     */
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * page is the 1-based value sent as the request start; pageSize is used only to derive the
     * next page from the report count in onLoadMore.
     */
    private int page = 1;
    private int pageSize = 30;
    /**
     * One shared placeholder instance, so the object added before a page load is the same one that
     * remove takes out afterwards.
     */
    private ProgressType progressItem;

    public ReportsListFragment() {
        super();
        this.hasDrawerLayout = false;
        this.hasHomeBackButton = true;
    }

    /**
     * Converts a server page into a collection by reading only the first page component, which is
     * cast to TableComponent. The reports and the count, converted with Integer.valueOf, are
     * copied only when the component's data is a ReportList and its report list is non-null. In
     * every other case the collection comes back without a result or count being set.
     */
    private PeoplbrainCollection toCollection(ResultPage page) {
        PeoplbrainCollection collection = new PeoplbrainCollection();
        if (page.getPage().getComponents() != null
                && page.getPage().getComponents().size() > 0) {
            TableComponent tableComponent = (TableComponent) page.getPage().getComponents().get(0);
            if (tableComponent != null) {
                if (tableComponent.getData() != null) {
                    if (tableComponent.getData() instanceof ReportList) {
                        ReportList reportList = tableComponent.getReportList();
                        if (reportList != null) {
                            collection.setResult(reportList.getReports());
                            collection.setNbResults(Integer.valueOf(tableComponent.getCount()));
                        }
                    }
                }
            }
        }
        return collection;
    }

    /**
     * Does nothing while a load is in flight. A leftover task object is cancelled before being
     * replaced, and loading is raised only after execute, which has already run onPreExecute on
     * the calling main thread.
     */
    private void startLoading() {
        if (!loading) {
            if (asyncTask != null) {
                cancel();
            }
            asyncTask = new PicomtoAsyncTask();
            asyncTask.execute();
            loading = true;
        }
    }

    private boolean isLoaded() {
        return loaded;
    }

    /**
     * Maps an item class to its holder class; it is used to tell the scroll listener which holders
     * are report rows, and unrecognised classes get EmptyItemViewHolder.
     */
    protected Class getViewHolderClass(Class clazz) {
        if (clazz.equals(ProgressType.class)) {
            return ProgressItemViewHolder.class;
        } else if (clazz.equals(EmptyType.class)) {
            return EmptyItemViewHolder.class;
        } else if (clazz.equals(Report.class)) {
            return ReportRowViewHolder.class;
        } else if (clazz.equals(ReportHeader.class)) {
            return ReportHeaderViewHolder.class;
        }
        return EmptyItemViewHolder.class;
    }

    /**
     * Hook for subclasses, called with each result of the current task before that result is added
     * to the adapter.
     */
    protected void onDataLoaded(PeoplbrainCollection collection) {
    }

    /**
     * cancel(true) allows the running background work to be interrupted. The task reference and
     * the loading flag are dropped only while a load is in progress, and the refresh spinner is
     * always stopped.
     */
    public void cancel() {
        if (this.asyncTask != null) {
            this.asyncTask.cancel(true);
        }
        if (loading) {
            this.asyncTask = null;
            loading = false;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Hook for subclasses, run from onPreExecute before each load.
     */
    protected void onLoadStart() {
    }

    /**
     * Builds and runs the report query on the calling thread, which is the task's background
     * thread. When offline it returns an empty ResultPage without making any request. The query
     * asks the report plugin on the form page for results starting at page, over a range from two
     * months before today up to today, with both dates formatted yyyy-MM-dd.
     */
    public ResultPage executeTask() throws PeoplbrainException {
        ResultPage peoplbrainCollection = new ResultPage();
        if (UtilsOffline.isOnline(getActivity())) {
            WorkflowService workflowService = new WorkflowService(PeoplbrainClientSession
                    .getInstance().getClient(getContext()));
            WorkflowService.FindResult findResult = workflowService.findResult();
            findResult.setStart(page);
            findResult.setPage("form");
            findResult.setPlugin("report");
            String jour = String.valueOf(DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()));
            Calendar moindre__2_mois = Calendar.getInstance();
            moindre__2_mois.add(Calendar.MONTH, -2);
            String moindre__2_mois_date = String.valueOf(DateFormat.format("yyyy-MM-dd", moindre__2_mois.getTime()));
            DateRange dateRange = new DateRange(moindre__2_mois_date,jour);
            findResult.setDateRange(dateRange);
            findResult.setParam(new Param(true, "desc"));
            findResult.setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()));
            peoplbrainCollection = (ResultPage) findResult
                    .setCallbackParameterContext(this).execute();
        }
        return peoplbrainCollection;
    }

    protected int getPage() {
        return page;
    }

    public ReportsListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Inverse of getViewType, used by the adapter to choose which holder class to instantiate for
     * a view type.
     */
    public Class getItemViewHolder(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_EMPTY:
                return EmptyItemViewHolder.class;
            case VIEW_TYPE_PROGRESS:
                return ProgressItemViewHolder.class;
            case VIEW_TYPE_REPORT_ROW:
                return ReportRowViewHolder.class;
            case VIEW_TYPE_REPORT_HEADER:
                return ReportHeaderViewHolder.class;
            default:
                return EmptyItemViewHolder.class;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.peoplbrain_libraries_default_list_view;
    }

    public int getListRes() {
        return R.id.listView;
    }

    /**
     * Called by the adapter for each position. Classes are matched exactly with equals, so a
     * subclass of any of these types maps to VIEW_TYPE_EMPTY.
     */
    public int getViewType(Class clazz) {
        if (clazz.equals(ProgressType.class)) {
            return VIEW_TYPE_PROGRESS;
        } else if (clazz.equals(EmptyType.class)) {
            return VIEW_TYPE_EMPTY;
        } else if (clazz.equals(Report.class)) {
            return VIEW_TYPE_REPORT_ROW;
        } else if (clazz.equals(ReportHeader.class)) {
            return VIEW_TYPE_REPORT_HEADER;
        }
        return VIEW_TYPE_EMPTY;
    }

    @Override
    public void leavingPage() {
        super.leavingPage();
        cancel();
    }

    @Override
    public void networkChanged(Boolean online) {
        if (getView() != null) {
            TextView offline_banner = (TextView) getView().findViewById(R.id.offline_banner);
            if (offline_banner != null) {
                offline_banner.setVisibility((online) ? View.VISIBLE: View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view, int position, boolean longClick) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, scroll listener, page and running task across
        // configuration changes, which is why onViewCreated reuses them when they already exist.
        setRetainInstance(true);
        progressItem = new ProgressType();
        setPageName(getString(R.string.picomto_report_title_fragment));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // The list and the swipe layout are looked up in the layout from getLayoutRes, and a
            // swipe reloads from page 1 through refreshList.
            recyclerView = (RecyclerView) view.findViewById(getListRes());
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            if (refreshLayout != null) {
                refreshLayout
                        .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                refreshList();
                            }
                        });
            }
            // The offline banner starts hidden when online and shown when offline.
            TextView offline_banner = (TextView) view.findViewById(R.id.offline_banner);
            if (offline_banner != null) {
                offline_banner.setVisibility((UtilsOffline.isOnline(getActivity())) ? View.GONE: View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling here means AsyncTask calls onCancelled rather than onPostExecute for the
        // running task, so no page is applied after destruction.
        cancel();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If any part of the list wiring is missing on resume, the fragment asks MainActivity to
        // restart the application; any other host activity is left alone.
        if (((recyclerView == null
                || recyclerView.getAdapter() == null
                || adapter == null
                || refreshLayout == null
                || scrollListener == null)) && getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.restartApplication(null);
            }
        }
    }

    @Override
    public void onUpdateSession() {
        // A session update reloads the list from page 1.
        super.onUpdateSession();
        refreshList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created once per retained instance, starting from an empty collection
        // with a total of 0.
        if (adapter == null) {
            PeoplbrainCollection peoplbrainCollection = new PeoplbrainCollection();
            peoplbrainCollection.setNbResults(0);
            peoplbrainCollection.setResult(new ArrayList<>());
            adapter = new ReportsListAdapter(peoplbrainCollection, this);
            adapter.setListener(this);
        }
        // A view without an adapter is a freshly created view, so it gets a new layout manager. An
        // existing scroll listener is kept and only pointed at that new manager.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            PeoplbrainItemDecorator decorator = new PeoplbrainItemDecorator(0);
            if (scrollListener == null) {
                // The listener counts only items of class Report and holders of the report-row
                // class, so the header and the placeholders do not shift its arithmetic.
                scrollListener = new ReportEndlessScrollListener(layoutManager,
                        Report.class, getViewHolderClass(Report.class)) {

                    @Override
                    public void onLoadEnd() {
                    }

                    @Override
                    public void onLoadMore(int page) {
                        if (!ReportsListFragment.this.loading) {
                            // Integer division runs before ceil. With 30 reports loaded, 30/30 is
                            // 1 and the next page is 2. With 45 reports, 45/30 is also 1, giving
                            // 2; that matches the current page, so nothing is loaded.
                            int tmp = (int) (Math.ceil(page / pageSize) + 1);
                            if (tmp != ReportsListFragment.this.page) {
                                ReportsListFragment.this.page = tmp;
                                ((ReportsListAdapter) recyclerView.getAdapter()).add(progressItem);
                                recyclerView.getAdapter().notifyItemInserted(page);
                                startLoading();
                            }
                        }
                    }

                };
            } else {
                scrollListener.setLayoutManager(layoutManager);
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(decorator);
        }
        if (getView() != null) {
            // A first creation without saved state loads unless a result was already handled.
            // Otherwise a reload happens only when the adapter's collection still reports a total
            // of 0.
            if (savedInstanceState == null && !isLoaded()) {
                startLoading();
            } else if (recyclerView != null
                    && recyclerView.getAdapter() instanceof ReportsListAdapter
                    && ((ReportsListAdapter) recyclerView.getAdapter()).getOriginal() != null
                    && ((ReportsListAdapter) recyclerView.getAdapter()).getOriginal().getNbResults() == 0) {
                startLoading();
            }
        }
    }

    public void refreshList() {
        // Cancelling first keeps an older task's result out of the cleared adapter. The scroll
        // listener's recorded total is then reset, and the listener is rebound to the list's
        // current layout manager.
        cancel();
        if (adapter != null) {
            adapter.clear();
        }
        if (scrollListener != null) {
            scrollListener.clear();
            scrollListener.setLayoutManager((LinearLayoutManager) recyclerView.getLayoutManager());
        }
        this.page = 1;
        startLoading();
    }

    @Override
    public void updatePageCanvas() {
        super.updatePageCanvas();
        // Only when the landscape-mode flag is false, the next layout pass gives the activity's
        // app bar the primary colour, brings it to the front and, from Lollipop on, sets an
        // elevation of 4.0.
        if (!getResources().getBoolean(R.bool.peoplbrain_landscape_mode)) {
            if (getView() != null) {
                ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();
                if (viewTreeObserver != null) {
                    viewTreeObserver
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    if (getActivity() != null) {
                                        AppBarLayout app_bar_layout = (AppBarLayout) getActivity().findViewById(R.id.app_bar_layout);
                                        if (app_bar_layout != null) {
                                            app_bar_layout.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                                                    getResources().getColor(R.color.colorPrimary, null)
                                                    : getResources().getColor(R.color.colorPrimary));
                                            app_bar_layout.bringToFront();
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                app_bar_layout.setElevation(4.0f);
                                            }
                                        }
                                    }
                                    // The listener removes itself, so the styling runs once for
                                    // each updatePageCanvas call.
                                    if (getView() != null
                                            && getView().getViewTreeObserver() != null) {
                                        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                }
            }
        }
        showAppBar();
    }

    /**
     * Loads one page. doInBackground fetches and converts the data on a worker thread, and
     * onPostExecute applies the result on the main thread through handleResult.
     */
    public class PicomtoAsyncTask extends AsyncTask<String, Void, PeoplbrainCollection> {

        /**
         * Any failure yields an empty collection instead of an exception. A request refused with
         * HTTP 403 also shows an access-refused snackbar when the view exists.
         */
        protected PeoplbrainCollection fetchInBackground(String... params) {
            PeoplbrainCollection peoplbrainCollection = new PeoplbrainCollection();

            try {
                ResultPage collection = executeTask();
                peoplbrainCollection = toCollection(collection);
            } catch (PeoplbrainException e) {
                if (e instanceof PeoplbrainRequestException) {
                    PeoplbrainRequestException peoplbrainRequestException = (PeoplbrainRequestException) e;
                    PeoplbrainRequestResponse peoplbrainRequestResponse = peoplbrainRequestException.getRequestResponse();
                    if (peoplbrainRequestResponse != null) {
                        if (peoplbrainRequestResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                            if (getView() != null) {
                                GlobalUtils.displayErrorSnackBar(getView(), getContext(), getResources().getString(R.string.peoplbrain_error_request_server_access_refused), Snackbar.LENGTH_LONG);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return peoplbrainCollection;
        }

        protected void handleResult(PeoplbrainCollection result) {
            super.onPostExecute(result);
            // The result of a task that is no longer the current one is dropped, and so is its
            // effect on loading and loaded.
            if (this == asyncTask) {
                onDataLoaded(result);
                loaded = true;
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }

                // Both the list and its adapter must exist. The progress placeholder is removed
                // before the new items are appended, so it never stays between pages.
                if (recyclerView != null
                        && recyclerView.getAdapter() != null
                        && result != null) {
                    // A missing result, or an empty page with a total of 0, clears the adapter and
                    // becomes a single EmptyType placeholder. addItems then puts the header before
                    // it, giving a header row followed by the empty row.
                    if (result.getResult() == null
                            || (result.getResult().size() == 0
                            && result.getNbResults() == 0)) {
                        ((ReportsListAdapter) recyclerView.getAdapter()).clear();
                        if (result.getResult() == null) {
                            result.setResult(new ArrayList<>());
                        }
                        result.getResult().add(new EmptyType());
                    }
                    ((ReportsListAdapter) recyclerView.getAdapter()).remove(progressItem);
                    ((ReportsListAdapter) recyclerView.getAdapter()).addItems(result);
                }
                // loading is cleared last, and only for the current task, so that onLoadMore can
                // start the next page.
                loading = false;
            }
        }

        @Override
        protected PeoplbrainCollection doInBackground(String... params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after cancel, so loading is
            // cleared here, but only for the current task.
            if (this == asyncTask) {
                loading = false;
            }
        }

        @Override
        protected void onPostExecute(PeoplbrainCollection result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onLoadStart();
            loaded = false;
            if (refreshLayout != null
                    && getPage() <= 1) {
                refreshLayout.setRefreshing(true);
            }
        }
    }
}
