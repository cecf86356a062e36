/*
 * Compound view showing an icon next to a label. The XML constructor inflates it and takes the
 * icon from a styleable attribute, defaulting to an add icon. setOnClickListener only stores the
 * listener, which the dispatch overrides fire on any touch ACTION_UP or on a released DPAD-center
 * or Enter key. Those events then continue through normal dispatch. disabled(enabled) only tints
 * the label and icon.
 */
package com.elvovik.peoplbrain.libraries.howto.view.ressources;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;

public class IconTextView extends LinearLayout {

    private LinearLayout root = null;
    private TextView text = null;
    private ImageView icon = null;

    private View.OnClickListener clickListener;

    /**
     * Inflates nothing, so text and icon stay null and disabled or setTextView would throw
     * NullPointerException; only the XML constructor sets them.
     */
    public IconTextView(Context context) {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray attributesArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.IconTextView
        );
        int iconValue = attributesArray.getResourceId(R.styleable.IconTextView_ressourceIconValue, R.drawable.ic_add_black_24px);//get the icon resource declared in attrs.xml

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = (LinearLayout) inflater.inflate(R.layout.icon_textview, this, true);
        text = root.findViewById(R.id.textView);
        icon = root.findViewById(R.id.imageView);

        if (icon != null) {
            icon.setImageResource(iconValue);
        }

        // The TypedArray is recycled once its value has been read, as the API requires.
        attributesArray.recycle();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Despite the method name, true applies the activated color and false the dimmed one; the
     * view's enabled state is not changed.
     */
    public void disabled(boolean enabled) {
        int color;
        // API 23 and later use the theme-aware getColor overload; older versions use the
        // single-argument one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            color = getResources().getColor(enabled ? R.color.peoplbrain_editor_detail_activated : R.color.peoplbrain_editor_detail_no_activated, null);
        } else {
            color = getResources().getColor(enabled ? R.color.peoplbrain_editor_detail_activated : R.color.peoplbrain_editor_detail_no_activated);
        }

        text.setTextColor(color);
        icon.setColorFilter(color);
    }

    /**
     * Fires only on key release, so one press calls the listener once; the event is still passed
     * on and its result returned by super.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == event.ACTION_UP) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (clickListener != null) {
                    clickListener.onClick(this);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Any ACTION_UP that reaches this view triggers the listener, whatever path the touch took,
     * and the event is still dispatched normally afterwards.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == event.ACTION_UP) {
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * The listener is kept here rather than handed to super, so the base View never fires it; only
     * the two dispatch overrides call it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setTextView(String value) {
        text.setText(value);
    }
}
