/*
 * Waiting room for the user's own public room, built on WaitingRoomActivity by overriding its
 * layout, view-binding, listener, visibility, preparation, join and QR code hooks. onPrepare reads
 * the user's stored room JSON; an unexpired public room supplies the link, expiry text and a
 * RemoteExpert with its QR codes. Without a room, updateVisibility shows a create button, which
 * opens RoomCreationActivity for a result. A returned RemoteExpert refreshes the session, shows an
 * expiry counted from now and switches the screen to the call button. Joining opens
 * RoomConnectionActivity with the call object's fields and the room id.
 */
package com.elvovik.peoplbrain.remote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.service.PeoplbrainService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 ************************************************************************************************
 *  HANDLE YOUR PUBLIC ROOM
 *
 *  Handle your public creation or join your public room.
 *
 */
public class OwnWaitingRoomActivity extends WaitingRoomActivity {
    /**
     * Shown only while the call object has no room URL; updateVisibility swaps it with the
     * inherited call button.
     */
    private Button createCallButton;
    private AppCompatTextView expireInTextView;
    private AppCompatImageView copyIcon;

    /** PRIVATE
     ********************************************************************************************
     */

    private String buildOwnPublicRoomLink(String id) {
        // Same link builder as buildPublicRoomLink, but with the owner name taken from the call
        // object.
        return RemoteHelper.generateMyPublicRoomLink(this, Locale.getDefault().getLanguage(), getCallObject().getOwnername(), id);
    }

    private String buildPublicRoomLink(String ownername, String id) {
        return RemoteHelper.generateMyPublicRoomLink(this, Locale.getDefault().getLanguage(), ownername, id);
    }

