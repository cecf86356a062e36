/*
 * Shows a loading indicator until a token pad arrives, then builds a grid of PinCodeButton keys
 * from the pad's list of integers. Callers set the PinCodeInterface first and may call
 * loadingPinLayout while waiting. They then call launchDatas, which stores the pad, hides the
 * loading view and rebuilds the grid. Each key gets the interface at the moment it is created and
 * sends its own number straight to it.
 */
package com.elvovik.peoplbrain.player.libraries.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.model.TokenPad;
import com.elvovik.peoplbrain.player.R;

public class PinCodeLayout extends ConstraintLayout {

    private PinCodeInterface pinCodeInterface = null;

    private LinearLayout loadingPin = null;

    /**
     * Holds the pad whose integer layout is drawn; it is read back through getTokenPad when the
     * grid is built.
     */
    private TokenPad tokenPad = null;

    public PinCodeLayout(Context context) {
        super(context);

        inflateView();
    }

    public PinCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateView();
    }

    public PinCodeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateView();
    }

    private void inflateView() {
        inflate(getContext(), R.layout.picomto_pin_code_layout, this);

        bindViews();
    }

    private void bindViews() {
        this.loadingPin = findViewById(R.id.loading_pin);
    }

    private void populateTokenPad() {
        // With no pad or no layout list, the grid is left exactly as it was, including any earlier
        // keys.
        if (getTokenPad() != null && getTokenPad().getLayout() != null) {
            final GridLayout gridTokenPad = findViewById(R.id.grid_layout_token_pad);
            // The grid is fixed at five columns and two rows, which matches ten keys.
            gridTokenPad.setColumnCount(5);
            gridTokenPad.setRowCount(2);

            int row = 0;
            int column = 0;

            if (gridTokenPad != null) {
                // Drop buttons from an earlier pad before adding the new ones
                for (int i = gridTokenPad.getChildCount() - 1; i >= 0; i--) {
                    // Only PinCodeButton children are removed, so any other views placed in the
                    // grid layout stay.
                    if (gridTokenPad.getChildAt(i) instanceof PinCodeButton) {
                        gridTokenPad.removeViewAt(i);
                    }
                }
                // Fill the grid row by row, one button per token value
                for (final Integer element : getTokenPad().getLayout()) {
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(row, GridLayout.FILL, 1f), GridLayout.spec(column, GridLayout.FILL, 1f));
                    params.width = (int) getResources().getDimension(R.dimen.picomto_pin_code_button_size);
                    params.height = (int) getResources().getDimension(R.dimen.picomto_pin_code_button_size);
                    params.setGravity(Gravity.CENTER);
                    PinCodeButton pinCodeButton = new PinCodeButton(getContext());
                    // Each button keeps the interface reference it is given here, so
                    // setPinCodeInterface must be called before launchDatas; a later call reaches
                    // only future keys.
                    pinCodeButton.setPinCodeInterface(getPinCodeInterface());
                    pinCodeButton.popupaleView(element);
                    pinCodeButton.setLayoutParams(params);

                    gridTokenPad.addView(pinCodeButton);

                    // Placement fills columns left to right and wraps to the next row. With five
                    // columns, values 1 to 5 go to row 0, columns 0 to 4, and the sixth value goes
                    // to row 1, column 0.
                    if (column == gridTokenPad.getColumnCount() - 1) {
                        column = 0;
                        row ++;
                    } else {
                        column ++;
                    }

                }
            }
        }
    }

    public PinCodeInterface getPinCodeInterface() {
        return pinCodeInterface;
    }

    public TokenPad getTokenPad() {
        return tokenPad;
    }

    public void launchDatas(TokenPad tokenPad) {
        // The pad must be stored first, because populateTokenPad reads it through the getter
        // rather than taking it as an argument.
        setTokenPad(tokenPad);
        this.loadingPin.setVisibility(View.GONE);
        populateTokenPad();
    }

    public void loadingPinLayout() {
        // Only shows the indicator; any existing keys stay until the next launchDatas.
        this.loadingPin.setVisibility(View.VISIBLE);
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public void setPinCodeInterface(PinCodeInterface pinCodeInterface) {
        this.pinCodeInterface = pinCodeInterface;
    }

    public void setTokenPad(TokenPad tokenPad) {
        this.tokenPad = tokenPad;
    }
}
