/*
 * Compound view showing a label and a value as two TextViews, stacked vertically or side by side.
 * Only the two-argument constructor, which XML inflation uses, reads the DoubleText attributes,
 * picks a layout and binds the two text views. The other constructors leave both views null, so
 * the getters return null and the setters need a view built from XML. Missing attributes fall back
 * to empty text and vertical orientation.
 */
package com.elvovik.peoplbrain.libraries.howto.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;

public class DoubleTextView extends LinearLayout {

    private TextView textValue = null;
    private TextView textLabel = null;

    public DoubleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public DoubleTextView(Context context) {
        super(context);
    }

    public DoubleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DoubleText);
        String label = ta.getString(R.styleable.DoubleText_textLabel);
        String value = ta.getString(R.styleable.DoubleText_textValue);
        // Orientation is a plain string: a missing value becomes vertical, and any value other
        // than exactly "vertical" selects the horizontal layout.
        String orientation = ta.getString(R.styleable.DoubleText_orientation);

        if (label == null) {
            label = "";
        }
        if (value == null) {
            value = "";
        }

        if (orientation == null) {
            orientation = "vertical";
        }

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // If no inflater comes back, both text views stay null.
        if (li != null) {

            // Attaching to this view returns this view itself, so the lookups below search the
            // freshly added children.
            LinearLayout layout = (LinearLayout) li.inflate(
                    orientation.equals("vertical") ? R.layout.double_text_vertical : R.layout.double_text_horizontal, this, true);

            textLabel = (TextView) layout.findViewById(R.id.text_label);
            textValue = (TextView) layout.findViewById(R.id.text_value);

            textLabel.setText(label);
            textValue.setText(value);
        }

        // Returns the styled attributes once the three values have been read.
        ta.recycle();
    }



    public TextView getTextLabel() {
        return textLabel;
    }

    public TextView getTextValue() {
        return textValue;
    }

    /**
     * Works only after the XML constructor has bound the text views.
     */
    public void setTextLabel(String labelText) {
        textLabel.setText(labelText);
    }

    public void setTextValue(String valueText) {
        textValue.setText(valueText);
    }
}
