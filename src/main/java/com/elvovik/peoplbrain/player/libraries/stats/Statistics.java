/*
 * Turns player events into statistics records and queues them for upload. Each event handler
 * builds a Collect tagged with the shared session, wraps it in a Workflow with a random id, and
 * hands it to SyncPlayerOffline. The field currentNavigationKey links later actions and form
 * answers to the navigation entry of the page being shown. Uploads start in two ways: a
 * connectivity broadcast sets the timer interval and starts a one-shot timer, and some handlers
 * upload right away. Callers construct the object, call initSession and run, call stop when done,
 * and can carry the session across recreation with saveInfosSession and restoreInfos.
 */
package com.elvovik.peoplbrain.player.libraries.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvovik.peoplbrain.model.Collect;
import com.elvovik.peoplbrain.model.CollectNavigation;
import com.elvovik.peoplbrain.model.CollectNavigationAction;
import com.elvovik.peoplbrain.model.CollectNavigationForm;
import com.elvovik.peoplbrain.model.CollectSession;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.PreviewTrigger;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.model.form.UnitForm;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.offline.SyncPlayerOffline;
import com.elvovik.peoplbrain.player.libraries.offline.View;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class Statistics implements PeoplbrainPlayerEventListener {

    private final Context context;
    /**
     * Key in the default SharedPreferences that holds the device-level token read and created by
     * getToken.
     */
    public static final String TOKEN_SHARED_PREF_KEY = "SHARED_PREFERENCES.GET_TOKEN";

    /**
     * In-memory cache of the token; once set, getToken returns it without reading preferences
     * again.
     */
    private String token;
    /**
     * The one session object for this player run; most senders pass it through the
     * CollectSession(CollectSession) constructor, while sendNavigationAt sets it on the collect
     * directly.
     */
    private final CollectSession session;
    private final ConnectionReceiver connectionReceiver;

    /**
     * A cancelled Timer cannot be rescheduled, so startTimer replaces this instance each time and
     * stopTimer sets it to null.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Delay in milliseconds before the next timed upload; it starts at 0 and only the
     * ConnectionReceiver changes it, and while it is 0 startTimer schedules nothing.
     */
    private int interval;
    /**
     * Bound to the main looper so that uploads fired from the Timer's background thread run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Key of the navigation entry for the current page; it is null until the first navigation, and
     * later actions and form answers are filed under it instead of opening a new entry.
     */
    private String currentNavigationKey = null;

    /**
     * Guards register and unregister so each happens at most once, because unregisterReceiver
     * throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    private PicomtoPlayerFragment playerFragment;

    /**
     * Chooses the upload interval from the current network type and then restarts the upload timer
     * when needed.
     */
    public class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (isWifiConnected(getContext())) {
                    System.out.println("ConnectionReceiver : Wifi connected");
                    // A resource value of 0 means there is no Wi-Fi interval, and the previous
                    // interval is kept.
                    if (getContext().getResources() != null && getContext().getResources().getInteger(R.integer.peoplbrain_player_interval_wifi) != 0) {
                        interval = getContext().getResources().getInteger(R.integer.peoplbrain_player_interval_wifi);
                    }

                } else {
                    System.out.println("ConnectionReceiver : Wifi disconnected");
                }

                if (isMobileConnected(getContext())) {
                    System.out.println("ConnectionReceiver : Mobile Network connected");
                    // Same rule for mobile networks: 0 in resources leaves the interval unchanged.
                    if (getContext().getResources() != null && getContext().getResources().getInteger(R.integer.peoplbrain_player_interval_mobile_network) != 0) {
                        interval = getContext().getResources().getInteger(R.integer.peoplbrain_player_interval_mobile_network);
                    }

                } else {
                    System.out.println("ConnectionReceiver : Mobile Network disconnected");
                }

                // This check comes last, so no-connectivity overrides the Wi-Fi and mobile values
                // and sets a 10000 ms interval. Only the active network is checked, so at most one
                // of Wi-Fi or mobile matches. A resource value of 0 leaves interval as it was. The
                // timer is restarted while online, or when none exists or interval is still 0.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    System.out.println("ConnectionReceiver : No Connectivity");
                    interval = 10000;
                }
            }

            // (re)Start the Timer
            if(timer == null || (interval == 0) || UtilsOffline.isOnline(getContext())){
                // Offline with an existing timer and a non-zero interval, nothing is restarted.
                // With no timer, one is started with the 10000 ms offline delay, and when it fires
                // uploadCollectedData does nothing offline, so timing stops until the next
                // broadcast.
                startTimer();
            }
        }
    }

    /**
     * Registers no receiver and starts no timer; run does the registering, and the receiver starts
     * the timer.
     */
    public Statistics(Context context, PicomtoPlayerFragment playerFragment) {
        this.context = context;
        this.playerFragment = playerFragment;
        this.session = new CollectSession();
        this.connectionReceiver = new ConnectionReceiver();
    }

    private PicomtoPlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    /**
     * Stamps the navigation with the current time.
     */
    private void sendNavigation(long pageId, long position, List<CollectNavigationAction> actions) {
        sendNavigationAt(pageId, position, actions, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Builds one Collect with a single navigation entry and queues it as an UPLOAD. If a
     * navigation key already exists, the entry carries only that key and the actions, so the
     * server attaches them to the open page. Otherwise a new key is made and the page id and
     * position are recorded with it.
     */
    private void sendNavigationAt(long pageId, long position, List<CollectNavigationAction> actions, Long time) {
        Collect collect = new Collect();

        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getCurrentPath() != null)
            collect.setPath(playerFragment.getHowTo().getCurrentPath().getId());

        collect.setSession(getSession());
        collect.setTime(time);

        // indexOf returns -1 for a page missing from the howto's list, and this clamps that to 0.
        if(position < 0){
            position = 0;
        }

        // The completed flag is set on the collect's session once the player reports it is
        // finished.
        if(getPlayerFragment() != null && getPlayerFragment().isFinished()){
            collect.getSession().setCompleted(true);
        }

        if(currentNavigationKey != null) {
            final CollectNavigation navigation = new CollectNavigation();
            navigation.setKey(currentNavigationKey);
            navigation.setActions(actions);
            collect.getNavigation().add(navigation);
        } else {

            // The key made here becomes the current one, so later events reuse it until
            // sendPageNavigation moves to a new page.
            currentNavigationKey = createUniqueKey();

            final CollectNavigation navigation = new CollectNavigation();
            navigation.setPageId(pageId);
            navigation.setPosition(position);
            navigation.setKey(currentNavigationKey);
            navigation.setActions(actions);

            collect.getNavigation().add(navigation);
        }

        final Workflow workflow = new Workflow();
        // Random id from generateWorkflowId; ids are not checked for uniqueness.
        workflow.setId(generateWorkflowId());
        workflow.getData().getCollect().add(collect);

        // Any exception, including a null anywhere in the fragment, user session or howto chain,
        // is caught here, and the event is only reported with a printed message.
        try {
            Intent i = new Intent();
            // The howto id goes in the intent under this extra key for the offline sync service.
            i.putExtra("EXTRA_HOWTO_ID_SERVICE", playerFragment.getHowTo().getId());
            SyncPlayerOffline.getInstance().asyncSet(context, workflow, playerFragment.getUserSession().getUser(getContext()).getId(), OfflineDatabase.ActionType.UPLOAD.getValue(), getSession().getHowtoId(), getPlayerFragment().isOptionOperatorView(),i);
        } catch (Exception e) {
            System.err.println("Offline Lib is missing, cannot perform Stats upload");
        }

        // stats for player option
        if((getPlayerFragment() != null && getPlayerFragment().isFinished()) || getPlayerFragment().getResultPage() == null ) {
            // SEND COLLECT DATAS TO THE  SERVER !
            uploadCollectedData();
        }
    }

    /**
     * Records the current answers of a page's form and trigger elements under the current
     * navigation key, then marks the page answered locally and locks it. With no current key, the
     * collect is still queued but holds no navigation entry. Unlike the navigation senders, it
     * never starts an upload itself.
     */
    private void sendFormData(final Page page) {
        Collect collect = new Collect();

        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getCurrentPath() != null)
            collect.setPath(playerFragment.getHowTo().getCurrentPath().getId());

        collect.setTime(Calendar.getInstance().getTimeInMillis());
        // Each form record gets its session through the CollectSession(CollectSession) constructor
        // instead of the shared object.
        collect.setSession(new CollectSession(getSession()));

        if(currentNavigationKey != null) {
            final List<CollectNavigationForm> form = new ArrayList<>();
            if (page.getElements() != null) {
                for (PageElement element : page.getElements()) {
                    if (element.getType().equals("form")) {
                        final PreviewForm previewForm = (PreviewForm) element.getPreview();
                        if (previewForm != null) {
                            Serializable value = null;
                            // A checkbox value is the list of references of the items ticked true;
                            // for items A=true, B=false and C=null the value is ["A"].
                            if (previewForm.getType().equals("checkbox")) {
                                final List<String> checks = new ArrayList<>();
                                if (previewForm.getList() != null) {
                                    for (PreviewFormItem item : previewForm.getList()) {
                                        if (item.getCurrentAnswer() != null && item.getCurrentAnswer()) {
                                            checks.add(item.getReference());
                                        }
                                    }
                                }
                                // The cast works because the value is an ArrayList, which is
                                // Serializable.
                                value = (Serializable) checks;
                            } else if (previewForm.getType().equals("unit")) {
                                if (previewForm.getCurrentAnswer() instanceof UnitForm) {
                                    final UnitForm unitForm = (UnitForm) previewForm.getCurrentAnswer();
                                    // A unit answer is kept only when both unit and value are
                                    // non-empty; for unit "kg" with an empty value the element is
                                    // skipped and gets no entry.
                                    if (unitForm != null && unitForm.getUnit() != null && unitForm.getUnit().length() > 0 && unitForm.getValue() != null && unitForm.getValue().length() > 0) {
                                        value = unitForm;
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else if (previewForm.getType().equals("date")) {

                                // A date answer is stored as its DateForm through its own entry,
                                // then the loop moves on so the generic entry below is not added a
                                // second time.
                                final CollectNavigationForm cNF = new CollectNavigationForm();
                                cNF.setElement(element.getReference());
                                cNF.setElementId(element.getId());
                                cNF.setValue((DateForm) previewForm.getCurrentAnswer());
                                cNF.setDatacaptureTimestamp(previewForm.getDatacaptureTimestamp());
                                form.add(cNF);
                                continue;

                            } else {
                                // Any other form type stores the current answer exactly as it is.
                                value = (Serializable) previewForm.getCurrentAnswer();
                            }

                            final CollectNavigationForm cNF = new CollectNavigationForm();
                            cNF.setElement(element.getReference());
                            cNF.setElementId(element.getId());
                            cNF.setValue(value);
                            cNF.setDatacaptureTimestamp(previewForm.getDatacaptureTimestamp());

                            form.add(cNF);
                        }
                    } else if (element.getType().equals("trigger")) {
                        // A trigger element stores the PreviewTrigger response and, unlike form
                        // elements, no data-capture timestamp.
                        final CollectNavigationForm cNF = new CollectNavigationForm();
                        cNF.setElement(element.getReference());
                        cNF.setElementId(element.getId());
                        cNF.setValue(((PreviewTrigger) element.getPreview()).getResponse());

                        form.add(cNF);
                    }
                }
            }
            final CollectNavigation navigation = new CollectNavigation();
            navigation.setKey(currentNavigationKey);
            navigation.setForm(form);

            collect.getNavigation().add(navigation);
        }

        final Workflow workflow = new Workflow();
        workflow.setId(generateWorkflowId());
        workflow.getData().getCollect().add(collect);

        // Set page status + Save page state locally
        page.setLocalAnswered(true);

        // Locks the page against further edits once its answers are sent.
        page.setEditable(false);

        // Only pages with limited answers, outside simulation mode, are marked answered, and then
        // the whole howto is saved offline so the answered state persists.
        if(page.getLimitedAnswers() != null && page.getLimitedAnswers() && !playerFragment.isOptionSimulation()) {
            page.setAnswered(true);

            // SAVE PAGE
            SyncOffline.getInstance().set(context, playerFragment.getHowTo(), playerFragment.getUserSession().getUser(getContext()).getId());
        }

        try {
            Intent i = new Intent();

            i.putExtra("EXTRA_HOWTO_ID_SERVICE", playerFragment.getHowTo().getId());
            System.out.println("Statistics : Send form datas page !");

            SyncPlayerOffline.getInstance().asyncSet(context, workflow, playerFragment.getUserSession().getUser(getContext()).getId(), OfflineDatabase.ActionType.UPLOAD.getValue(), getSession().getHowtoId(), getPlayerFragment().isOptionOperatorView(),i);
        } catch (Exception e) {
            System.err.println("Offline Lib is missing, cannot perform Stats upload");
        }
    }

    /**
     * Sends two navigation entries in one collect. The first closes the current page with the
     * given actions under the old key. The second opens the target page under a fresh key. For
     * example, on page A with key k1, NEXT to page B at index 2 sends {k1, [NEXT]} and {k2, B, 2},
     * and later actions on B go under k2.
     */
    private void sendPageNavigation(Page page, long position, final List<CollectNavigationAction> actions) {
        Collect collect = new Collect();

        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getCurrentPath() != null)
            collect.setPath(playerFragment.getHowTo().getCurrentPath().getId());

        collect.setTime(Calendar.getInstance().getTimeInMillis());
        collect.setSession(new CollectSession(getSession()));

        // Add Actions
            CollectNavigation navigation;
            String key;
            // With no current key, the actions go under a one-off key with page 0 and position 0,
            // and that key is never stored.
            if(currentNavigationKey == null) {
                navigation = new CollectNavigation();
                navigation.setPageId(0L);
                navigation.setPosition(0L);
                key = createUniqueKey();
            }else{
                navigation = new CollectNavigation();
                key = currentNavigationKey;
            }

        navigation.setKey(key);
        navigation.setActions(actions);
        collect.getNavigation().add(navigation);

        // Replaces the current key, so everything sent after this belongs to the new page.
        currentNavigationKey = createUniqueKey();

        // Add Simple Navigation
        navigation = new CollectNavigation();
        navigation.setPageId(page.getId());
        // This position is not clamped, so a page missing from the list is recorded at -1.
        navigation.setPosition(position);
        navigation.setKey(currentNavigationKey);
        collect.getNavigation().add(navigation);

        final Workflow workflow = new Workflow();
        workflow.setId(generateWorkflowId());
        workflow.getData().getCollect().add(collect);

        try {
            Intent i = new Intent();

            i.putExtra("EXTRA_HOWTO_ID_SERVICE", playerFragment.getHowTo().getId());
            SyncPlayerOffline.getInstance().asyncSet(context, workflow, playerFragment.getUserSession().getUser(getContext()).getId(), OfflineDatabase.ActionType.UPLOAD.getValue(), getSession().getHowtoId(), getPlayerFragment().isOptionOperatorView(),i);
        } catch (Exception e) {
            System.err.println("Offline Lib is missing, cannot perform Stats upload");
        }

        // The upload starts at once when the player is finished or there is no result page;
        // otherwise it waits for the timer.
        if(getPlayerFragment().isFinished() || getPlayerFragment().getResultPage() == null ) {
            // SEND COLLECT DATAS TO THE  SERVER !
            uploadCollectedData();
        }
    }

    private void sendPageAction(final Page page, final String value) {
        sendPageActionAt(page, value, Calendar.getInstance().getTimeInMillis());
    }

    /**
     * With a page and a valid howto id, the action is filed against the page's index. Otherwise it
     * falls back to sendAction, which sends at page 0 only if the howto id is valid, so without
     * one nothing is sent.
     */
    private void sendPageActionAt(final Page page, final String value, final Long timestamp) {
        if (page != null && playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {
            final CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.NAV.getValue());
            action.setValue(value);

            final List<CollectNavigationAction> actions = new ArrayList<>();
            actions.add(action);

            sendNavigationAt(page.getId(), playerFragment.getHowTo().getPages().indexOf(page), actions, timestamp);
        } else {
            sendAction(value, timestamp);
        }
    }

    /**
     * Sends a single NAV action at page 0 and position 0. Those numbers only matter when there is
     * no current key, because an existing key makes sendNavigationAt drop page and position.
     */
    private void sendAction(final String value, final Long timestamp) {
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {
            final CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.NAV.getValue());
            action.setValue(value);

            final List<CollectNavigationAction> actions = new ArrayList<>();
            actions.add(action);

            this.sendNavigationAt(0, 0, actions, timestamp);
        }
    }

    // private
    private Context getContext() {
        return context;
    }

    /**
     * Sets up a one-shot upload after interval milliseconds rather than a repeating one.
     * Repetition comes from uploadCollectedData calling this again after each successful start.
     * With interval 0 a fresh timer is created but left idle.
     */
    private void startTimer() {
        // reset timer (wait before start - delay)
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // A TimerTask can be scheduled only once, so a new task is built alongside each new Timer.
        initTimerTask();
        if (interval > 0) {
            timer.schedule(timerTask, interval);
        }
    }

    // Check Network
    private static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, so Wi-Fi and mobile can never both report connected
        // at once.
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        return (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI && mWifi.isConnected());

    }

    /**
     * Setting timer to null lets the receiver's timer == null test start a new one later.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    // Check Network
    private static boolean isMobileConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mMobile = connManager.getActiveNetworkInfo();
        return (mMobile != null && mMobile.getType() == ConnectivityManager.TYPE_MOBILE && mMobile.isConnected());
    }

    /**
     * Cancels any earlier task and creates a new one whose run posts uploadCollectedData to the
     * main thread.
     */
    private void initTimerTask() {
        Log.e("Statistics", "INSTANCIATION initializeTimerTask");

        if (timerTask != null) {
            timerTask.cancel();
        }

        timerTask = null;

        timerTask = new TimerTask() {

            public void run() {
                // post the upload on the main thread
                handler.post(new Runnable() {
                    public void run() {

                        // SEND COLLECT DATAS TO THE  SERVER !
                        uploadCollectedData();
                    }
                });
            }
        };
    }

    // Generic Utils
    private String createUniqueKey() {
        // Joins the current time in milliseconds with the digits of Math.random() from index 5
        // onward. For example, "0.4821937765" yields "1937765", giving a key of the form
        // "<millis>.1937765".
        return Calendar.getInstance().getTimeInMillis() + "." + String.valueOf(Math.random()).substring(5);
    }

    // generateWorkflowId
    private Long generateWorkflowId() {
        // Picks a value in [min, max): nextDouble 0.5 gives 1234567 + (long)(0.5 * 22222222) =
        // 12345678.
        final long min = 1234567L;
        final long max = 23456789L;

        final Random r = new Random();
        return min + (long)(r.nextDouble() * (max - min));
    }

    /**
     * Returns the cached token, or reads it from preferences. A missing or empty stored value is
     * replaced by a new unique key saved with apply, so the same value is returned on every later
     * run.
     */
    private String getToken() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (token != null) {
            return token;
        } else if (sharedPref != null) {
            if(sharedPref.getString(TOKEN_SHARED_PREF_KEY, null) == null || sharedPref.getString(TOKEN_SHARED_PREF_KEY, null).isEmpty()){
                token = createUniqueKey();
                sharedPref.edit().putString(TOKEN_SHARED_PREF_KEY, token).apply();
            }else{
                token = sharedPref.getString(TOKEN_SHARED_PREF_KEY, null);
            }

            return token;
        } else {
            return null;
        }
    }

    // Actions
    private void uploadCollectedData() {
       // Nothing happens offline, and the timer is not restarted then; only a later broadcast or
       // online event starts it again.
       if( UtilsOffline.isOnline(getContext()) ) {
           try {
               Log.i("Statistics", "CollectData " + getContext());
               Intent i = new Intent();
               i.putExtra("EXTRA_HOWTO_ID_SERVICE", playerFragment.getHowTo().getId());
               // The service receives both the howto id and the user id in the intent.
               i.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", playerFragment.getUserSession().getUser(getContext()).getId());
               SyncPlayerOffline.getInstance().startService(getContext(), i);
           } catch (Exception e) {
               // Errors that happen while starting the service are only logged, and the timer is
               // still restarted afterwards.
               Log.e("Statistics", " Crash when started service with error :" + e.getMessage());
           }
           // (re)Start the Timer
           startTimer();
       }
    }

    /**
     * Unregisters only when registered, then clears the flag so startConnectionReceiver can
     * register again.
     */
    private void stopConnectionReceiver(){
        System.out.println("Statistics STOPConnectionReceiver");
        if(getContext()!= null && connectionReceiver != null && isReceiverRegistered()){
            getContext().unregisterReceiver(connectionReceiver);
            receiverRegistered = false;
        }
    }

    private boolean isReceiverRegistered(){
        System.out.println("Statistics isRegisterReceiver " + receiverRegistered);
        return receiverRegistered;
    }

    // Getters
    public CollectSession getSession() {
        return session;
    }

    // Lifecycle Activity
    public void initSession(String token){
        session.setToken(getToken());
        session.setHowtoId(playerFragment.getHowTo().getId());
        session.setDiapoId(playerFragment.getHowTo().getRevisionId());
        session.setLang(playerFragment.getCurrentLanguage());
        session.setKey(createUniqueKey());

        // A null argument starts a new cycle with a freshly generated cycle token.
        if(token == null){
            session.setCycleToken(createUniqueKey());
        }else{
            session.setCycleToken(token);
        }

        if(playerFragment != null && playerFragment.getManufacturingOrder() != null && playerFragment.getManufacturingOrder().getRevisionId() != null)
            session.setManufacturingOrderRevisionId(playerFragment.getManufacturingOrder().getRevisionId().toString());
        // Manufacturing order fields are set only when the fragment has an order with those
        // values, so without an order they keep their previous values.
        if(playerFragment != null && playerFragment.getManufacturingOrder() != null && playerFragment.getManufacturingOrder().getId() != null)
            session.setManufacturingOrderId(playerFragment.getManufacturingOrder().getId());


        if (playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {

            try {
                View view = new View();
                view.setId(SyncOffline.randomId());
                view.setHowtoId(getSession().getHowtoId());
                view.setHowto(playerFragment.getHowTo());
                view.setLanguage(playerFragment.getCurrentLanguage());
                view.setContextName(getContext().getClass().getName());
                view.setEmbed(false);

                Intent iI = new Intent();
                iI.putExtra("EXTRA_HOWTO_ID_SERVICE", getSession().getHowtoId());
                // The view record is stored with the current online state, so it can be sent at
                // once or later.
                SyncPlayerOffline.getInstance().set(context, view, playerFragment.getUserSession().getUser(getContext()).getId(), OfflineDatabase.ActionType.UPLOAD.getValue(), getSession().getHowtoId(), UtilsOffline.isOnline(getContext()),iI);
            } catch (Exception e) {
                System.err.println("Offline Lib is missing, cannot perform View + 1");
            }
        }
    }

    /**
     * Only registers the connectivity receiver; the first timed upload waits for a broadcast to
     * set an interval.
     */
    public void run() {
        // Register for connectionReceiver
        startConnectionReceiver();
    }

    public void startConnectionReceiver(){

        // Without the workflow option no receiver is registered, so interval stays 0 and timed
        // uploads never fire; only the immediate uploads in the navigation senders run.
        if(playerFragment.getOptionWorkflow() && getContext() != null && !isReceiverRegistered()){
            final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(connectionReceiver,intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Cancels timing before unregistering, so no timed upload runs after this.
     */
    public void stop(){
        stopTimer();
        stopConnectionReceiver();
    }

    /**
     * A null diapo id is saved as 0, and manufacturing order values are written only when present.
     */
    public Bundle saveInfosSession(){
        Bundle s = new Bundle();
        if(session != null) {
            s.putString("token", session.getToken());
            s.putLong("howto_id",session.getHowtoId());
            s.putLong("diapo_id",(session.getDiapoId() != null ? session.getDiapoId(): 0));
            s.putString("lang",session.getLang());
            s.putString("key", session.getKey());
            s.putString("cycle_token", session.getCycleToken());

            if(session.getManufacturingOrderId() != null) s.putLong("manufacturing_order_id",session.getManufacturingOrderId());
            if(session.getManufacturingOrderRevisionId() != null) s.putString("manufacturing_order_revision_id",session.getManufacturingOrderRevisionId());
        }

        s.putString("currentNavigation", this.currentNavigationKey);

        return s;
    }

    /**
     * The bundle must not be null. Bundle.getLong returns 0 for a missing key, so an absent
     * manufacturing order id or diapo id comes back as 0 rather than null.
     */
    public void restoreInfos(Bundle s){
        System.out.println("Statistics restoreInfos " +  s.getString("token"));

        if(getSession() != null) {
            getSession().setToken(s.getString("token"));
            getSession().setHowtoId(s.getLong("howto_id"));
            getSession().setDiapoId(s.getLong("diapo_id"));
            getSession().setLang(s.getString("lang"));
            getSession().setKey(s.getString("key"));
            getSession().setCycleToken(s.getString("cycle_token"));

            getSession().setManufacturingOrderId(s.getLong("manufacturing_order_id"));
            getSession().setManufacturingOrderRevisionId(s.getString("manufacturing_order_revision_id"));

            // Restoring the key lets actions after recreation keep going to the page that was
            // open.
            this.currentNavigationKey = s.getString("currentNavigation");
        }
    }

    public void setPicomtoPlayerFragment(PicomtoPlayerFragment playerFragment) {
        this.playerFragment = playerFragment;
    }

    // Peoplbrain Player Listener
    @Override
    public void onClickEvent(int eventId, String value, PageElement element, Page page) {

        // A click on an element sends a TRIGGER action with the element id. For a trigger whose
        // response is "true" or "false", the answer is also sent as form data. The page must not
        // be null when an element is given.
        if (playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {

            CollectNavigationAction action = new CollectNavigationAction();
            if(element != null) {
                action.setType(CollectNavigationAction.ActionType.TRIGGER.getValue());
                action.setValue(element.getId().toString());

                final List<CollectNavigationAction> actions = new ArrayList<>();
                actions.add(action);
                sendNavigation(page.getId(), playerFragment.getHowTo().getPages().indexOf(page), actions);

                if(element.getPreview() != null && element.getPreview() instanceof PreviewTrigger
                        && ((PreviewTrigger) element.getPreview()).getResponse() != null
                        && (((PreviewTrigger) element.getPreview()).getResponse().equals("true") || ((PreviewTrigger) element.getPreview()).getResponse().equals("false")) ) {
                    // A throwaway page holding only this element makes sendFormData record just
                    // this answer, and the page status changes land on the temporary page.
                    Page tmp = new Page();

                    List<PageElement> pES = new ArrayList<>();
                    pES.add(element);

                    tmp.setElements(pES);
                    sendFormData(tmp);
                }
            }
        }
    }

    @Override
    public void onClickRoomEvent(RoomExpertFormObject roomExpertFormObject) {

    }

    @Override
    public void onLangChange(String lang) {
    }

    @Override
    public void onFinishCurrentCycle() {
    }

    @Override
    public void onStartNewCycle() {
    }

    /**
     * Returns the result of upload, or 0 when there is no valid howto id or the element has no id.
     */
    @Override
    public long onFileUpload(PageElement element, File file){

        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0 && element != null && element.getId() != null) {
            return upload(element, file);
        }
        return 0;
    }

    /**
     * Adds one file entry under the current navigation key, but only for "file" or "draw" form
     * elements; other elements give a collect with an empty form list. Returns the value from
     * createTask, or 0 when anything throws.
     */
    public long upload(PageElement element, File file) {
        final Collect collect = new Collect();

        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getCurrentPath() != null)
            collect.setPath(playerFragment.getHowTo().getCurrentPath().getId());

        collect.setTime(Calendar.getInstance().getTimeInMillis());
        collect.setSession(new CollectSession(getSession()));

        if(currentNavigationKey != null) {
            final List<CollectNavigationForm> form = new ArrayList<>();
            if(element != null && element.getType().equals("form")){
                final PreviewForm previewForm = (PreviewForm) element.getPreview();
                if( previewForm != null && (previewForm.getType().equals("file") || previewForm.getType().equals("draw"))) {
                    final CollectNavigationForm cNF = new CollectNavigationForm();
                    cNF.setElement(element.getReference());
                    cNF.setElementId(element.getId());
                    cNF.setFile(file);

                    form.add(cNF);
                }
            }

            CollectNavigation navigation = new CollectNavigation();
            navigation.setKey(currentNavigationKey);
            navigation.setForm(form);

            collect.getNavigation().add(navigation);
        }

        final Workflow workflow = new Workflow();
        workflow.setId(generateWorkflowId());
        workflow.getData().getCollect().add(collect);

        try {
            // Insert And LocallySave for WorkflowObjet
            System.out.println("Statistics Upload : Update form datas page !");
            // The workflow is stored with action type NONE and no intent, and the UPLOAD task is
            // then created separately by createTask on the next line.
            SyncPlayerOffline.getInstance().asyncSet(context, workflow, playerFragment.getUserSession().getUser(getContext()).getId(), OfflineDatabase.ActionType.NONE.getValue(), getSession().getHowtoId(), false);
            final long datetime = SyncPlayerOffline.getInstance().createTask(OfflineDatabase.ActionType.UPLOAD.getValue(), workflow.getId().toString(), workflow, playerFragment.getUserSession().getUser(getContext()).getId(), getSession().getHowtoId());
            Log.e("Id", String.valueOf(datetime));
            return datetime;
        } catch (Exception e) {
            System.err.println("Offline Lib is missing, cannot perform Stats upload");
        }
        return 0;
    }

    @Override
    public void onBeforePageChanged(Page page) {
    }

    @Override
    public void onAfterPageChanged(Page page) {
    }

    @Override
    public void onDisplayNavigationLayout(boolean display) {
    }

    @Override
    public void onNavigationUpdate() {
    }

    @Override
    public void onInputValidated() {

        // Sends an INPUT action at page 0 and position 0, so with a current key it is attached to
        // the open page.
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {

            CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.NAV.getValue());
            action.setValue(CollectNavigationAction.ValueType.INPUT.getValue());

            final List<CollectNavigationAction> actions = new ArrayList<>();
            actions.add(action);

            sendNavigation(0L, 0L, actions);
        }
    }

    @Override
    public void onFragmentLoaded() {
    }

    @Override
    public void onForm(Page page) {
        // Needs a page with an id before form data is sent.
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0 && page != null && page.getId() != null) {
            Log.v("Stats onForm ", "Position : " + page.getPosition());
            sendFormData(page);
        }
    }

    @Override
    public boolean onTextPageClick(Page page) {
        return false;
    }

    @Override
    public void onPageNextPage(Page page) {
        // The page must not be null, because its id is read without a check.
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {
            final CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.NAV.getValue());

            action.setValue(CollectNavigationAction.ValueType.NEXT.getValue());

            final List<CollectNavigationAction> actions = new ArrayList<>();
            actions.add(action);

            if(page.getId() != null) {
                sendPageNavigation(page, playerFragment.getHowTo().getPages().indexOf(page), actions);
            }
        }
    }

    @Override
    public void onPagePrevPage(Page page) {
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {
            final CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.NAV.getValue());

            action.setValue(CollectNavigationAction.ValueType.PREVIOUS.getValue());

            final List<CollectNavigationAction> actions = new ArrayList<>();
            actions.add(action);

            if(page.getId() != null) {
                sendPageNavigation(page, playerFragment.getHowTo().getPages().indexOf(page), actions);
            }
        }
    }

    @Override
    public void onPageGotoSlide(Page page) {
        // Unlike next and previous, the action value is the target page's reference.
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0 && page != null) {
            final CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.NAV.getValue());

            final List<CollectNavigationAction> actions = new ArrayList<>();

            if(page.getId() != null) {
                action.setValue(page.getReference());
                actions.add(action);
                sendPageNavigation(page, playerFragment.getHowTo().getPages().indexOf(page), actions);
            }
        }
    }

    @Override
    public void onPlayerAutoplay(Page page) {
        // An AUTOPLAY action carries no value and still opens a new navigation key for the page.
        if(playerFragment != null && playerFragment.getHowTo() != null && playerFragment.getHowTo().getId() != null && playerFragment.getHowTo().getId() > 0) {
            final CollectNavigationAction action = new CollectNavigationAction();
            action.setType(CollectNavigationAction.ActionType.AUTOPLAY.getValue());

            final List<CollectNavigationAction> actions = new ArrayList<>();
            actions.add(action);

            sendPageNavigation(page, playerFragment.getHowTo().getPages().indexOf(page), actions);
        }
    }

    @Override
    public void onPlayerStart() {
        // Sent without a page, so it uses the page 0 and position 0 path of sendAction.
        sendAction(CollectNavigationAction.ValueType.START.getValue(), Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public void onPlayerPlay(Page page) {
        sendPageAction(page, CollectNavigationAction.ValueType.PLAY.getValue());
    }

    @Override
    public void onPlayerPause(Page page, Long timestamp) {
        // Pause uses the timestamp from the caller instead of the current time.
        sendPageActionAt(page, CollectNavigationAction.ValueType.PAUSE.getValue(), timestamp);
    }

    @Override
    public void onPlayerResume(Page page) {
        sendPageAction(page, CollectNavigationAction.ValueType.RESUME.getValue());
    }

    @Override
    public void onPlayerStop(Page page) {
        sendPageAction(page, CollectNavigationAction.ValueType.STOP.getValue());
    }

    @Override
    public void onPlayerFinished() {

    }

    @Override
    public void onPlayerCompleted(Page page) {
        // Completion is sent as a NAV action on the page; whether it uploads right away depends on
        // isFinished in sendNavigationAt.
        sendPageAction(page, CollectNavigationAction.ValueType.COMPLETED.getValue());
    }

    @Override
    public void onPlayerCanceled(Page page) {
        sendPageAction(page, CollectNavigationAction.ValueType.CANCELED.getValue());
    }

    @Override
    public void onPlayerDiscarded(Page page) {
        sendPageAction(page, CollectNavigationAction.ValueType.DISCARDED.getValue());
    }

    @Override
    public void onPlayerInited() {

    }

    @Override
    public void onPlayerResized() {
    }

    @Override
    public void onPlayerShowNavBar() {

    }

    @Override
    public void onPlayerHideNavBar() {
    }

    @Override
    public void onPlayerClosed() {
    }

    @Override
    public void onPlayerExpanded() {

    }

    @Override
    public void notifyConnectivityChanged(boolean isOnline) {
    }

    @Override
    public void openingGuideInPlayer(String link) {
    }

    @Override public void onUpdateGlobalDifferenceTime(long diff) {

    }
    @Override public void onUpdateDiscrepanciesTime(long diff) {

    }
    @Override
    public void onUpdateSpentTime(long time) {

    }
    @Override
    public void onUpdatePauseTime(long time) {

    }
    /**
     * Always returns false, so this listener never reports operator information as displayed.
     */
    @Override
    public boolean operatorInformationsAreDisplayed() {

        return false ;
    }

    @Override
    public void pictogramEvents(boolean isActivate, boolean isDisplay) {

    }

    @Override
    public void onTrainingVersionRequested() {

    }

    @Override
    public void onLoginEvent() {}

    @Override
    public void onCloseDialog() {

    }

}
