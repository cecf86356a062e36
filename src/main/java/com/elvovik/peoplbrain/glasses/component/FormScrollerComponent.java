/*
 * Compound view that inflates a two-button layout into itself and hides itself on devices where
 * GlassesHelper.isRealwear returns false. It forwards clicks on its previous and next buttons to a
 * FormScrollerListener. The constructor looks up both buttons, registers this view as their click
 * handler and gives each one a content description made of two resource strings joined by '|'.
 * onClick matches the clicked view against the stored buttons by reference and calls onPrevForm or
 * onNextForm. Clicks are dropped until setScrollerComponentInterface has supplied a listener.
 */
package com.elvovik.peoplbrain.glasses.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.resources.R;

public class FormScrollerComponent extends LinearLayout implements View.OnClickListener {

    private FormScrollerListener listener;
    private Button previousButton = null;
    private Button nextButton = null;

    public FormScrollerComponent(Context context, AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picomto_form_scroller_component ,this ,true);
        // Voice-command buttons of the glasses: a phone, which has no voice commands, does not show them.
        if (!GlassesHelper.isRealwear(context)) {
            setVisibility(GONE);
        }

        previousButton = findViewById(R.id.button_form_previous);
        nextButton = findViewById(R.id.button_form_next);

        // findViewById returns null when the inflated layout lacks that id, so each button is
        // wired only if it is present.
        if(previousButton != null){
            previousButton.setOnClickListener(this);
            previousButton.setContentDescription(
                    previousButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                            previousButton.getResources().getString(R.string.picomto_voice_command_scroll_prev_question)
            );
        }

        if(nextButton != null){
            nextButton.setOnClickListener(this);
            nextButton.setContentDescription(
                    nextButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                            nextButton.getResources().getString(R.string.picomto_voice_command_scroll_next_question)
            );
        }
    }

    @Override
    public void onClick(View view) {
        if(view != null && listener != null) {
            if(view == previousButton) {
                listener.onPrevForm();
            }
            else if(view == nextButton) {
                listener.onNextForm();
            }
        }
    }

    /**
     * A null argument is ignored, so an existing listener cannot be cleared this way; the latest
     * non-null listener is the one that receives clicks.
     */
    public void setScrollerComponentInterface(FormScrollerListener listener) {
        if(listener != null) {
            this.listener = listener;
        }
    }
}
