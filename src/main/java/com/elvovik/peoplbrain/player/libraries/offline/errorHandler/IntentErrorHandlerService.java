/*
 * Gives IntentService subclasses two shared behaviours. Each handled intent's optional reason,
 * secondary password and secondary password object extras are copied into fields that the getters
 * expose. Request exceptions are passed to ErrorHandler, which may force a logout. A subclass that
 * overrides onHandleIntent must call this version before reading the getters, because only this
 * method fills the fields.
 */
package com.elvovik.peoplbrain.player.libraries.offline.errorHandler;

import android.app.IntentService;
import android.content.Intent;

import com.elvovik.peoplbrain.client.PicomtoErrorHandlerListener;
import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.SecondaryPasswordObject;

public abstract class IntentErrorHandlerService extends IntentService implements PicomtoErrorHandlerListener {

    /**
     * These are the keys under which callers put the optional values that onHandleIntent reads.
     */
    public final static String EXTRA_FDA_REASON = "extra.fda.reason";
    public final static String EXTRA_FDA_SECONDARY_PASSWORD = "extra.secondary.password";
    public final static String EXTRA_FDA_SECONDARY_PASSWORD_OBJECT = "extra.secondary.password.object";
    /**
     * These are null unless the intent being handled carries the matching extra.
     */
    private String reason = null;
    private String secondaryPassword = null;
    private SecondaryPasswordObject secondaryPasswordObject = null;


    public IntentErrorHandlerService(String name) {
        super(name);
    }

    public String getReason() {
        return reason;
    }

    public String getSecondaryPassword() {
        return secondaryPassword;
    }

    public SecondaryPasswordObject getSecondaryPasswordObject() {
        return secondaryPasswordObject;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The fields are reset first so that values from an earlier intent do not carry over. One
        // IntentService instance handles its queued intents one after another.
        this.reason = null;
        this.secondaryPassword = null;
        this.secondaryPasswordObject = null;
        if(intent != null) {
            if(intent.getExtras() != null) {
                if(intent.getExtras().containsKey(EXTRA_FDA_REASON)) {
                    this.reason = intent.getExtras().getString(EXTRA_FDA_REASON);
                }
                if(intent.getExtras().containsKey(EXTRA_FDA_SECONDARY_PASSWORD)) {
                    this.secondaryPassword = intent.getExtras().getString(EXTRA_FDA_SECONDARY_PASSWORD);
                }
                if(intent.getExtras().containsKey(EXTRA_FDA_SECONDARY_PASSWORD_OBJECT)) {
                    // The cast throws ClassCastException if the extra holds some other
                    // Serializable type.
                    this.secondaryPasswordObject = (SecondaryPasswordObject) intent.getExtras().getSerializable(EXTRA_FDA_SECONDARY_PASSWORD_OBJECT);
                }
            }
        }
    }

    @Override
    public void onPicomtoRequestException(PeoplbrainException exception) {
        ErrorHandler.onPicomtoRequestException(this, exception);
    }
}
