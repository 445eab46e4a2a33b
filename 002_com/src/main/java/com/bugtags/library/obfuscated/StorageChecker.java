/*
 * Reads the external storage state: writable only when mounted, readable when mounted either
 * read-write or read-only.
 */
package com.bugtags.library.obfuscated;

import android.os.Environment;

/**
 * The external storage's state.
 */
public class StorageChecker {

    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not writable.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
