package com.elvovik.peoplbrain.editor.libraries.showcase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElement;
import com.c.a.a.k;

/**
 * Fills a bitmap with the stored background colour and clears a rectangle the size of the current
 * element's view around a given centre.
 */
class ShowCaseOverlayPainter implements k {

    private final Paint clearPaint;
    private final Paint imagePaint;
    private final RectF bounds;
    private int backgroundColor;

    private final ShowCaseElementSource elementSource;

    public ShowCaseOverlayPainter(ShowCaseElementSource elementSource) {
        this.elementSource = elementSource;
        // MULTIPLY with a fully transparent source yields zero alpha and colour, so drawing with
        // this paint clears the rectangle to transparent.
        PorterDuffXfermode xfermodeMultiply = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        clearPaint = new Paint();
        clearPaint.setColor(0x00FFFFFF);
        clearPaint.setAlpha(0);
        clearPaint.setXfermode(xfermodeMultiply);
        clearPaint.setAntiAlias(true);
        imagePaint = new Paint();
        bounds = new RectF();
    }

    private PeoplbrainShowCaseElement currentElement() {
        return elementSource != null &&
                elementSource.getCurrentElement() != null ? elementSource.getCurrentElement() : null;
    }

    /**
     * Width of the current element's view, or 0 when there is none, which leaves the cleared
     * rectangle empty.
     */
    @Override
    public int a() {
        return currentElement() != null ? currentElement().getViewWidth() : 0;
    }

    @Override
    public void a(int color) {

    }

    @Override
    public void a(Bitmap bitmap) {
        // Uses the colour stored by b(int); it stays 0 until that is called.
        bitmap.eraseColor(backgroundColor);
    }

    @Override
    public void a(Bitmap bitmap, float centerX, float centerY, float scaleMultiplier) {
        // The rectangle is centred on (centerX, centerY). For example, width 200 at centerX 500
        // spans 400 to 600. scaleMultiplier is not used.
        Canvas c = new Canvas(bitmap);
        bounds.left = centerX - a() / 2f;
        bounds.right = centerX + a() / 2f;
        bounds.top = centerY - b() / 2f;
        bounds.bottom = centerY + b() / 2f;
        c.drawRect(bounds, clearPaint);
    }

    @Override
    public void a(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0, 0, imagePaint);
    }

    @Override
    public int b() {
        return currentElement() != null ? currentElement().getViewHeight() : 0;
    }

    @Override
    public void b(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public float c() {
        return 0;
    }
}
