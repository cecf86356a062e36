/*
 * Holds the comment field back from focus while the screen opens, then after 500 ms makes it
 * focusable again, focuses it and calls toggleKeyboard.
 */
package com.elvovik.peoplbrain.libraries.operator.glass;

import android.os.Bundle;
import android.os.Handler;

import com.elvovik.peoplbrain.libraries.operator.comments.OperatorCommentActivity;

public class GlassOperatorCommentActivity extends OperatorCommentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the parent supplies no comment field, onCreate ends right after super and no delayed
        // task is posted.
        if (getCommentEditText() != null) {
            if (getCommentEditText().isFocused()) {
                hideKeyboard();
            }

            // Both flags must be cleared, since a field focusable in touch mode could still take
            // focus.
            getCommentEditText().setFocusable(false);
            getCommentEditText().setFocusableInTouchMode(false);

            // Give the comment field its focus back only after a short delay, then show the keyboard
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getCommentEditText().setFocusable(true);
                    getCommentEditText().setFocusableInTouchMode(true);
                    getCommentEditText().requestFocus();
                    toggleKeyboard();
                }
            }, 500);
        }
    }

}
