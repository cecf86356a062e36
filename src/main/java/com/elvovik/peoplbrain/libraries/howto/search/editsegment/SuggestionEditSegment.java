/*
 * Base for input fields whose suggestions appear in a full-screen overlay that the controller
 * switches on and off. When inline text reaches the threshold, the segment asks the controller for
 * full screen and requests suggestions from the subclass. The will-enter and did-enter callbacks,
 * in that order, build and wire the overlay container, list and progress bar, and did-exit drops
 * them. Back, enter, done or a tapped suggestion copies the overlay text inline and schedules the
 * exit. initSegment must run before any text or key event.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.search.RecyclerItemClickListener;
import com.elvovik.peoplbrain.libraries.howto.search.editsegment.adapters.RecyclerSuggestionAdapter;

/**
 * SuggestionEditSegments can be used to handle user input and
 * provide suggestions.
 *
 **/

public abstract class SuggestionEditSegment extends LinearLayout implements
    TextWatcher, SuggestionEditText.SuggestionEditTextBackButtonListener {

    private static final String TAG = "SuggestionEditSegment";

    /*
     * State
     */

    private final int hideDelay_ms = 300;
    private final int animationDuration_ms = 300;

    /**
     * Minimum text length before typing opens full screen and requests suggestions; the default of
     * zero lets any change qualify, even deleting the last character.
     */
    private int minimumQueryThreshold = 0;
    private SuggestionEventListener listener;

    /**
     * Runnable that leaves full screen, posted 300 ms after a back action by
     * scheduleFullScreenExit.
     */
    private final class ExitFullScreenTask implements Runnable {
        ExitFullScreenTask() {}
        @Override
        public final void run() {
            setFullScreen(false);
        }
    }

    /*
     * Controller
     */

    private EditSegmentController controller;

    /*
     * Segment views
     */

    private SuggestionEditText editText;
    /**
     * Overlay content reused across entries; it is non-null from will-enter until did-exit, which
     * resets it so the next entry inflates afresh.
     */
    private ViewGroup container;
    private SuggestionEditText fullScreenEditText;
    private RecyclerView suggestionList;
    private RecyclerView.Adapter suggestionAdapter;
    private ProgressBar progressBar;

    interface SuggestionEventListener {
        public void onSuggestionAccepted();
    }

    public void setSuggestionEventListener(SuggestionEventListener listener) {
        this.listener = listener;
    }

    public SuggestionEditSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.SuggestionEditSegment);
        String labelText =
            a.getString(R.styleable.SuggestionEditSegment_segmentLabel);
        if (labelText == null) {
            labelText = "";
        }

        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout container = (LinearLayout) inflater
            .inflate(R.layout.suggestion_edit_segment, this, true);
        TextView tv =
            (TextView) container.findViewById(R.id.textview_edit_segment);
        if (tv != null) {
            tv.setText(labelText);
        }
        a.recycle();
    }

    public SuggestionEditSegment(Context context) {
        super(context);
    }

    /*
     * Abstract interface
     */

    protected abstract void requestSuggestions(Spanned query);

    private void scheduleFullScreenExit() {
        if (controller.isFullScreen(this)) {
            final Runnable task = new ExitFullScreenTask();
            postDelayed(task, hideDelay_ms);
        }
    }

    private void applyFullScreen(boolean isFullScreen) {
        setFullScreen(isFullScreen);
    }

    /**
     * Requests suggestions for the text of the full screen text field,
     * if that field exists.
     */
    private final void propagateFullScreenText() {
        if (fullScreenEditText != null) {
            requestSuggestions(fullScreenEditText.getText());
        }
    }

    /**
     * Cedes full screen control to the parent controller, which is defined by
     * the EditSegmentController interface.
     */
    private void setFullScreen(boolean isFullScreen) {
        controller.setFullScreen(this, isFullScreen);
    }

    /*
     * API
     */

    protected final void bindEditTextAndAdapter(SuggestionEditText editText,
        RecyclerView.Adapter adapter) {
        // A null field is rejected at once, because getText, setText and the back handling all
        // dereference it.
        if (editText == null) {
            throw new NullPointerException();
        }
        this.editText = editText;
        this.editText.setBackButtonListener(this);
        this.editText.addTextChangedListener(this);

        this.suggestionAdapter = adapter;
        // The progress bar shown by requestSuggestions is hidden on the adapter's next full
        // data-change notification; before the overlay exists the bar is null and is skipped.
        this.suggestionAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
            @Override
            public void onChanged(){
                super.onChanged();
                if(progressBar != null){
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // With a threshold of 2, typing 'a' does nothing, while typing 'ab' enters full screen and
        // requests suggestions. The watcher sits on both the inline and overlay fields, so overlay
        // edits also refresh suggestions.
        if (s.length() >= minimumQueryThreshold)
        {
            applyFullScreen(true);
            propagateFullScreenText();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after)
    {
    }

    public Editable getText() {
        if (controller.isFullScreen(this) && fullScreenEditText != null) {
            return fullScreenEditText.getText();
        } else {
            return editText.getText();
        }
    }

    ProgressBar getmSuggestionProgressBar() {
        return progressBar;
    }

    public void initSegment(EditSegmentController controller) {
        this.controller = controller;
    }

    /*
     * SuggestionEditTextBackButtonListener
     */

    @Override
    public boolean onBackButtonPressed()
    {
        // Outside full screen the press is ignored. Inside it, the overlay text replaces the
        // inline text, the cursor moves to its end and the listener is told, and the scheduled
        // exit runs 300 ms later.
        if (controller.isFullScreen(this))
        {
            scheduleFullScreenExit();
            if (editText != null)
            {
                editText.setText(fullScreenEditText.getText());
                editText.requestFocus();
                editText.setSelection(fullScreenEditText.getText().length());
                if (listener != null)
                {
                    listener.onSuggestionAccepted();
                }
            }
        }
        // Always false, so a back or enter key keeps propagating after this handling.
        return false;
    }

    // Called when full screen has been entered.
    public void onDidEnterFullScreen(FrameLayout overlay) {
        overlay.animate().alpha(1.0f)
            .setDuration(animationDuration_ms).start();

        // Relies on onWillEnterFullScreen having already added the container to this overlay and
        // set suggestionList.
        fullScreenEditText = (SuggestionEditText)
            overlay.findViewById(R.id.edit_suggestion_edit_text);
        // Copies the inline text in and attaches the same back and text listeners, so the overlay
        // field behaves like the inline one.
        fullScreenEditText.setText(editText.getText());
        fullScreenEditText.setBackButtonListener(this);
        fullScreenEditText.addTextChangedListener(this);
        fullScreenEditText.requestFocus();

        suggestionList.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        suggestionList.setAdapter(suggestionAdapter);
        // Tapping a row puts its name into the overlay field, which may fire one more suggestion
        // request. It then reuses the back handling to copy the text inline, notify the listener
        // and schedule the exit, and finally hides the keyboard.
        suggestionList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                fullScreenEditText.setText(((RecyclerSuggestionAdapter) suggestionList.getAdapter()).getName(position));
                onBackButtonPressed();

                if (getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fullScreenEditText.getWindowToken(),0);
                }

            }
        }));
    }

    public void onDidExitFullScreen(FrameLayout overlay) {
        // Dropping the reference makes the next onWillEnterFullScreen inflate a new container,
        // list, progress bar and overlay field.
        overlay.removeView(container);
        container = null;
    }

    // Called when the text of an observed field changes.
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Modifies the UI to display the query text field in a
     * modal overlay. If View has container, do not inflate
     * view again, but instead reuse local container.
     */
    public void onWillEnterFullScreen(FrameLayout overlay,
        boolean isAnimated) {
        // Inflate only once per full-screen session; a container kept from an earlier entry is
        // reused.
        if (container == null)
        {
            LayoutInflater inflater =
                LayoutInflater.from(getContext());
            container = (ViewGroup) inflater
                .inflate(R.layout.edit_suggestion_container, overlay, false);
            suggestionList = (RecyclerView)
                container.findViewById(R.id.suggestion_list);

            progressBar = (ProgressBar) container.findViewById(R.id.progressBarSearch);
            fullScreenEditText = (SuggestionEditText)
                container.findViewById(R.id.edit_suggestion_edit_text);
        }
        View view = container;
        ViewParent parentView = view.getParent();
        // Detaching from any previous parent comes first, because adding a view that still has a
        // parent throws.
        if (parentView instanceof ViewGroup)
        {
            ((ViewGroup)parentView).removeView(view);
        }
        overlay.addView(view);
        // Without animation, the overlay fades in while the container shows at full opacity at
        // once; with animation, the container itself fades from 0 to 1 over 300 ms.
        if (!isAnimated)
        {
            overlay.animate().alpha(1.0f)
                .setDuration(animationDuration_ms).start();
            view.setAlpha(1.0f);
        }
        else
        {
            view.setAlpha(0.0f);
            view.animate().setDuration(animationDuration_ms)
                .alpha(1.0f).start();
        }
    }

    // Called when the overlay view should be hidden.
    public void onWillExitFullScreen(FrameLayout overlay, boolean isAnimated) {
        // Only the animated path fades the overlay out; otherwise its alpha is left as it is.
        if (isAnimated)
        {
            overlay.animate().alpha(0.0f)
                .setDuration(animationDuration_ms).start();
        }
    }

    /**
     * Interface of a minimum query threshold. This threshold
     * specifies how many characters the user should provide
     * before starting to compute suggestions for its query.
     * @param minimumQueryThreshold The minimum query threshold.
     */
    protected final void setMinimumQueryThreshold(int minimumQueryThreshold) {
        this.minimumQueryThreshold = minimumQueryThreshold;
    }

    public void setText(String uri) {
        // The watcher is removed around the change, so text set from code neither enters full
        // screen nor requests suggestions.
        editText.removeTextChangedListener(this);
        editText.setText(uri);
        editText.addTextChangedListener(this);
    }
}
