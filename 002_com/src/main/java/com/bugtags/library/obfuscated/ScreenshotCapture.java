/*
 * All capture state is static. capture stores the callback and a file path; onDrawFrame, called
 * from a GL render loop, stamps each frame time and consumes a pending request; whichever path
 * saves the image calls the callback once and clears it. A second capture before that frame
 * arrives replaces the waiting callback.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.utils.CacheManager;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Takes a screenshot either straight from the activity's views or, while a GL surface is drawing
 * frames, from the next GL frame.
 */
public class ScreenshotCapture {

    public interface ScreenshotCallback {
        void onCaptured(String path);
    }

    /**
     * Cleared after its single call, so each callback fires at most once.
     */
    private static volatile ScreenshotCallback callback;
    /**
     * Only the view capture writes here; the GL path builds its own file name.
     */
    private static String currentPath;
    private static volatile boolean capturePending = false;
    private static volatile long lastFrameTime;

    public static void capture(Activity activity, ScreenshotCallback callback) {

        ScreenshotCapture.callback = callback;
        currentPath = createImageFile(CacheManager.getCaptureDir());

        ensureParentDir(currentPath);

        // GL content is captured on the next drawn frame, if one was drawn within the last second
        if (System.currentTimeMillis() - lastFrameTime < 1000) {
            requestCaptureOnDraw();
        } else {
            try {
                // If saving throws, the callback is neither called nor cleared.
                ActivityScreenshot.save(activity, new File(currentPath));
                if (ScreenshotCapture.callback != null) {
                    ScreenshotCapture.callback.onCaptured(currentPath);
                    ScreenshotCapture.callback = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void ensureParentDir(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static String createImageFile(String dir) {
        File file =  new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the current epoch milliseconds, as in dir/<millis>.jpeg, so two calls in the
        // same millisecond give the same path.
        return String.format("%s/%s.jpeg", dir, System.currentTimeMillis());
    }

    /**
     * Creates a new empty screenshot file in the capture directory and returns its path.
     */
    public static String createScreenshotFile() throws IOException {
        File file = new File(createImageFile(CacheManager.getCaptureDir()));
        // The boolean result is ignored; an existing file is left as it is.
        file.createNewFile();
        return file.getAbsolutePath();
    }

    public static void onDrawFrame(GL10 gl) {
        // Stamped on every frame, pending or not, so capture can tell that a GL surface drew
        // within the last second.
        lastFrameTime = System.currentTimeMillis();
        if (!capturePending) return;
        capturePending = false;
        try {
            captureFrame(gl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestCaptureOnDraw() {
        capturePending = true;
    }

    private static void captureFrame(GL10 gl) {
        String path = createImageFile(CacheManager.getCaptureDir());
        // The frame is saved at the full screen size that ScreenUtils reports.
        GlScreenshot.saveScreenshot(gl, path, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        if (callback != null) {
            callback.onCaptured(path);
            callback = null;
        }
    }
}
