/*
 * A PageView that adds nothing of its own: each of its three constructors only passes its
 * arguments to PageView.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;

public class LockPlayerPageView extends PageView {

    public LockPlayerPageView(Context context) {
        super(context);
    }

    public LockPlayerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPlayerPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
