/*
 * Fragment for the remote-assistance home screen, with buttons to create a private room, join a
 * public waiting room, open the user's own waiting room or scan a QR code. Creating a private room
 * is a chain: createPrivateRoom starts PrivateRoomActivity for a result, an OK result makes
 * onActivityResult call joinPrivateRoom, and when RoomConnectionActivity returns a RemoteExpert,
 * startPicomtoMeeting launches the meeting. The button fields are bound in onCreateView and
 * compared by identity in onClick. The options menu offers a settings entry that is told whether a
 * user is logged in.
 */
package com.elvovik.peoplbrain.remote.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.fragment.PageFragment;
import com.elvovik.peoplbrain.libraries.qrcode.ScannerActivity;
import com.elvovik.peoplbrain.libraries.settings.SettingsApplicationActivity;
import com.elvovik.peoplbrain.model.remote.RemoteExpert;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.remote.CallObject;
import com.elvovik.peoplbrain.remote.OwnWaitingRoomActivity;
import com.elvovik.peoplbrain.remote.PicomtoMeetActivity;
import com.elvovik.peoplbrain.remote.RemoteActivity;
import com.elvovik.peoplbrain.remote.RemoteHelper;
import com.elvovik.peoplbrain.remote.RoomConnectionActivity;
import com.elvovik.peoplbrain.remote.WaitingRoomActivity;
import com.elvovik.peoplbrain.remote.meeting.PrivateRoomActivity;
import com.google.zxing.integration.android.IntentIntegrator;

public class RemoteExpertFragment extends PageFragment implements View.OnClickListener {

    private Button privateRoomButton;
    private Button joinPublicRoomButton;
    private Button myPublicRoomButton;

    private Button flashQrCodeButton;

    public RemoteExpertFragment() {
        hasDrawerLayout = false;
        hasHomeBackButton = true;
    }

    @Override
    public int getActionBarRes() {
        return R.menu.menu_operator;
    }
    @Override
    protected int getLayoutRes() {
        return R.layout.picomto_remote_expert_fragment;
    }

