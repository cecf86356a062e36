/*
 * A compound view that inflates a button and a label into one keypad key. The owning layout first
 * sets a PinCodeInterface and then calls popupaleView with a number. That call writes the number
 * into the label and makes a click on the button report that same number to the interface.
 */
package com.elvovik.peoplbrain.player.libraries.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.player.R;

public class PinCodeButton extends RelativeLayout {

    private Button button = null;
    private TextView textView = null;
    private PinCodeInterface pinCodeInterface = null;


    public PinCodeButton(Context context) {
        super(context);

        inflateView();
    }

    public PinCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateView();
    }

    public PinCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateView();
    }

    private void inflateView() {
        // Passing this as the root attaches the inflated views as children, so bindViews can find
        // them by id in this view's own hierarchy.
        inflate(this.getContext(), R.layout.picomto_pin_code_button, this);

        bindViews();
    }

    private void bindViews() {
        this.button = findViewById(R.id.pin_code_button_button);
        this.textView = findViewById(R.id.pin_code_button_textview);
    }

    public PinCodeInterface getPinCodeInterface() {
        return pinCodeInterface;
    }

    public void popupaleView(final Integer element) {

        if (this.button != null) {
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The interface is read when the click happens, not when the listener is
                    // attached, so a later setPinCodeInterface still takes effect.
                    getPinCodeInterface().onClickOnNumber(element);
                }
            });
        }

        if (this.textView != null) {
            // element must be non-null, because its text form is shown directly.
            this.textView.setText(element.toString());
        }
    }

    public void setPinCodeInterface(PinCodeInterface pinCodeInterface) {
        this.pinCodeInterface = pinCodeInterface;
    }
}
