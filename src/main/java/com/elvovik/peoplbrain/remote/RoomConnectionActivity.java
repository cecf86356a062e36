/*
 * Shows a loading screen while a background service fetches a remote room token, then returns the
 * outcome to the caller as an activity result. Room details arrive as intent extras and are saved
 * and restored across recreation. The service request is sent only on a fresh start while the
 * device is online. A local broadcast receiver, registered in onCreate and removed in onDestroy,
 * turns a remote-expert broadcast into RESULT_OK with the expert object and an error broadcast
 * into RESULT_CANCELED, then finishes the screen.
 */
package com.elvovik.peoplbrain.remote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.user.UserIntentService;

public class RoomConnectionActivity extends Activity {

    /**
     * Keys a caller sets on the launching intent. Each one is optional, and a missing key leaves
     * its field null.
     */
    public static String EXTRA_OWNER = "EXTRA.OWNER";
    public static String EXTRA_TYPE = "EXTRA.TYPE";
    public static String EXTRA_USERNAME = "EXTRA.USERNAME";
    public static String EXTRA_ROOM_ID = "EXTRA.ID";
    public static String EXTRA_ANONYME = "EXTRA.ANONYME";

    /**
     * Bundle keys kept separate from the intent keys. A value is written under them only when its
     * field is non-null.
     */
    private static String saveInstanceOwner = "SAVE.INSTANCE.EXTRA.OWNER";
    private static String saveInstanceType = "SAVE.INSTANCE.EXTRA.TYPE";
    private static String saveInstanceUsername = "SAVE.INSTANCE.EXTRA.USERNAME";
    private static String saveInstanceAnonyme = "SAVE.INSTANCE.EXTRA.ANONYME";
    private static String saveInstanceRoomId = "SAVE.INSTANCE.EXTRA.ROOM.ID";


    /**
     * Request codes for callers of startActivityForResult; this class does not read them itself.
     */
    public static int REQUEST_CODE_JOIN_MY_PUBLIC_ROOM = 5739;
    public static int REQUEST_CODE_JOIN_PUBLIC_ROOM = 5740;
    public static int REQUEST_CODE_JOIN_PRIVATE_ROOM = 5741;

    /**
     * Result extras that carry the RemoteExpert on success, or the serialized error payload on
     * failure.
     */
    public static String RESULT_EXTRA_REMOTE_EXPERT_OBJECT = "RESULT_EXTRA_REMOTE_EXPERT_OBJECT";
    public static String RESULT_EXTRA_REMOTE_ERROR = "RESULT_EXTRA_REMOTE_ERROR";


    private String owner;
    private String type;
    private String username;
    private String roomId;
    /**
     * Boxed so that a value that was never given stays null and is not saved.
     */
    private Boolean anonymous;


    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    private String progressTitle = null;
    private String message = null;

    private CustomBroadcastReceiver receiver;

