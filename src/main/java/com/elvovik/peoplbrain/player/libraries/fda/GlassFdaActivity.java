/*
 * Runs the secondary-password screen for the Glass, where the user enters a PIN on a pad whose
 * digit order comes from a TokenPad. onCreate registers a local broadcast receiver, then either
 * restores the pad from saved state or starts TokenPadIntentService to generate one and shows the
 * pad's loading state. When the service broadcasts a pad, the receiver stores it and hands it to
 * the PinCodeLayout. Pad clicks edit the inherited secondaryPasswordInput. hashSecondaryPassword
 * then pairs the pad's token with the pad positions of the typed digits. The tokenPadRequested
 * flag stops a second generation request until the service answers with a pad or an error.
 */
package com.elvovik.peoplbrain.player.libraries.fda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.SecondaryPasswordObject;
import com.elvovik.peoplbrain.model.TokenPad;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.widget.PinCodeInterface;
import com.elvovik.peoplbrain.player.libraries.widget.PinCodeLayout;
import com.elvovik.peoplbrain.player.libraries.widget.TokenPadIntentService;

import java.util.ArrayList;

/**
 * This class is the secondary password classdialoge for the Glass. It contains custom editText/keyboard inside.
 */
public class GlassFdaActivity extends FdaActivity implements PinCodeInterface {

    /**
     * Receives the token pad service's answers. Only the GENERATE and ERROR actions are handled,
     * and both clear tokenPadRequested.
     */
    public class PinBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.TOKEN.PAD.GENERATE")) {
                    // A GENERATE broadcast without a serialized TokenPad under this extra key
                    // keeps the current pad but still clears the request flag.
                    if (intent.getExtras().containsKey("EXTRA.TOKEN.PAD.OBJECT") && intent.getExtras().getSerializable("EXTRA.TOKEN.PAD.OBJECT") instanceof TokenPad) {
                        tokenPad = (TokenPad) intent.getExtras().getSerializable("EXTRA.TOKEN.PAD.OBJECT");
                        if (pinCodeLayout != null) {
                            pinCodeLayout.launchDatas(tokenPad);
                        }
                    }
                } else if (intent.getAction().equals("ACTION.TOKEN.PAD.ERROR")) {
                } else {
                    // Any other action leaves tokenPadRequested untouched, so it cannot end a
                    // pending request.
                    return;
                }
                // Reached for both GENERATE and ERROR, so a later call to requestTokenPad may
                // request a pad again.
                tokenPadRequested = false;
            }
        }
    }

    /*************************************************************************************************************************
     *
     *
     * PROPERTIES
     *
     *
     *************************************************************************************************************************
     */

    private PinBroadcast pinBroadcast;

    private PinCodeLayout pinCodeLayout;
    private TokenPad tokenPad;
    private Button deleteButton;
    /**
     * Set when the service is started and cleared by the receiver, so requestTokenPad sends at
     * most one request at a time.
     */
    private boolean tokenPadRequested = false;


    /*************************************************************************************************************************
     *
     *
     * PRIVATE METHODS
     *
     *
     *************************************************************************************************************************
     */

    private void requestTokenPad() {
        // Requests a pad only when the pad view exists, holds no pad yet, and no earlier request
        // is still waiting for an answer.
        if (pinCodeLayout != null && pinCodeLayout.getTokenPad() == null && !tokenPadRequested) {
            Intent intentService = new Intent(this, TokenPadIntentService.class);
            intentService.putExtra("EXTRA.TOKEN.PAD.ACTION", "ACTION.TOKEN.PAD.GENERATE");

            this.startService(intentService);

            tokenPadRequested = true;
        }
    }


    private void registerPinBroadcast() {
        if (pinBroadcast != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION.TOKEN.PAD.GENERATE");
            filter.addAction("ACTION.TOKEN.PAD.ERROR");

            // Uses LocalBroadcastManager, so only broadcasts sent inside this app process reach
            // the receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(pinBroadcast, filter);
        }
    }

    private void unregisterPinBroadcast() {
        if (pinBroadcast != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pinBroadcast);
        }
    }

    /**
     * Converts each typed character back to a digit and records where that digit sits in the pad's
     * layout. For example, with layout [3, 7, 1, …] and input "71", the result is [1, 2]. A digit
     * missing from the layout yields -1, and a non-digit character makes Integer.valueOf throw.
     */
    private ArrayList<Integer> buildTokenHash() {
        ArrayList<Integer> tokenHash = new ArrayList<>();

        if (secondaryPasswordInput.getText() != null) {
            char[] chars = secondaryPasswordInput.getText().toString().toCharArray();
            if (chars.length > 0) {
                for (char c : chars) {
                    tokenHash.add(tokenPad.getLayout().indexOf(Integer.valueOf(c + "")));
                }
            }
        }
        return tokenHash;
    }

    /*************************************************************************************************************************
     *
     *
     * OVERRIDE METHODS
     *
     *
     *************************************************************************************************************************
     */

    @Override
    protected int getLayoutId() {
        return R.layout.picomto_fda_glass_activity;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        pinCodeLayout = (PinCodeLayout)findViewById(R.id.pin_code_layout);
        deleteButton = (Button)findViewById(R.id.button_delete);
    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
    }

    /**
     * Empties the whole input, unlike onClickOnDelete, which drops one character.
     */
    public void clear() {
        if (secondaryPasswordInput != null) {
            int length = secondaryPasswordInput.getText().length();
            if (length > 0) {
                secondaryPasswordInput.getText().delete(0, length);
            }
        }
    }


    /**
     * Needs tokenPad to have been received or restored before this is called.
     */
    @Override
    protected SecondaryPasswordObject hashSecondaryPassword()
    {
        return new SecondaryPasswordObject(tokenPad.getToken(), buildTokenHash());
    }

    @Override
    public void onClickOnDelete() {
        if (secondaryPasswordInput != null) {
            int length = secondaryPasswordInput.getText().length();
            if (length > 0) {
                // Removes only the last character, so "123" becomes "12".
                secondaryPasswordInput.getText().delete(length - 1, length);
            }
        }
    }

    @Override
    public void onClickOnNumber(Integer number) {

        if (secondaryPasswordInput != null) {
            secondaryPasswordInput.append(number.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pinCodeLayout.setPinCodeInterface(this);
        pinBroadcast = new PinBroadcast();
        // The receiver is registered before requestTokenPad starts the service, so the service's
        // reply cannot arrive before anything is listening.
        registerPinBroadcast();

        // Reusing the saved pad keeps the digit layout the user already sees after recreation,
        // instead of generating a new pad.
        if (savedInstanceState != null && savedInstanceState.containsKey("picomto.extra.token.pad")) {
            tokenPad = (TokenPad)savedInstanceState.getSerializable("picomto.extra.token.pad");
            if (pinCodeLayout != null) {
                pinCodeLayout.launchDatas(tokenPad);
            }
        } else {
            // Ask the service to generate a new token pad
            requestTokenPad();
            if (pinCodeLayout != null) {
                pinCodeLayout.loadingPinLayout();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterPinBroadcast();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Saved under the same key that onCreate reads back. No pad means nothing is saved, and
        // the next onCreate requests a new one.
        if (tokenPad != null)
            outState.putSerializable("picomto.extra.token.pad", tokenPad);

        super.onSaveInstanceState(outState);
    }

}