    /**
     * The display name is the localized anonymous name in anonymous mode, otherwise the session
     * user's username, which is then passed to PicomtoMeetActivity with the returned expert.
     */
    private void startPicomtoMeeting(RemoteExpert remoteExpert) {
        String username;
        if (isAnonymousMode()) {
            username = getString(R.string.anonymous_name);
        } else {
            username = PeoplbrainUserSession.getInstance().getUser(getContext()).getUsername();
        }

        PicomtoMeetActivity.launch(getContext(), remoteExpert, username);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult( requestCode, resultCode, data);
        // Both join request codes share one path: the result code is not checked, so only the
        // returned intent decides whether a meeting starts.
        if (requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_MY_PUBLIC_ROOM || requestCode == RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM) {
            // The instanceof check guards the cast, so a missing extra or one of another type is
            // ignored and no meeting starts.
            if (data != null && data.getExtras() != null && data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) != null && data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT) instanceof RemoteExpert) {
                startPicomtoMeeting((RemoteExpert) data.getExtras().getSerializable(RoomConnectionActivity.RESULT_EXTRA_REMOTE_EXPERT_OBJECT));
            }
        } else {
            // Only a successful private-room creation moves on to joining that room; a cancelled
            // creation ends the chain here.
            if (requestCode == PrivateRoomActivity.REQUEST_CODE_CREATE_PRIVATE_ROOM && resultCode == Activity.RESULT_OK) {
                joinPrivateRoom();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        GlassesHelper.showSearchHelp(context, 4);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields bound in onCreateView; any other view,
        // or a button that was never bound, does nothing.
        if (v == privateRoomButton) {
            createPrivateRoom();
        } else if (v == joinPublicRoomButton) {
            openPublicWaitingRoom();
        } else if (v == myPublicRoomButton) {
            openOwnWaitingRoom();
        } else if (v == flashQrCodeButton) {
            openQrScanner();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items are inflated only when the host is a RemoteActivity that allows it; otherwise the
        // menu stays empty and optionsMenu is not replaced.
        if (getActivity() instanceof RemoteActivity && ((RemoteActivity)getActivity()).canInflateMenu()) {
            inflater.inflate(getActionBarRes(), menu);
            optionsMenu = menu;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view may be null, and each lookup is null-checked, so a layout lacking a
        // button leaves that field null and skips its listener.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setPageName(getString(R.string.picomto_remote_menu_title));

        if (view != null) {
            privateRoomButton = view.findViewById(R.id.button_private_room);
            if (privateRoomButton != null) {
                privateRoomButton.setOnClickListener(this);
            }

            joinPublicRoomButton = view.findViewById(R.id.button_join_public_room);
            if (joinPublicRoomButton != null) {
                joinPublicRoomButton.setOnClickListener(this);
            }

            myPublicRoomButton = view.findViewById(R.id.button_my_public_room);
            if (myPublicRoomButton != null) {
                myPublicRoomButton.setOnClickListener(this);
            }

            flashQrCodeButton = view.findViewById(R.id.button_flash_qrcode);
            if (flashQrCodeButton != null) {
                flashQrCodeButton.setOnClickListener(this);
            }
        }

        // Must run after the buttons are bound; called earlier, the fields would still be null and
        // nothing would be hidden.
        hideExpertOnlyButtons();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();

        if (itemId == R.id.menu_parameters) {
            final Intent intent;

            intent = new Intent(getActivity(), SettingsApplicationActivity.class);

            // The flag is true only when a session exists, it has a user and that user's id is
            // positive; for example, a user with id 0 counts as not logged in.
            if (userSession != null && userSession.getUser(getContext()) != null && userSession.getUser(getContext()).getId() > 0) {
                intent.putExtra("peoplbrain.extra.settings.application.user.logged", true);
            } else {
                intent.putExtra("peoplbrain.extra.settings.application.user.logged", false);
            }

            // SINGLE_TOP with CLEAR_TOP reuses an existing settings activity in the task instead
            // of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Launched from the host activity with request code 1234, so the result goes to the
            // activity, not to this fragment's onActivityResult.
            getActivity().startActivityForResult(intent, 1234);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // Room creation buttons are only available to non-anonymous remote experts
    private void hideExpertOnlyButtons() {
        // Only these two buttons are hidden; joining a public room and scanning a QR code stay
        // available to every user, and nothing here makes hidden buttons visible again.
        if (isAnonymousMode() || !isRemoteExpert()) {
            if (privateRoomButton != null) {
                privateRoomButton.setVisibility(View.GONE);
            }
            if (myPublicRoomButton != null) {
                myPublicRoomButton.setVisibility(View.GONE);
            }
        }
    }

    private void openQrScanner() {
        // The integrator is built on the activity, so the scan result is delivered to the
        // activity's onActivityResult rather than to this fragment.
        final IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        intentIntegrator.setOrientationLocked(false);

        intentIntegrator.setCaptureActivity(ScannerActivity.class);
        intentIntegrator.setPrompt("");
        intentIntegrator.initiateScan();
    }

    private void openPublicWaitingRoom() {
        // getContext returns null once the fragment is detached, in which case the click is
        // dropped.
        if (getContext() != null) {
            Intent waitingRoomIntent = new Intent(getContext(), WaitingRoomActivity.class);
            // The call object marks the caller as anonymous or not, names them as the user and
            // asks for the public room type.
            CallObject callObject = new CallObject();
            callObject.setAnonymous(isAnonymousMode());
            callObject.setUsername(getConnectedUsername());
            callObject.setCustomUrl(true);
            callObject.setType("public");
            waitingRoomIntent.putExtra("picomto.extra.call.object", callObject);
            startActivity(waitingRoomIntent);
        }
    }

    private void openOwnWaitingRoom() {
        if (getContext() != null) {
            Intent waitingRoomIntent = new Intent(getContext(), OwnWaitingRoomActivity.class);
            CallObject callObject = new CallObject();
            // The own room is always opened as non-anonymous, with the connected user set as owner
            // name rather than as username.
            callObject.setAnonymous(false);
            callObject.setOwnername(getConnectedUsername());
            callObject.setCustomUrl(true);
            callObject.setType("public");
            waitingRoomIntent.putExtra("picomto.extra.call.object", callObject);
            startActivity(waitingRoomIntent);
        }
    }

    private void joinPrivateRoom() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), RoomConnectionActivity.class);
            // The owner is the session user's username, and the request code routes the result
            // back to the join branch of onActivityResult.
            intent.putExtra(RoomConnectionActivity.EXTRA_OWNER, PeoplbrainUserSession.getInstance().getUser(getContext()).getUsername());
            intent.putExtra(RoomConnectionActivity.EXTRA_ANONYME, false);
            intent.putExtra(RoomConnectionActivity.EXTRA_TYPE, "private");
            startActivityForResult(intent, RoomConnectionActivity.REQUEST_CODE_JOIN_PRIVATE_ROOM);
        }
    }

    private void createPrivateRoom() {
        if (getContext() != null) {
            Intent intent = new Intent(getContext(), PrivateRoomActivity.class);
            // Started from the fragment, so the result returns to this fragment's onActivityResult
            // and can trigger joinPrivateRoom.
            startActivityForResult(intent, PrivateRoomActivity.REQUEST_CODE_CREATE_PRIVATE_ROOM);
        }
    }

    /**
     * This wrapper and the two below it pass getContext(), which is null when the fragment is
     * detached, to RemoteHelper.
     */
    private boolean isRemoteExpert() {
        return RemoteHelper.isUserRemoteExpert(getContext());
    }

    private boolean isAnonymousMode() {
        return RemoteHelper.isAnonymousMode(getContext());
    }

    private String getConnectedUsername() {
        return RemoteHelper.getConnectedUserName(getContext());
    }

}
