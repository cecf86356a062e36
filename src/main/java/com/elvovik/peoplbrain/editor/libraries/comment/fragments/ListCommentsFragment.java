/*
 * Shows the comments of the current howto in a swipe-to-refresh list, fetched through
 * CommentIntentService and delivered back as local broadcasts. refreshList starts a fetch by
 * sending a find action to the service. The inner receiver routes launched, found and error
 * broadcasts to handlers that set or clear the findPending flag and stop the spinner. Found
 * comments are kept in a field, added to the adapter and narrowed by the selected publication-type
 * filter position, which is saved with the instance state. Because the fragment is retained, a
 * recreated view re-shows the kept comments instead of fetching again.
 */
package com.elvovik.peoplbrain.editor.libraries.comment.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentIntentService;
import com.elvovik.peoplbrain.editor.libraries.comment.CommentRecyclerAdapter;
import com.elvovik.peoplbrain.model.Comment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;

/**
 * Comment Fragment Screen.
 */

public class ListCommentsFragment extends Fragment{

    /**
     * HowTo Action.
     */
    public final static String ACTION_STEP_SELECTED = "peoplbrain.add.comment.action.step.selected";

    /**
     * Extra Constant : PUBLICATION_STATUS.
     */
    public static final String EXTRA_FRAGMENT_FILTER_STATUS = "peoplbrain.comment.extra.FILTER.STATUS";

    /**
     * Extra Constant : SPECIFIC_PAGE.
     */
    public static final String EXTRA_FRAGMENT_SPECIFIC_PAGE = "peoplbrain.comment.extra.SPECIFIC.PAGE";

    /**
     * @see CommentRecyclerAdapter
     */
    private RecyclerView.Adapter adapter;

    /**
     * @see CommentBroadcast
     */
    private CommentBroadcast broadcast;

    /**
     * Session's ID.
     */
    private String session = null;

    /**
     * Current HowTo.
     */
    private HowTo howto = null;

    /**
     * Current Language.
     */
    private String lang = null;

    /**
     * Activity.
     */
    private CommentActivity activity = null;

    /**
     * Publication Status.
     */
    private String publicationStatus = null;

    /**
     * Comments.
     */
    private PeoplbrainCollection<Comment> comments = null;

    /**
     * Swipe Refresh Layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Is Find Pending.
     */
    private boolean findPending = false;

    /**
     * Filter Selected position.
     */
    private int filterPosition = 0;

    /**
     * Layout inflated by onCreateView. An override must still provide the listView and
     * swipeRefreshLayout ids.
     */
    protected int getLayoutResId() {
        return R.layout.peoplbrain_editor_list_comments_fragment;
    }

    /**
     * Handle Comments Fetching.
     *
     * @param response Intent
     */
    private void onCommentsFound(Intent response) {
        /**
         * Stopping the Loading animation.
         */
        if(this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }

        // Only a broadcast with extras is handled. The collection under
        // CommentService.Extra.object replaces the kept comments and is added to the adapter.
        // findPending is cleared whenever extras exist, even if the object itself was missing.
        if(response != null && response.getExtras() != null) {
            PeoplbrainCollection<Comment> result = null;
            if(response.hasExtra("CommentService.Extra.object")) {
                result = (PeoplbrainCollection<Comment>) response.getSerializableExtra("CommentService.Extra.object");
            }
            if(this.getAdapter() != null && result != null) {
                comments = result;
                this.getAdapter().addItems(result);

                /**
                 * Filter to correct position.
                 */
                if(this.getFilterPositionSelected() != 0) {
                    // Position 0 means no filter, expressed as an empty string. Position n selects
                    // the (n-1)th PublicationType, so position 1 filters by the first type's
                    // value. A position above values().length throws
                    // ArrayIndexOutOfBoundsException.
                    HowTo.PublicationType type = HowTo.PublicationType.values()[this.getFilterPositionSelected() - 1];
                    if (type != null) {
                        this.getAdapter().getFilter().filter(type.getValue());
                    }
                }else{
                    this.getAdapter().getFilter().filter("");
                }
            }

            /**
             * Stopped pending.
             */
            this.findPending = false;
        }
    }

