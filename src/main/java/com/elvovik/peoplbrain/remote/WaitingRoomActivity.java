package com.elvovik.peoplbrain.remote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.qrcode.ScannerActivity;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 ************************************************************************************************
 *  WAITING ROOM
 *
 *  Join a room from the call object passed as "picomto.extra.call.object": a room link (deep
 *  link, QR code or typed), or a forced connection to the owner's private room (incoming call).
 *  The token comes from RoomConnectionActivity (user/remoteExpertToken), then the meeting opens.
 *
 */
public class WaitingRoomActivity extends AppCompatActivity {

    public static final String EXTRA_CALL_OBJECT = "picomto.extra.call.object";

    protected RemoteExpert remoteExpert;

    private CallObject callObject;
    private EditText urlInput;
    private Button buttonCall;
    private TextView textView;
    private View qrCodeButton;

    /** GETTERS
     ********************************************************************************************
     */

    protected CallObject getCallObject() {
        return callObject;
    }

    protected EditText getUrlInput() {
        return urlInput;
    }

    protected Button getButtonCall() {
        return buttonCall;
    }

    protected TextView getTextView() {
        return textView;
    }

    /** PRIVATE
     ********************************************************************************************
     */

    /**
     * The room link of the call object, else the one typed in the URL field.
     */
    private String getRoomLink() {
        if (callObject.getRoomUrl() != null && !callObject.getRoomUrl().isEmpty()) {
            return callObject.getRoomUrl();
        }
        if (urlInput != null && urlInput.getText() != null) {
            return urlInput.getText().toString().trim();
        }
        return null;
    }

