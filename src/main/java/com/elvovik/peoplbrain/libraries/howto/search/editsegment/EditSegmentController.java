/*
 * Host contract through which a segment reads and toggles its full-screen state and reaches the
 * activity.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment;

import android.app.Activity;

public interface EditSegmentController {

    public boolean isFullScreen(SuggestionEditSegment s);

    public void setFullScreen(SuggestionEditSegment s, boolean isFullScreen);

    public Activity getActivity();

}