    public class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(context, intent);
        }
    }

    /**
     * A remote-expert broadcast without an expert object is ignored, and the screen keeps waiting.
     * An error broadcast always cancels, even without an error payload, in which case the result
     * intent is empty. Unknown actions return before finish.
     */
    private void handleBroadcast(Context context, Intent intent){

        if(intent == null) return;
        if(intent.getAction() == null) return;

        if(intent.getAction().equals("ACTION.USER.REMOTE.EXPERT")){
            if(intent.getExtras() == null || !intent.getExtras().containsKey("EXTRA.REMOTE.EXPERT.OBJECT")){
                return;
            }
            RemoteExpert remoteExpert = (RemoteExpert) intent.getExtras().getSerializable("EXTRA.REMOTE.EXPERT.OBJECT");
            if(remoteExpert == null) return;


            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_EXTRA_REMOTE_EXPERT_OBJECT, remoteExpert);
            setResult(RESULT_OK, resultIntent);

        }else if(intent.getAction().equals("ACTION.USER.ERROR")){
            Intent resultIntent = new Intent();
            if(intent.getExtras()!=null && intent.getExtras().containsKey("EXTRA.USER.ERRORS")) {
                resultIntent.putExtra(RESULT_EXTRA_REMOTE_ERROR, intent.getExtras().getSerializable("EXTRA.USER.ERRORS"));
            }
            setResult(RESULT_CANCELED, resultIntent);
        }
        else{
            return;
        }

        // Reached only after one of the two setResult calls.
        finish();

    }

    public void setProgressTitle(String title){
        this.progressTitle = title;
    }
    private String getProgressTitle(){
        return this.progressTitle;
    }

    private void setMessage(String msg){
        this.message = msg;
    }

    private String getMessage(){
        return this.message;
    }

    /**
     * Skipped while receiver is unset; onCreate creates it just before calling this.
     */
    private void registerReceiver(){
        if(receiver!=null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, createIntentFilter());
        }
    }

    /**
     * Both actions that handleBroadcast handles must be listed here, or their broadcasts never
     * reach the receiver.
     */
    private IntentFilter createIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION.USER.REMOTE.EXPERT");
        intentFilter.addAction("ACTION.USER.ERROR");
        return intentFilter;
    }

    private void unregisterReceiver(){
        if(receiver != null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }


    /**
     * Reads the title and message fields, so showLoadingText must set them first. The progress bar
     * is indeterminate because the wait has no known length.
     */
    private void initViews(){
        titleView = (TextView) findViewById(R.id.title);
        if(titleView!=null){
            if(getProgressTitle()!=null){
                titleView.setText(getProgressTitle());
            }
        }
        messageView = (TextView) findViewById(R.id.message);
        if(messageView!=null){
            if(getMessage()!=null){
                messageView.setText(getMessage());
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if(progressBar!=null){
            progressBar.setIndeterminate(true);
        }
    }

    private void showLoadingText(){
        setProgressTitle(getString(R.string.picomto_remote_connection_room_title));
        setMessage(getString(R.string.picomto_remote_connection_room_text));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picomto_remote_loading_activity);
        // A touch outside the window does not close it, so a stray tap cannot abandon the wait.
        setFinishOnTouchOutside(false);

        if(savedInstanceState == null){
            if(getIntent().getExtras()!=null){
                if(getIntent().hasExtra(EXTRA_OWNER)){
                    this.owner = getIntent().getStringExtra(EXTRA_OWNER);
                }
                if(getIntent().hasExtra(EXTRA_TYPE)){
                    this.type = getIntent().getStringExtra(EXTRA_TYPE);
                }
                if(getIntent().hasExtra(EXTRA_USERNAME)){
                    this.username = getIntent().getStringExtra(EXTRA_USERNAME);
                }
                if(getIntent().hasExtra(EXTRA_ROOM_ID)){
                    this.roomId = getIntent().getStringExtra(EXTRA_ROOM_ID);
                }
                if(getIntent().hasExtra(EXTRA_ANONYME)){
                    this.anonymous = getIntent().getBooleanExtra(EXTRA_ANONYME, false);
                }
            }
        }else{
            if(savedInstanceState.containsKey(saveInstanceOwner)){
                this.owner = savedInstanceState.getString(saveInstanceOwner);
            }
            if(savedInstanceState.containsKey(saveInstanceType)){
                this.type = savedInstanceState.getString(saveInstanceType);
            }
            if(savedInstanceState.containsKey(saveInstanceUsername)){
                this.username = savedInstanceState.getString(saveInstanceUsername);
            }
            if(savedInstanceState.containsKey(saveInstanceAnonyme)){
                this.anonymous = savedInstanceState.getBoolean(saveInstanceAnonyme);
            }
            if(savedInstanceState.containsKey(saveInstanceRoomId)){
                this.roomId = savedInstanceState.getString(saveInstanceRoomId);
            }
        }




        // The texts are stored here before initViews copies them into the views.
        showLoadingText();
        initViews();
        receiver = new CustomBroadcastReceiver();
        // Registered before requestRemoteToken starts the service, so its reply broadcast has a
        // listener.
        registerReceiver();

        // Restores the sent flag that onSaveInstanceState stored under "state".
        if(savedInstanceState!=null && savedInstanceState.containsKey("state"))
            taskRunned = savedInstanceState.getBoolean("state");


        // After recreation the request is not repeated, and the re-registered receiver waits for
        // the earlier reply. On a fresh start while offline, no request is sent and the screen
        // stays on the loading text.
        if(savedInstanceState==null){
            if(UtilsOffline.isOnline(this)){
                requestRemoteToken();
            }
        }



    }


    /**
     * Packs the room fields into a UserIntentService request. roomId is added only when known,
     * while the other fields are sent even when null.
     */
    protected void requestRemoteToken(){

        Intent userIntent = new Intent(this, UserIntentService.class);
        userIntent.putExtra("extra.user.action", "action.remote.token");
        userIntent.putExtra("extra.user.owner", owner);
        userIntent.putExtra("extra.user.isAnonymousMode", anonymous);
        userIntent.putExtra("extra.user.type", type);
        userIntent.putExtra("extra.user.username", username);
        if(roomId!=null){
            userIntent.putExtra("extra.user.room.id", roomId);
        }
        startService(userIntent);
        // Set right after the service is started, and saved in onSaveInstanceState.
        taskRunned = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public boolean taskRunned = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written every time, while the room fields are written only when set, so the restore in
        // onCreate checks each key.
        outState.putBoolean("state", taskRunned);
        if(owner!=null){
            outState.putString(saveInstanceOwner, owner);
        }
        if(type!=null){
            outState.putString(saveInstanceType, type);
        }
        if(username!=null){
            outState.putString(saveInstanceUsername, username);
        }
        if(anonymous!=null){
            outState.putBoolean(saveInstanceAnonyme, anonymous);
        }
        if(roomId!=null){
            outState.putString(saveInstanceRoomId, roomId);
        }
    }
}
