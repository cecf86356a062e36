/*
 * Edit text that turns back and enter key releases, and the done editor action, into calls to a
 * single registered listener; the suggestion segment uses these calls to close its overlay.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * An input line that reports back and enter key presses and the
 * done editor action to a {@link SuggestionEditTextBackButtonListener}.
 *
 */
@SuppressLint("AppCompatCustomView")
public class SuggestionEditText extends EditText {

    private SuggestionEditTextBackButtonListener backButtonListener;

    public SuggestionEditText(Context context) {
        super(context);
    }

    public SuggestionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /*** Interface to detect back button presses */

    public interface SuggestionEditTextBackButtonListener {
        public boolean onBackButtonPressed();
    }

    public final void setBackButtonListener(
            SuggestionEditTextBackButtonListener backButtonListener) {
        this.backButtonListener = backButtonListener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The listener is notified first and default editor handling still runs, so the done
        // action keeps its usual behavior.
        if (actionCode == EditorInfo.IME_ACTION_DONE
                && backButtonListener != null) {
            backButtonListener.onBackButtonPressed();
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only keys the superclass did not consume reach the listener, and only on release, so a
        // back or enter press triggers it once instead of on both down and up.
        final boolean superEvent = super.onKeyPreIme(keyCode, event);

        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER)
                && backButtonListener != null
                && !superEvent) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The listener's answer becomes the result, so returning false leaves the key free
                // for further handling.
                return backButtonListener.onBackButtonPressed();
            }
        }
        return superEvent;
    }
}
