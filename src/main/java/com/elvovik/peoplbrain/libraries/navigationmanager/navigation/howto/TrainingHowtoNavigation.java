/*
 * Lists the user's training how-tos and shows, in a timer text view, the summed duration of the
 * listed items. Loading and paging come from the parent list fragment. executeTask fetches a
 * training-mode page from the server when online. Each showResult call adds that page's HowTo
 * totalTime values to the totalTime field and redraws the timer. The field keeps growing across
 * calls, so refreshList and onViewCreated reset it before a fresh sum.
 */
package com.elvovik.peoplbrain.libraries.navigationmanager.navigation.howto;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.list.OnlineHowtoListFragment;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

import java.util.concurrent.TimeUnit;

public class TrainingHowtoNavigation extends OnlineHowtoListFragment {

    /**
     * Running sum over every result delivered since the last reset; it is rendered as milliseconds
     * and truncated to a long when shown.
     */
    private double totalTime = 0;

    /**
     * Splits the value into whole hours, then the minutes left after those hours, then the seconds
     * left after those minutes; e.g. 3,723,000 gives 1 h, 62-60=2 min and 3723-3720=3 s, so
     * "01:02:03s".
     */
    private String formatDuration(Long millis) {
        String repTimer = String.format("%02d:%02d:%02ds",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return repTimer;
    }

    private void updateTimer(long time){
        // The view may already be gone when results arrive, and the layout may lack the timer, so
        // both are checked before writing.
        if(getView() != null) {
            View rootview = getView();
            TextView timerTraining = (TextView)rootview.findViewById(R.id.timer_training);
            if (timerTraining != null) {
                timerTraining.setText(getString(R.string.training_timer_list, formatDuration(time)));
            }
        }

    }
    private void sumTotalTime(PeoplbrainCollection peoplbrainCollection){
        // An empty collection leaves the timer unchanged rather than drawing zero.
        if (peoplbrainCollection.getResult().size() > 0 ) {
            for (int i = 0; i < peoplbrainCollection.getResult().size(); i++) {
                // The collection is raw, so entries are plain Objects, and anything that is not a
                // HowTo adds nothing.
                if(peoplbrainCollection.getResult().get(i) instanceof  HowTo){
                    totalTime = totalTime + ((HowTo)peoplbrainCollection.getResult().get(i)).getTotalTime();
                }
            }
            updateTimer((long) totalTime);
        }
    }

    @Override
    protected void showResult(PeoplbrainCollection result) {
        // A null result, a null list or a zero count shows 00:00:00s instead of summing.
        if(result != null && result.getResult() != null && result.getNbResults() > 0){
            sumTotalTime(result);
        }
        else {
            updateTimer(0);
        }
    }

    /**
     * Return a list of Howtos for user training
     */
    @Override
    public PeoplbrainCollection<Object> executeTask() throws PeoplbrainException {
        PeoplbrainCollection peopleCollection = new PeoplbrainCollection();
        // When offline no request is made and the fresh empty collection is returned.
        if (UtilsOffline.isOnline(getActivity())){
            peopleCollection = (PeoplbrainCollection) getTrainingRequest().setCallbackParameterContext(getActivity()).execute();
        }
        return peopleCollection;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.picomto_training_howto_list_view;
    }

    protected HowToService.Training getTrainingRequest() {
        // The page and the limit follow the parent's paging state; the query "*" with mode
        // "training" selects the training list.
        return new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext())).training()
                .setUserSession(PeoplbrainUserSession.getInstance().getUser(getContext()))
                .setPage(getPage())
                .setLimit((int)getItemsPerPage())
                .setQuery("*")
                .setMode("training");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setPageName(getString(R.string.peoplbrain_training_guides));
    }

    /**
     * Hide the filter and search actions
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null ) {
            // Each item is looked up before use because the inflated menu may not contain it.
            if(menu.findItem(R.id.action_filter) != null) {
                menu.findItem(R.id.action_filter).setVisible(false);
            }
            if(menu.findItem(R.id.action_search) != null) {
                menu.findItem(R.id.action_search).setVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Zeroing first makes the timer match exactly the adapter's current items instead of
        // adding to an earlier sum.
        if (getAdapter() != null && getAdapter().getItems() != null) {
            totalTime = 0.0;
            sumTotalTime(getAdapter().getItems());
        }
        else {
            // With no adapter or no items the timer still gets drawn, at zero.
            updateTimer(0);
        }
    }

    @Override
    public void refreshList() {
        // Reset before the reload so the reloaded pages are summed from zero.
        totalTime = 0;
        super.refreshList();
    }
}
