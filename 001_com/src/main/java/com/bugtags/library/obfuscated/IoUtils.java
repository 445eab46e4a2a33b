/*
 * Byte copying, whole-file reading and writing, quiet closing and one-line Base64, built on one
 * buffered copy loop that the file and text helpers reuse. Each helper that opens a stream closes
 * it in a finally block through closeQuietly.
 */
package com.bugtags.library.obfuscated;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream and file helpers.
 */
public class IoUtils {

    /**
     * Copies in 8 KB chunks until read returns -1, then flushes out, but closes neither stream;
     * the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    public static void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        // If opening dst throws, out is still null and closeQuietly skips it, while in is still
        // closed.
        try {
            out = new FileOutputStream(dst);
            copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * A null argument is ignored and an IOException from close is swallowed, so this can run in
     * finally blocks without hiding the first error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The bytes as Base64 text on one line.
     */
    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Reads the stream to its end as UTF-8 text; the stream is left open.
     */
    public static String readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    public static String read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return readFully(in);
        } finally {
            closeQuietly(in);
        }
    }

    public static void write(String content, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            closeQuietly(out);
        }
    }
}
