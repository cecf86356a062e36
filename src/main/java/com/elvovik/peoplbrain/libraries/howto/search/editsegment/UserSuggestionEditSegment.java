/*
 * Edit segment that offers user suggestions, built like the group segment but with a user
 * suggestion adapter and a session id the caller can set. After inflation, it binds the edit text
 * with a two-character threshold. Each request shows the progress bar and filters with the current
 * session id.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.search.editsegment.adapters.UserSuggestionAdapter;

public class UserSuggestionEditSegment extends SuggestionEditSegment {

    private UserSuggestionAdapter adapter;
    private String sessionId;

    public UserSuggestionEditSegment(Context context) {
        super(context);
        adapter = new UserSuggestionAdapter(context);
    }

    public UserSuggestionEditSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new UserSuggestionAdapter(context);
    }

    private String getSessionId() {
        return sessionId;
    }

    @Override
    protected void requestSuggestions(final Spanned query) {
        getmSuggestionProgressBar().setVisibility(View.VISIBLE);
        adapter.setSessionId(getSessionId());
        this.adapter.getFilter().filter(query.toString());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SuggestionEditText editText =
            (SuggestionEditText) findViewById(R.id.edittext_edit_segment);
        bindEditTextAndAdapter(editText, adapter);
        setMinimumQueryThreshold(2);
    }

    /**
     * The new id takes effect on the next suggestion request, since it is copied into the adapter
     * only when filtering starts.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
