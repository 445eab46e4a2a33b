/*
 * Package-private helpers that copy one stream into another, and that throw IllegalStateException
 * with the given text when a null, non-null or blank check fails.
 */
package com.bugtags.library.obfuscated;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamAndCheckUtils {
    static void copyStream(InputStream from, OutputStream to, byte[] buffer)
            throws IOException {
        int read;
        // Copies until end of stream; neither stream is closed or flushed here.
        while ((read = from.read(buffer)) != -1) {
            to.write(buffer, 0, read);
        }
    }

    static void checkNotNull(Object obj, String errorText) {
        if (obj == null) {
            throw new IllegalStateException(errorText);
        }
    }

    static void checkNull(Object obj, String errorText) {
        if (obj != null) {
            throw new IllegalStateException(errorText);
        }
    }

    static void checkNotEmpty(String obj, String errorText) {
        // Running the null check first keeps trim from being called on null; whitespace-only text
        // also counts as empty.
        checkNotNull(obj, errorText);
        if ("".equals(obj.trim())) {
            throw new IllegalStateException(errorText);
        }
    }
}