    /**
     * Easy Call Manager.
     *
     * @param action String
     */
    private void sendCommentAction(String action) {
        // Builds the service request with the action, the session, the current howto's id as
        // source and anomaly set to false. The publication status is added only when an argument
        // supplied one. howto must be non-null here, and the service starts only while a context
        // exists.
        Intent serviceIntent = new Intent(getContext(), CommentIntentService.class);
        serviceIntent.putExtra("extra.comment.action", action);
        serviceIntent.putExtra("extra.comment.session", session);
        serviceIntent.putExtra("extra.comment.source", howto.getId());
        serviceIntent.putExtra("extra.comment.anomaly", false);

        if(this.publicationStatus != null) {
            serviceIntent.putExtra("extra.comment.publication.status", this.publicationStatus);
        }
        if(this.getContext() != null) {
            this.getContext().startService(serviceIntent);
        }
    }

    /**
     * Callback Comment Launch.
     *
     * @param intent Intent
     */
    private void onCommentLaunched(Intent intent) {
        // Marks a find as pending when the service reports it launched an intent whose action is
        // action.find; any other action leaves the flag unchanged.
        if(intent != null && intent.getExtras() != null) {
            if(intent.hasExtra("CommentService.Extra.INTENT")) {
                Intent launchedIntent = (Intent) intent.getParcelableExtra("CommentService.Extra.INTENT");
                if(launchedIntent != null) {
                    if (launchedIntent.hasExtra("extra.comment.action") && launchedIntent.getStringExtra("extra.comment.action").equals("action.find")) {
                        this.findPending = true;
                    }
                }
            }
        }
    }

