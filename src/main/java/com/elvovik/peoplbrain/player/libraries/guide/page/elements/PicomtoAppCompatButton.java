/*
 * Button that loads left, top, right and bottom icons from custom XML attributes and can later
 * resize an icon to a square and move it to one side. The constructors that take attributes read
 * them through loadDrawables. updateSizeIcon is called afterwards with a scale factor and a side
 * code.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import com.elvovik.peoplbrain.player.R;

public class PicomtoAppCompatButton extends AppCompatButton {

    /**
     * Side codes for updateSizeIcon; there 2 means top and 4 means bottom, written as literals.
     */
    public final static int LEFT_DRAWABLE = 1;
    public final static int RIGHT_DRAWABLE = 3;

    public PicomtoAppCompatButton(Context context) {
        super(context);
    }

    public PicomtoAppCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables(context, attrs);
    }

    public PicomtoAppCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables(context, attrs);
    }

    private void loadDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // A TypedArray has to be recycled once read, which happens at the end of this block.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PicomtoAppCompatButton);
            Drawable drawableLeft;
            Drawable drawableRight;
            Drawable drawableBottom;
            Drawable drawableTop;
            // From API 21 drawables resolve straight from the array; older versions go through
            // AppCompatResources, which can also inflate vector drawables.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableLeft = typedArray.getDrawable(R.styleable.PicomtoAppCompatButton_drawableLeftCompat);
                drawableRight = typedArray.getDrawable(R.styleable.PicomtoAppCompatButton_drawableRightCompat);
                drawableBottom = typedArray.getDrawable(R.styleable.PicomtoAppCompatButton_drawableBottomCompat);
                drawableTop = typedArray.getDrawable(R.styleable.PicomtoAppCompatButton_drawableTopCompat);
            } else {
                // -1 marks an absent attribute, which leaves that side without an icon.
                int drawableLeftId = typedArray.getResourceId(R.styleable.PicomtoAppCompatButton_drawableLeftCompat, -1);
                int drawableRightId = typedArray.getResourceId(R.styleable.PicomtoAppCompatButton_drawableRightCompat, -1);
                int drawableBottomId = typedArray.getResourceId(R.styleable.PicomtoAppCompatButton_drawableBottomCompat, -1);
                int drawableTopId = typedArray.getResourceId(R.styleable.PicomtoAppCompatButton_drawableTopCompat, -1);
                drawableLeft = drawableLeftId != -1 ? AppCompatResources.getDrawable(context, drawableLeftId) : null;
                drawableRight = drawableRightId != -1 ? AppCompatResources.getDrawable(context, drawableRightId) : null;
                drawableBottom = drawableBottomId != -1 ? AppCompatResources.getDrawable(context, drawableBottomId) : null;
                drawableTop = drawableTopId != -1 ? AppCompatResources.getDrawable(context, drawableTopId) : null;
            }
            // Argument order is left, top, right, bottom; intrinsic bounds give each icon its
            // natural size.
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
            typedArray.recycle();
        }
    }

    public void updateSizeIcon (int widthDpFactor, int position) {
        if (getCompoundDrawables() != null) {
            // The array is fetched once before the loop, so replacing drawables inside it does not
            // change what is visited. Each present icon in turn becomes the only one shown, so the
            // last present icon in left, top, right, bottom order wins.
            for (Drawable drawable : getCompoundDrawables()) {
                if (drawable != null) {
                    // If the size resource held 24 and widthDpFactor were 2, the bounds would be
                    // 48 by 48 pixels.
                    drawable.setBounds(
                            0,
                            0,
                            widthDpFactor * getResources().getInteger(R.integer.picomto_size_button_icon_size),
                            widthDpFactor * getResources().getInteger(R.integer.picomto_size_button_icon_size));
                    // Uses the bounds just set rather than intrinsic ones; a position outside 1 to
                    // 4 clears all four sides.
                    setCompoundDrawables(
                            position == LEFT_DRAWABLE ? drawable : null,
                            position == 2 ? drawable : null,
                            position == RIGHT_DRAWABLE ? drawable : null,
                            position == 4 ? drawable : null);
                    // Gap between icon and text scales with the same factor, e.g. 24 pixels for a
                    // factor of 2.
                    setCompoundDrawablePadding(widthDpFactor * 12);
                }
            }
        }
    }
}
