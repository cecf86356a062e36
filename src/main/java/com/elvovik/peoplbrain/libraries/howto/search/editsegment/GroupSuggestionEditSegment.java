/*
 * Edit segment that offers group suggestions. Once inflated, it binds its edit text to a group
 * suggestion adapter with a two-character threshold. Each qualifying query shows the progress bar
 * and runs the adapter's filter with the current session id.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.search.editsegment.adapters.GroupSuggestionAdapter;

public class GroupSuggestionEditSegment extends SuggestionEditSegment {

    private GroupSuggestionAdapter adapter = null;
    private String sessionId;

    public GroupSuggestionEditSegment(Context context) {
        super(context);
        adapter = new GroupSuggestionAdapter(context);
    }

    public GroupSuggestionEditSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new GroupSuggestionAdapter(context);
    }

    private String getSessionId() {
        return sessionId;
    }

    @Override
    protected void requestSuggestions(final Spanned query) {
        getmSuggestionProgressBar().setVisibility(View.VISIBLE);
        // The session id is pushed before every filter run, so the adapter filters with whatever
        // value the field holds at that moment.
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

}
