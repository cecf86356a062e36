/*
 * Paints the dimmed showcase layer with a rectangular see-through window sized to the current
 * element's view. ShowcaseView calls erase to fill the bitmap with the background colour, then
 * drawShowcase to cut a rectangle centred on the given point, then drawToCanvas to copy the result
 * onto the screen. Width and height are read from the ShowCaseElementSource on each call, so the
 * window follows whichever element that source reports. When it reports none, the window shrinks
 * to nothing.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElement;
import com.github.amlcurran.showcaseview.ShowcaseDrawer;

class ShowCaseOverlayPainter implements ShowcaseDrawer {

    private final Paint clearPaint;
    private final Paint imagePaint;
    /**
     * Reused by every drawShowcase call rather than allocated per draw.
     */
    private final RectF bounds;
    private int backgroundColor;

    private final ShowCaseElementSource elementSource;

    public ShowCaseOverlayPainter(ShowCaseElementSource elementSource) {
        this.elementSource = elementSource;
        // MULTIPLY with a fully transparent colour multiplies both alpha and colour by zero, so
        // drawing with clearPaint makes the covered pixels transparent and lets the screen beneath
        // show through.
        PorterDuffXfermode xfermodeMultiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        clearPaint = new Paint();
        clearPaint.setColor(0x00FFFFFF);
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(xfermodeMultiply);
        clearPaint.setAntiAlias(true);
        imagePaint = new Paint();
        bounds = new RectF();
    }

    /**
     * Returns null when there is no source or it has no current element; width and height then
     * fall back to 0.
     */
    private PeoplbrainShowCaseElement currentElement() {
        return elementSource != null &&
                elementSource.getCurrentElement() != null ? elementSource.getCurrentElement() : null;
    }

    @Override
    public int getShowcaseWidth() {
        return currentElement() != null ? currentElement().getViewWidth() : 0;
    }

    @Override
    public void setShowcaseColour(int color) {

    }

    @Override
    public void erase(Bitmap bitmap) {
        // Uses the colour stored by setBackgroundColour(int); it stays 0 until that is called.
        bitmap.eraseColor(backgroundColor);
    }

    @Override
    public void drawShowcase(Bitmap bitmap, float centerX, float centerY, float scaleMultiplier) {
        Canvas c = new Canvas(bitmap);
        // Centres the rectangle on the given point: centerX 200 and width 80 give left 160 and
        // right 240, and the height works the same way vertically.
        bounds.left = centerX - getShowcaseWidth() / 2f;
        bounds.right = centerX + getShowcaseWidth() / 2f;
        bounds.top = centerY - getShowcaseHeight() / 2f;
        bounds.bottom = centerY + getShowcaseHeight() / 2f;
        c.drawRect(bounds, clearPaint);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0, 0, imagePaint);
    }

    @Override
    public int getShowcaseHeight() {
        return currentElement() != null ? currentElement().getViewHeight() : 0;
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public float getBlockedRadius() {
        return 0;
    }
}