    /**
     * timeInSeconds is epoch seconds, and zero or less shows nothing; it is multiplied by 1000 for
     * Date, so 1 700 000 000 becomes 1 700 000 000 000 ms. The format has no zone set, so the
     * device's default zone is used.
     */
    private void showExpiry(long timeInSeconds) {
        if (timeInSeconds > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.peoplbrain_player_format_date_and_hour));
            String dateText = simpleDateFormat.format(new Date(timeInSeconds * 1000));
            if (expireInTextView != null) {
                expireInTextView.setText(getString(R.string.picomto_remote_limit_expires_in, dateText));
                expireInTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void joinRoom(RemoteExpert remoteExpert) {
        Intent intentJoin = new Intent(this, RoomConnectionActivity.class);
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_OWNER, getCallObject().getOwnername());
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_ANONYME, getCallObject().isAnonymous());
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_TYPE, getCallObject().getType());
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_USERNAME, getCallObject().getUsername());
        // The room id comes from the stored RemoteExpert, while name, anonymity, type and username
        // come from the call object.
        intentJoin.putExtra(RoomConnectionActivity.EXTRA_ROOM_ID, remoteExpert.getId());

        startActivityForResult(intentJoin, RoomConnectionActivity.REQUEST_CODE_JOIN_MY_PUBLIC_ROOM);
    }

    private void handleRoomCreated(Intent data) {
        if (data != null) {
            // Fills the inherited remoteExpert field, which onJoinClick and openQrCode then use.
            remoteExpert = (RemoteExpert) data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT);
            getCallObject().setRoomUrl(buildOwnPublicRoomLink(remoteExpert.getId()));

            updateVisibility();
        }
    }

    private void copyRoomLink() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip;
        // Label and text are both the URL field's contents, so the copied text is whatever
        // updateVisibility last put there.
        clip = ClipData.newPlainText(this.getUrlInput().getText(), this.getUrlInput().getText());
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(this, getString(R.string.picomto_remote_copy_link_information), Toast.LENGTH_SHORT).show();
    }

    private void createPublicRoom() {
        Intent intent = new Intent(this, RoomCreationActivity.class);
        intent.putExtra(RoomCreationActivity.EXTRA_TYPE, "public");
        startActivityForResult(intent, RoomCreationActivity.REQUEST_CODE_CREATE_PUBLIC_ROOM);
    }

    private void refreshSession() {
        Intent intent = new Intent(this, PeoplbrainService.class);
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.ACTION", 1);
        // Starts PeoplbrainService with session action value 1 and the current client's
        // configuration.
        intent.putExtra("com.elvovik.peoplbrain.libraries.service.session.CLIENT", PeoplbrainClientSession.getInstance().getClient(this).getPeoplbrainConfiguration());
        startService(intent);
    }

    private long computeExpiryTime() {
        long timeInMinutes = RemoteHelper.getRoomLifeTime(this);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Current epoch seconds plus the lifetime in seconds; for a 60-minute lifetime this adds
        // 3600 to now. The UTC calendar does not change the epoch value.
        return (calendar.getTimeInMillis() / 1000) + (timeInMinutes * 60);
    }

    /** OVERRIDES
     ********************************************************************************************
     */

    @Override
    protected int getLayoutResId() {
        return R.layout.picomto_remote_own_waiting_room_activity;
    }

    @Override
    protected void updateJoinLabel() {
        getTextView().setText(R.string.picomto_remote_join_my_public_remote);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.createCallButton = findViewById(R.id.button_create_call);
        this.expireInTextView = findViewById(R.id.expire_in_textview);
        this.copyIcon = findViewById(R.id.copy_file_icon);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        this.createCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPublicRoom();
            }
        });

        this.copyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyRoomLink();
            }
        });
    }

    @Override
    protected void updateVisibility() {
        super.updateVisibility();
        // Without the inherited call button nothing is toggled, including the create button.
        if (getButtonCall() != null) {
            // Both null and empty URLs count as no room: the create button is shown and the call
            // button hidden.
            if (getCallObject().getRoomUrl() != null && !getCallObject().getRoomUrl().isEmpty()) {
                getUrlInput().setText(getCallObject().getRoomUrl());
                createCallButton.setVisibility(View.GONE);
                getButtonCall().setVisibility(View.VISIBLE);
            } else {
                createCallButton.setVisibility(View.VISIBLE);
                getButtonCall().setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPrepare() {

        User user = PeoplbrainUserSession.getInstance().getUser(this);

        // The user's rooms are stored as a JSON string; a missing or empty string leaves the
        // screen in its no-room state.
        if (user != null && user.getRemoteExpertRooms() != null && !user.getRemoteExpertRooms().isEmpty()) {
            try {
                JSONObject remoteExpertRoomObject = new JSONObject(user.getRemoteExpertRooms());

                if (remoteExpertRoomObject.has("public")) {
                    JSONObject publicRoomObject = remoteExpertRoomObject.getJSONObject("public");

                    String idPublic = null;
                    if (publicRoomObject.has("id")) {
                        idPublic = publicRoomObject.getString("id");
                    }

                    long timeExpire = 0;
                    if (publicRoomObject.has("expires_at")) {
                        timeExpire = publicRoomObject.getLong("expires_at");
                    }

                    // The room counts only with an id and an expires_at strictly later than now in
                    // epoch seconds; an expires_at equal to now is treated as expired.
                    if (idPublic != null && timeExpire > (Calendar.getInstance().getTimeInMillis() / 1000)) {
                        showExpiry(timeExpire);

                        // An existing remoteExpert, such as one from a creation result, is kept;
                        // only the expiry text is refreshed.
                        if (remoteExpert == null) {
                            getCallObject().setRoomUrl(buildPublicRoomLink(getCallObject().getOwnername(), idPublic));

                            HashMap mapQrCode = null;
                            if (publicRoomObject.has("qrcode")) {
                                ObjectMapper mapper = new ObjectMapper();
                                // The qrcode JSON object is turned into a HashMap by serialising
                                // it to text and parsing it with Jackson.
                                mapQrCode = mapper.readValue(publicRoomObject.getJSONObject("qrcode").toString(), HashMap.class);
                            }

                            remoteExpert = new RemoteExpert();
                            if (mapQrCode != null) {
                                remoteExpert.setQrcode(mapQrCode);
                            }
                            if (idPublic != null) {
                                remoteExpert.setId(idPublic);
                            }
                        }
                    }
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                if (expireInTextView != null) {
                    expireInTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onJoinClick() {
        // Joining needs a RemoteExpert from onPrepare or from a creation result; without one the
        // click is ignored.
        if (remoteExpert != null) {
            joinRoom(remoteExpert);
        }
    }

    @Override
    protected void openQrCode() {
        // The QR screen opens only when the room has a qrcode map, which it receives together with
        // the "public" type.
        if (remoteExpert != null && remoteExpert.getQrcode() != null) {
            Intent intentRemoteQrCodeActivity = new Intent(this, RemoteQRCodeActivity.class);
            intentRemoteQrCodeActivity.putExtra("extra.remote.qrcode.activity.qrcodes", remoteExpert.getQrcode());
            intentRemoteQrCodeActivity.putExtra("extra.remote.qrcode.activity.type", "public");
            startActivity(intentRemoteQrCodeActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the creation request is handled here; other request codes, such as the join
        // request, go only to the superclass.
        if (requestCode == RoomCreationActivity.REQUEST_CODE_CREATE_PUBLIC_ROOM) {
            // A result without a RemoteExpert under the creation key, such as a cancelled
            // creation, changes nothing.
            if (data != null && data.getExtras() != null && data.getExtras().getSerializable(RoomCreationActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) != null && data.getExtras().getSerializable(RoomCreationActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) instanceof RemoteExpert) {
                refreshSession();
                // The expiry is computed locally from the configured lifetime, not read from the
                // returned room, and shown before handleRoomCreated switches the buttons.
                long timeExpire = computeExpiryTime();
                showExpiry(timeExpire);
                handleRoomCreated(data);
            }
        }
    }
}
