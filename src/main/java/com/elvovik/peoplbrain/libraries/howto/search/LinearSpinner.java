package com.elvovik.peoplbrain.libraries.howto.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;

/**
 * A `Linear Spinner` implementation, combines a {@link Spinner} with a
 * label {@link TextView}. To use the `Linear Spinner`, add a
 * {@link LinearSpinner} XML element to your layout file and add a
 * <code>lsLabelText</code> string to define the label text; it is empty
 * by default.
 */
public class LinearSpinner extends LinearLayout {

	private LinearLayout container = null; // Root container holding both the
											// label and the spinner
	private TextView label = null; // TextView displaying the text label
	private Spinner spinner = null; // Spinner component of the `Linear Spinner`

	public LinearSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray is recycled at the end of this constructor and must not be read after
		// that.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LinearSpinner);
		// Read out the defined value for the label text
		String labeltext = a.getString(R.styleable.LinearSpinner_lsLabelText);
		if (labeltext == null) {
			// If there is no label text given, set the default to empty
			labeltext = "";
		}
		// Inflate the container XML and keep all references as fields
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the layout's views are added to this view and inflate returns
		// this view itself, so container is this LinearSpinner.
		container = (LinearLayout) inflater.inflate(R.layout.linear_spinner,
				this, true);
		label = (TextView) container.findViewById(R.id.textview_label);
		spinner = (Spinner) container.findViewById(R.id.spinner);
		// Assign the labeltext to the label TextView
		label.setText(labeltext);
		// Recycle the TypedArray
		a.recycle();
	}

	/**
	 * This constructor and the three-argument one inflate nothing and read no label, so
	 * getSpinner() returns null for views built through them.
	 */
	public LinearSpinner(Context context) {
		super(context);
	}

	public LinearSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/**
	 * Only the field is replaced. The spinner already shown in the layout stays where it is.
	 */
	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}

}
