/*
 * A Handler that passes delayed search text to its activity as a query submission. The weak
 * reference lets the activity be garbage-collected while messages are still pending.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.widget.SearchView;

import java.lang.ref.WeakReference;

public class SearchHandler extends Handler {

    /**
     * Message code and delay in milliseconds for callers; handleMessage does not check msg.what.
     */
    public static final int MESSAGE_TEXT_CHANGED = 100;
    public static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;
    private final WeakReference<Activity> activityRef;

    public SearchHandler(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }
    @Override
    public void handleMessage(Message msg) {
        Activity activity = activityRef.get();
        // Only activities that implement the listener receive the text, and msg.obj must be
        // non-null.
        if (activity instanceof SearchView.OnQueryTextListener) {
            ((SearchView.OnQueryTextListener) activity).onQueryTextSubmit(msg.obj.toString());
        }
    }
}