    /**
     * Ask the comment service for the comments.
     */
    private void fetchComments() {
        // When offline, no request is sent and the spinner stops at once; findPending keeps its
        // current value.
        if(UtilsOffline.isOnline(this.getContext())) {
            this.sendCommentAction("action.find");
        } else if(this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Register the Receiver.
     */
    private void registerBroadcast() {
        // Listens on the local broadcast manager for the three service actions. A receiver must
        // already exist, which is why onCreateView creates one before calling this.
        if(this.broadcast != null && this.getContext() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION.COMMENT.LAUNCHED");
            filter.addAction("ACTION.COMMENT.FIND");
            filter.addAction("ACTION.COMMENT.ERROR");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
            localBroadcastManager.registerReceiver(this.broadcast, filter);
        }
    }

    /**
     * Unregister BroadcastReceiver.
     */
    private void unregisterBroadcast() {
        // Does nothing without a receiver or a context. onCreateView calls it before creating a
        // new receiver, so the old receiver stops receiving.
        if(this.broadcast != null && this.getContext() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getContext());
            localBroadcastManager.unregisterReceiver(this.broadcast);
        }
    }

    /**
     * Callback Error.
     */
    private void onCommentError() {
        /**
         * Stop Loading Icon.
         */
        if(this.swipeRefreshLayout != null) {
            // An error stops the spinner and clears findPending, which lets the next refreshList
            // send a new request.
            this.swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Stopped pending.
         */
        this.findPending = false;
    }

    /**
     * Get RecyclerView.Adapter.
     *
     * @return CommentRecyclerAdapter
     */
    protected RecyclerView.Adapter createAdapter() {
        // Overridable factory. getAdapter casts the result to CommentRecyclerAdapter, so an
        // override must return that type or a subclass of it.
        return new CommentRecyclerAdapter();
    }

    /**
     * Get Adapter.
     *
     * @return RecyclerView.Adapter
     *
     * Type of View is defined into your RecyclerAdapter
     */
    public CommentRecyclerAdapter getAdapter() {
        return (CommentRecyclerAdapter) this.adapter;
    }

    /**
     * Get Position of Filter Selected.
     *
     * @return int
     */
    public int getFilterPositionSelected() {
        return this.filterPosition;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment is retained, so the comments and filter position held in fields survive
        // configuration changes.
        setRetainInstance(true);

        this.activity = (CommentActivity) this.getActivity();
        if(this.activity != null) {
            this.howto = this.activity.getHowto();
            this.session = this.activity.getSession();
            this.lang = this.activity.getLang();
        }

        // Only the filter-status argument is read; it is later sent to the service as the
        // publication status.
        if(this.getArguments() != null && this.getArguments().size() > 0) {
            if(this.getArguments().getString(EXTRA_FRAGMENT_FILTER_STATUS) != null) {
                this.publicationStatus = this.getArguments().getString(EXTRA_FRAGMENT_FILTER_STATUS);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutResId(), container, false);

        if(view != null) {

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listView);

            this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            if(this.swipeRefreshLayout != null) {
                this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshList();
                    }
                });
            }

            // A new adapter is made on every view creation. It starts with addEmpty and is given
            // the howto and language before the list is attached to it.
            this.adapter = this.createAdapter();
            this.getAdapter().addEmpty();
            this.getAdapter().setHowTo(howto);
            this.getAdapter().setLang(lang);
            recyclerView.setAdapter(this.getAdapter());
            recyclerView.setLayoutManager(new LinearLayoutManager(this.activity.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        }

        /**
         * Broadcast Receiver.
         */
        this.unregisterBroadcast();
        // The previous receiver is unregistered before a new one is created and registered, so a
        // recreated view never has two receivers handling the same broadcasts.
        this.broadcast = new CommentBroadcast();
        this.registerBroadcast();

        // On recreation the list is rebuilt from the retained comments with the saved filter, and
        // a fetch is made only when no comments are retained.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("ListCommentsFragments.FILTER.POSITION")) {
                this.setFilterPositionSelected(savedInstanceState.getInt("ListCommentsFragments.FILTER.POSITION"));
                if(this.comments != null) {
                    this.getAdapter().addItems(this.comments);
                } else {
                    this.refreshList();
                }
                /**
                 * Filter to correct position.
                 */
                if(this.getFilterPositionSelected() != 0) {
                    HowTo.PublicationType type = HowTo.PublicationType.values()[this.getFilterPositionSelected() - 1];
                    if (type != null) {
                        this.getAdapter().getFilter().filter(type.getValue());
                    }
                }else{
                    this.getAdapter().getFilter().filter("");
                }
            }
        }else{
            this.refreshList();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is released only here, when the retained fragment itself is destroyed, not
        // when its view is torn down.
        this.unregisterBroadcast();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the filter position goes into the bundle; the comments survive through retention
        // instead.
        outState.putInt("ListCommentsFragments.FILTER.POSITION", this.filterPosition);
    }

    public void refreshList() {
        // While a find is pending the call is ignored, so repeated swipes do not queue duplicate
        // requests. Otherwise the spinner starts, the adapter is cleared only when online
        // (offline, the old items stay visible), and fetchComments decides whether a request is
        // sent.
        if(!this.findPending) {
            if (this.swipeRefreshLayout != null && !this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(true);
            }
            if (this.getAdapter() != null && UtilsOffline.isOnline(this.getContext())) {
                this.getAdapter().clear();
            }

            this.fetchComments();
        }
    }

    /**
     * Stores the position only. The filter is applied on the next found broadcast or the next view
     * recreation.
     */
    public void setFilterPositionSelected(int position) {
        this.filterPosition = position;
    }

    /**
     * Broadcast Receiver.
     *
     * @see CommentIntentService
     */
    public class CommentBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches by action name to the matching handler; unknown actions and intents
            // without an action are ignored.
            if(intent != null && intent.getAction() != null) {
                if(intent.getAction().equals("ACTION.COMMENT.LAUNCHED")){
                    onCommentLaunched(intent);
                }else if (intent.getAction().equals("ACTION.COMMENT.FIND")) {
                    onCommentsFound(intent);
                }else if (intent.getAction().equals("ACTION.COMMENT.ERROR")) {
                    onCommentError();
                }
            }
        }

    }
}
