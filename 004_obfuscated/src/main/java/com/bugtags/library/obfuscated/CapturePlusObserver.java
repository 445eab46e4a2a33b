/*
 * Callers set the listener and content resolver, then call onStart; the resolver must be set
 * before onStart. onStart records the start time and registers for changes under external images.
 * Each change looks only at the newest image by DATE_ADDED. Its path is passed on if it was added
 * since onStart, differs from the last path sent, and contains "screenshot" in any case.
 */
package com.bugtags.library.obfuscated;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store and hands on the path of each system screenshot saved after onStart.
 */
public class CapturePlusObserver extends ContentObserver {
    public interface CapturePlusListener {
        void sendCapturePlusFile(String path);
    }

    private CapturePlusListener listener;
    private ContentResolver contentResolver;
    private long startedAt;
    private String lastPath;

    public CapturePlusObserver() {
        // onChange is delivered through this main-looper handler, so the lastPath check and the
        // listener call run on the main thread.
        super(new Handler(Looper.getMainLooper()));
    }

    public void setListener(CapturePlusListener listener) {
        this.listener = listener;
    }

    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    public void onStart() {
        // DATE_ADDED is in seconds, so the start time is kept in seconds as well; for example,
        // 5,999 ms becomes 5.
        startedAt = System.currentTimeMillis() / 1000;
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // lastPath keeps one screenshot from being sent twice when the store reports
                // several changes for the same image.
                if (path != null && cursor.getLong(1) >= startedAt && !path.equals(lastPath)
                        && path.toLowerCase(Locale.US).contains("screenshot") && listener != null) {
                    lastPath = path;
                    listener.sendCapturePlusFile(path);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
