/*
 * Group-picking screen built on SuggestionActivity. A submitted query either starts
 * GroupIntentService with the find action or, when offline, inserts a Group named after the query
 * at the top of the list. The inner receiver is registered in onCreate through registerBroadcast
 * and removed in onDestroy. It reacts to the service's three broadcasts: launched shows the
 * progress bar, results replace the shared result list and push it to the adapter, and error only
 * hides the progress. Tapping a row returns the chosen Group to the caller as RESULT_OK and closes
 * the screen.
 */
package com.elvovik.peoplbrain.editor.libraries.suggestion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.offline.UtilsOffline;

public class GroupSuggestion extends SuggestionActivity {
    private GroupBroadcast receiver;




    @Override
    public void initBroadCastReceiver() {
        // Must run before registerBroadcast, whose null check would otherwise skip registration;
        // the base onCreate calls the two in that order.
        receiver = new GroupBroadcast();
    }

    @Override
    public void registerBroadcast() {
        if (receiver != null) {
            final IntentFilter filter =
                    new IntentFilter();
            filter.addAction(GroupIntentService.ACTION_GROUP_FIND);
            filter.addAction(GroupIntentService.ACTION_GROUP_LAUNCHED);
            filter.addAction(GroupIntentService.ACTION_GROUP_ERROR);
            // A local registration only hears broadcasts sent through LocalBroadcastManager in
            // this process, which is how GroupIntentService sends them.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }





    @Override
    public void unRegisterBroadcast() {
        if (receiver != null) {
            // Unregisters the same receiver instance that was registered; the base onDestroy calls
            // this.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Offline, no service call is made; the typed name is put at position 0 and the adapter
        // redrawn, so repeated offline submits stack up entries.
        if (UtilsOffline.isOnline(this)) {
            callService(GroupIntentService.ACTION_FIND, query);
        } else {
            Group group = new Group();
            group.setName(query);
            resultList.add(0, group);
            getAdapter().setResultList(resultList);
            getAdapter().notifyDataSetChanged();
        }
        // Returning true tells the SearchView that the submit has been handled here.
        return true;
    }

    @Override
    public void recyclerViewItemClicked(View v, int position, boolean isLongClick) {
        // The position comes from the adapter and is checked against resultList, which is the same
        // list object the adapter shows once setResultList has passed it along; a pending position
        // of -1 is rejected by the lower bound.
        if (resultList != null && position >= 0 && position < resultList.size()) {
            Group user = (Group) resultList.get(position);
            if (user != null) {
                Intent result = new Intent();
                result.putExtra(SuggestionActivity.RESULT_OBJECT_SUGGESTION, user);
                // The chosen Group goes back under RESULT_OBJECT_SUGGESTION to the activity that
                // started this screen.
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }


    public class GroupBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(
                        GroupIntentService.ACTION_GROUP_LAUNCHED)) {
                    // Calls this class's own private setupSearchView, which only shows progress;
                    // the base class's private method of the same name is not reached here.
                    setupSearchView();

                } else if (intent.getAction().equals(
                        GroupIntentService.ACTION_GROUP_FIND)) {
                    handleResults(intent);
                } else if (intent.getAction().equals(
                        GroupIntentService.ACTION_GROUP_ERROR)) {
                    handleError(intent);
                }
            }
        }
    }

    private void setupSearchView() {
      showProgress();
    }

    private void handleResults(final Intent intent) {
        hideProgress();
        if (intent != null) {
            // Starts empty so a result without the query extra adds no placeholder group.
            String query = "";
            if (intent.hasExtra(GroupIntentService.EXTRA_QUERY)) {
                query = intent.getStringExtra(GroupIntentService.EXTRA_QUERY);
            }

            if (intent.getExtras() != null
                    && intent.hasExtra(GroupIntentService.EXTRA_GROUP_OBJECT)) {
                PeoplbrainCollection resultGroup = (PeoplbrainCollection) intent.getSerializableExtra(GroupIntentService.EXTRA_GROUP_OBJECT);
                // The list is replaced by a non-empty result. Otherwise the previous list is
                // cleared and the query is added to it.
                if (resultGroup != null && resultGroup.getResult() != null && resultGroup.getNbResults() > 0L) {
                    resultList = resultGroup.getResult();
                } else if (resultList != null) {
                    resultList.clear();
                }
                // The typed text itself is offered as the first suggestion
                if (query != null && !query.equals("")) {
                    Group group = new Group();
                    group.setName(query);
                    resultList.add(0, group);
                }
                getAdapter().setResultList(resultList);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void handleError(final Intent intent) {
        // The error extra is not read; only the progress bar is hidden and the current list stays
        // as it was.
        hideProgress();
    }


    @Override
    public void callService(String action, String query) {
        // Explicit intent to GroupIntentService; no limit extra is set, so the service keeps its
        // own limit.
        Intent intent = new Intent(this, GroupIntentService.class);
        intent.putExtra(GroupIntentService.EXTRA_QUERY, query);
        // The session may be null when the intent that launched this screen had no session extra.
        intent.putExtra(GroupIntentService.EXTRA_SESSION, getSession());
        intent.putExtra(GroupIntentService.EXTRA_ACTION, action);
        startService(intent);
    }

    @Override
    public String getQueryHint() {
        return getString(R.string.peoplbrain_suggestion_search_group);
    }
}
