/*
 * Delays autocomplete filtering until typing pauses. Each text change shows the optional progress
 * bar and replaces any pending filter message with a new one due 750 ms later, so only the last
 * text in that window reaches the real filter. A static Handler that holds a weak reference to the
 * view delivers the message and calls back into the superclass filtering. onFilterComplete hides
 * the bar again.
 */
package com.elvovik.peoplbrain.editor.libraries.share.autocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.lang.ref.WeakReference;

public class DelayAutoCompleteTextView
extends AppCompatAutoCompleteTextView {
    private ProgressBar loadingIndicator;
    /**
     * Created along with the view, so the no-argument Handler constructor binds it to the looper
     * of the thread that constructs the view.
     */
    private final FilterHandler handler = new FilterHandler(this);

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Skips the delay by calling the superclass filtering directly; only the handler calls it.
     */
    private void filterNow(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    public void onFilterComplete(int count) {
        if (this.loadingIndicator != null) {
            this.loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    // Postpones filtering until the text has not changed for the delay
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (this.loadingIndicator != null) {
            this.loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Removing pending message 100 first means that rapid typing, for example three keystrokes
        // 200 ms apart, gives one filter run 750 ms after the last keystroke.
        this.handler.removeMessages(100);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(100, text), 750);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        this.loadingIndicator = progressBar;
    }

    private static class FilterHandler
            extends Handler {
        /**
         * The weak reference lets the view be collected while a delayed message is still queued;
         * once the reference is cleared, the message is dropped.
         */
        private final WeakReference<DelayAutoCompleteTextView> view;

        FilterHandler(DelayAutoCompleteTextView view) {
            super();
            this.view = new WeakReference<DelayAutoCompleteTextView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            DelayAutoCompleteTextView tv = this.view.get();
            if (tv != null) {
                // obtainMessage(what, obj) leaves arg1 at 0, so the key code passed on here is 0.
                tv.filterNow((CharSequence) msg.obj, msg.arg1);
            }
        }
    }

}
