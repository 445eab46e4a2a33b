/*
 * Stores string values as files under a directory on external storage that is separate for each
 * app key and platform id, with one file per key. File names are MD5 hashes of the keys; non-empty
 * values are encrypted with NativeKeystore before writing and decrypted after reading.
 * Construction throws IOException when external storage is not both readable and writable. If
 * building the directory throws instead, the object has no directory, and every later put or get
 * stops at ensureStorageReady.
 */
package com.bugtags.library.obfuscated;

import android.os.Environment;
import android.text.TextUtils;

import io.bugtags.platform.nat.NativeKeystore;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * @exclude
 */
public class SecureStorage {

    public static SecureStorage open(String appKey, int platformId) throws IOException {
        return new SecureStorage(appKey, platformId);
    }

    private File storageDir;

    public SecureStorage(String appKey, int platformId) throws IOException {
        if (!StorageChecker.isWritable() || !StorageChecker.isReadable()) {
            Logger.e("Bugtags, external storage is requred to be writable and readable.");
            throw new IOException("Bugtags, external storage is requred to be writable and readable.");
        }
        try {
            String externalStoragePath = Environment.getExternalStorageDirectory().toString();
            // For app key K and platform id 2 this gives <external storage>/K/__bugtags__/2.
            this.storageDir = new File(String.format(Locale.getDefault(), "%s/%s/__bugtags__/%d",
                    externalStoragePath, appKey, platformId));
            this.storageDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            this.storageDir = null;
        }
    }

    public void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            this.ensureStorageReady();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A null value is written as an empty file instead of removing the key, and get then
        // reports that key as null.
        if (value == null) {
            value = "";
        }
        String protectedFilePath = this.getFilePath(key);
        if (!TextUtils.isEmpty(value)) {
            value = NativeKeystore.encrypt(value);
        }
        try {
            // Write errors are swallowed, so the caller cannot tell whether the value was stored.
            IoUtils.write(value, protectedFilePath);
        } catch (Exception e) {
        }
    }

    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            this.ensureStorageReady();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String content = null;
        String protectedFilePath = this.getFilePath(key);
        try {
            content = IoUtils.read(protectedFilePath);
        } catch (Exception e) {
        }
        // A missing file, a read error and an empty stored value all give null, so callers cannot
        // tell them apart.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // The content is trimmed before decryption, so surrounding whitespace or a trailing
        // newline in the file never reaches NativeKeystore.
        return NativeKeystore.decrypt(content.trim());
    }

    private void ensureStorageReady() throws IOException {
        if (this.storageDir == null) {
            Logger.e("Bugtags, secure storage should not be null.");
            throw new IOException("Bugtags, secure storage should not be null.");
        }
    }

    private String getFilePath(String key) {
        // Hashing turns any key into a usable file name and maps the same key to the same file
        // every time.
        String md5Key = HashUtils.md5(key);
        return String.format(Locale.getDefault(), "%s/%s", this.storageDir, md5Key);
    }
}