    /**
     * A link gives the owner (path) and the room id ("id" query parameter); a forced connection
     * joins the owner's room without an id.
     */
    private void connectToRoom() {
        String owner = callObject.getOwnername();
        String roomId = null;
        String link = getRoomLink();
        if (link != null && !link.isEmpty()) {
            Uri uri = Uri.parse(link);
            if (owner == null) {
                owner = RemoteHelper.getOwnerNameFromUrl(link, this);
            }
            roomId = uri.getQueryParameter("id");
        } else if (!callObject.isForceConnect()) {
            return;
        }

        Intent intentJoin = new Intent(this, RoomConnectionActivity.class);
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_OWNER, owner);
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_ANONYME, callObject.isAnonymous());
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_TYPE, callObject.getType());
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_USERNAME, callObject.getUsername());
        if (roomId != null) {
            intentJoin.putExtra(RoomConnectionActivity.EXTRA_ROOM_ID, roomId);
        }
        startActivityForResult(intentJoin, "private".equals(callObject.getType()) ? RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM : RoomConnectionActivity.REQUEST_CODE_JOIN_PUBLIC_ROOM);
    }

    private void startMeeting(RemoteExpert joinedRoom) {
        String username = callObject.getUsername() != null ? callObject.getUsername() : RemoteHelper.getConnectedUserName(this);
        PicomtoMeetActivity.launch(this, joinedRoom, username);
        finish();
    }

    /**
     * Same messages as the private room screen: unknown room, expired room, else a generic one. A
     * cancel without an error (back pressed while waiting) shows nothing.
     */
    private void showConnectionError(Intent data) {
        if (data == null || data.getExtras() == null || !data.getExtras().containsKey(RoomConnectionActivity.RESULT_EXTRA_REMOTE_ERROR)) {
            return;
        }
        int errorMessage = R.string.picomto_remote_room_connection_error;
        if (data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_ERROR) instanceof PeoplbrainRequestException) {
            PeoplbrainRequestException exception = (PeoplbrainRequestException) data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_ERROR);
            if (exception.getPeoplbrainError() != null && exception.getPeoplbrainError().getCode() == PeoplbrainError.REMOTE_EXPERT_DOESNT_EXIST.getCode()) {
                errorMessage = R.string.picomto_remote_room_connection_error_no_exist;
            } else if (exception.getPeoplbrainError() != null && exception.getPeoplbrainError().getCode() == PeoplbrainError.REMOTE_EXPERT_EXPIRED.getCode()) {
                errorMessage = R.string.picomto_remote_room_connection_error_expire;
            }
        }
        if (findViewById(R.id.main_container) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.main_container), this, getString(errorMessage), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * A scanned remote expert link becomes the room link; anything else is reported as invalid.
     */
    private void handleQrCodeResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            Uri uri = Uri.parse(result.getContents());
            if (RemoteHelper.isRemoteExpertUrl(this, uri)) {
                callObject.setRoomUrl(uri.toString());
                callObject.setType(uri.getQueryParameter("roomType") != null && uri.getQueryParameter("roomType").equals("private") ? "private" : "public");
                updateVisibility();
            } else if (findViewById(R.id.main_container) != null) {
                GlobalUtils.displayNeutralSnackBar(findViewById(R.id.main_container), this, getString(R.string.peoplbrain_qrcode_invalid_format), Snackbar.LENGTH_LONG);
            }
        }
    }

    /** OVERRIDABLE
     ********************************************************************************************
     */

    protected int getLayoutResId() {
        return R.layout.picomto_remote_waiting_room_activity;
    }

    protected void updateJoinLabel() {
        getTextView().setText(R.string.picomto_remote_join_call);
    }

    protected void bindViews() {
        this.urlInput = findViewById(R.id.edittext_room_url);
        this.buttonCall = findViewById(R.id.button_call);
        this.textView = findViewById(R.id.textview_join);
        this.qrCodeButton = findViewById(R.id.button_qrcode);
    }

    protected void setupListeners() {
        if (this.buttonCall != null) {
            this.buttonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onJoinClick();
                }
            });
        }
        if (this.qrCodeButton != null) {
            this.qrCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQrCode();
                }
            });
        }
    }

    /**
     * A given room link is shown read-only; a custom URL call lets the user type one.
     */
    protected void updateVisibility() {
        if (urlInput != null) {
            if (callObject.getRoomUrl() != null && !callObject.getRoomUrl().isEmpty()) {
                urlInput.setText(callObject.getRoomUrl());
                urlInput.setEnabled(false);
            } else {
                urlInput.setEnabled(callObject.isCustomUrl());
            }
        }
    }

    protected void onPrepare() {
        // A forced connection (accepted incoming call) joins at once.
        if (callObject.isForceConnect()) {
            connectToRoom();
        }
    }

    protected void onJoinClick() {
        connectToRoom();
    }

    protected void openQrCode() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setCaptureActivity(ScannerActivity.class);
        intentIntegrator.setPrompt("");
        intentIntegrator.initiateScan();
    }

    /** LIFE CYCLE
     ********************************************************************************************
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        if (savedInstanceState != null && savedInstanceState.getSerializable(EXTRA_CALL_OBJECT) instanceof CallObject) {
            callObject = (CallObject) savedInstanceState.getSerializable(EXTRA_CALL_OBJECT);
        } else if (getIntent() != null && getIntent().getSerializableExtra(EXTRA_CALL_OBJECT) instanceof CallObject) {
            callObject = (CallObject) getIntent().getSerializableExtra(EXTRA_CALL_OBJECT);
        } else {
            callObject = new CallObject();
        }

        bindViews();
        setupListeners();
        updateJoinLabel();
        // The forced connection is made on first creation only.
        if (savedInstanceState == null) {
            onPrepare();
        }
        updateVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_MY_PUBLIC_ROOM || requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_PUBLIC_ROOM || requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) instanceof RemoteExpert) {
                startMeeting((RemoteExpert) data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT));
            } else if (resultCode == RESULT_CANCELED) {
                showConnectionError(data);
            }
        } else if (requestCode == IntentIntegrator.REQUEST_CODE && resultCode == RESULT_OK) {
            handleQrCodeResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_CALL_OBJECT, callObject);
    }
}
