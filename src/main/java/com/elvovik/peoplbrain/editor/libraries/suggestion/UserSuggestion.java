/*
 * User-picking screen built on SuggestionActivity that follows the same flow as GroupSuggestion,
 * but talks to UserIntentService through string literals for the action, extra and broadcast
 * names. A submitted query starts the service with the find action when online, or puts a User
 * with that username at the top of the list when offline. The receiver is registered in onCreate
 * and removed in onDestroy. It shows progress on launched, replaces the result list on results and
 * hides progress on error, and a tapped row returns the chosen User as RESULT_OK.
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
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.user.UserIntentService;

public class UserSuggestion extends SuggestionActivity {
    private UserBroadcast receiver;


    @Override
    public boolean onQueryTextSubmit(String query) {
        if (UtilsOffline.isOnline(this)) {
            // The action is passed as a literal rather than a constant.
            callService("action.find", query);
        } else {
            User user = new User();
            user.setUsername(query);
            // Offline, the typed username is inserted at position 0 without a search, so repeated
            // submits stack up entries.
            resultList.add(0, user);
            getAdapter().setResultList(resultList);
            getAdapter().notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void initBroadCastReceiver() {
        receiver = new UserBroadcast();
    }


    @Override
    public void registerBroadcast() {
        if (receiver != null) {
            final IntentFilter filter =
                    new IntentFilter();
            // These literals must match the actions UserIntentService broadcasts, or the receiver
            // never fires.
            filter.addAction("ACTION.USER.FIND");
            filter.addAction("ACTION.USER.LAUNCHED");
            filter.addAction("ACTION.USER.ERROR");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unRegisterBroadcast() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }


    @Override
    public void recyclerViewItemClicked(View v, int position, boolean isLongClick) {
        if (resultList != null && position >= 0 && position < resultList.size()) {
            // Every list entry is cast to User; entries come from the service result or from the
            // query placeholders added here.
            User user = (User) resultList.get(position);
            if (user != null) {
                Intent result = new Intent();
                result.putExtra(SuggestionActivity.RESULT_OBJECT_SUGGESTION, user);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }


    public class UserBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(
                        "ACTION.USER.LAUNCHED")) {
                    // Calls this class's own private method, which only shows progress.
                    setupSearchView();

                } else if (intent.getAction().equals(
                        "ACTION.USER.FIND")) {
                    handleResults(intent);
                } else if (intent.getAction().equals(
                        "ACTION.USER.ERROR")) {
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
            String query = "";
            // The query comes back under the same key the request used in callService.
            if (intent.hasExtra("extra.user.query")) {
                query = intent.getStringExtra("extra.user.query");
            }

            if (intent.getExtras() != null
                    && intent.hasExtra("EXTRA.USER.OBJECT")) {
                PeoplbrainCollection resultUser = (PeoplbrainCollection) intent.getSerializableExtra("EXTRA.USER.OBJECT");
                // The list is replaced by a non-empty result. Otherwise the previous list
                // is emptied and only the query is offered.
                if (resultUser != null && resultUser.getResult() != null && resultUser.getNbResults() > 0L) {
                    resultList = resultUser.getResult();
                } else {
                    resultList.clear();
                }
                // The typed text itself is offered as the first suggestion
                if (query != null && !query.equals("")) {
                    User user = new User();
                    user.setUsername(query);
                    resultList.add(0, user);
                }
                getAdapter().setResultList(resultList);
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void handleError(final Intent intent) {
        // The error extra is not read; only the progress bar is hidden.
        hideProgress();
    }

    @Override
    public void callService(String action, String query) {
        Intent intent = new Intent(this, UserIntentService.class);
        // Extras use the user service's literal keys; no limit is sent.
        intent.putExtra("extra.user.query", query);
        intent.putExtra("extra.user.session", getSession());
        intent.putExtra("extra.user.action", action);
        startService(intent);
    }

    @Override
    public String getQueryHint() {
        return getString(R.string.peoplbrain_suggestion_search_user);
    }

}
