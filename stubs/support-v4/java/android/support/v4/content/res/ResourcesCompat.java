/*
 * Stand-in for the old support library's ResourcesCompat (com.android.support:support-compat),
 * which no registry serves here; ShowcaseView calls it. Only the member it calls, handed on to
 * androidx.core's ResourcesCompat, which does the work.
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    public static Drawable getDrawable(Resources resources, int id, Resources.Theme theme) throws Resources.NotFoundException {
        return androidx.core.content.res.ResourcesCompat.getDrawable(resources, id, theme);
    }
}
