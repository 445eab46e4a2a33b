/*
 * Renders the decor view into an ARGB bitmap, resized and with the focused view hidden as
 * WindowHook's callback decides, then writes it to the file as a quality-90 JPEG.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws an activity's window into a JPEG file, at the size the window hook gives and without the
 * focused view it says to leave out.
 */
public class ActivityScreenshot {

    public static void save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Point size = new Point(root.getWidth(), root.getHeight());
        View ignored = null;
        WindowHook.Callback hook = WindowHook.getCallback();
        if (hook != null) {
            size = hook.adjustWindowSize(size);
            if (hook.shouldIgnore(activity.getCurrentFocus())) {
                ignored = activity.getCurrentFocus();
            }
        }
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // yields a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, size.x), Math.max(1, size.y), Bitmap.Config.ARGB_8888);
        int visibility = ignored == null ? View.VISIBLE : ignored.getVisibility();
        if (ignored != null) {
            // INVISIBLE keeps the view's space, so the rest of the window draws in place; the
            // saved visibility is restored right after drawing.
            ignored.setVisibility(View.INVISIBLE);
        }
        root.draw(new Canvas(bitmap));
        if (ignored != null) {
            ignored.setVisibility(visibility);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }
}
