package com.elvovik.peoplbrain.libraries.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Scales the image to cover the whole target size and centers it horizontally. When the height
 * overflows, the image stays anchored at the top and the bottom is cut off.
 */
public class CustomTransformation extends BitmapTransformation {
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return centerCrop(toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    private static Bitmap centerCrop(final Bitmap source, final int newWidth, final int newHeight) {
        final int sourceWidth = source.getWidth();
        final int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        final float xScale = (float) newWidth / sourceWidth;
        final float yScale = (float) newHeight / sourceHeight;
        // Taking the larger factor covers the target. For example, a 100x50 source into 80x80
        // gives xScale 0.8 and yScale 1.6, so scale is 1.6, producing 160x80, which is shifted 40
        // px left to center it.
        final float scale = Math.max(xScale, yScale);

        // Now get the width of the source bitmap when scaled
        final float scaledWidth = scale * sourceWidth;

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it, centered horizontally when it is wider.
        final Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig() == null ? Bitmap.Config.ARGB_8888 : source.getConfig());
        final Canvas canvas = new Canvas(dest);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);

        // A shift is applied only when the width overflows. When the factors are equal, nothing
        // overflows.
        if (xScale < yScale) {
            matrix.postTranslate(-(scaledWidth - newWidth) / 2f, 0);
        }

        canvas.drawBitmap(source, matrix, new Paint());

        return dest;
    }
}
