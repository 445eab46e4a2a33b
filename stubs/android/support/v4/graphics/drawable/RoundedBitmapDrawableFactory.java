package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's RoundedBitmapDrawableFactory, which the served support-v4 r7
 * lacks.
 */
public class RoundedBitmapDrawableFactory {
    public static RoundedBitmapDrawable create(Resources res, Bitmap bitmap) {
        // Ignores res, whereas support-v4 takes its target density from it.
        return new RoundedBitmapDrawable(bitmap);
    }
}
