/*
 * Two-level cache keyed by string: an LruCache in memory sits in front of a DiskLruCache under the
 * app cache directory. Subclasses define how a value is sized and how it is turned into and read
 * back from a byte stream. put writes both levels, remove clears both, and get tries memory first,
 * then on a miss reads disk and promotes the decoded value into memory. The synchronized methods
 * serialize access on the instance, and the async variants run those same methods on
 * BackgroundExecutor.
 */
package com.bugtags.library.obfuscated;

import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CacheStore<ValueType> {

    public enum Operation { PUT, GET, REMOVE, CLEAR }

    public interface OnOperationListener <ValueType> {
        void onOperation(Operation operation, String key, ValueType data);
    }

    private LruCache<String, ValueType> memoryCache;

    private DiskLruCache diskCache;

    public CacheStore(Context context,
                      String name,
                      int version,
                      int memCacheSize,
                      long diskCacheSize) throws IOException {
        // Each store name gets its own subdirectory, so stores with different names never share
        // disk entries.
        File cacheDir = new File(context.getCacheDir() + "/_KStore_/" + name);

        // memCacheSize is measured in whatever unit sizeOfValue returns, for example bytes of
        // pixel data for bitmaps.
        this.memoryCache = new LruCache<String, ValueType>(memCacheSize){
            @Override
            protected int sizeOf(String key, ValueType value){
                return sizeOfValue(value);
            }
        };

        // Each entry holds one value, at index 0. Opening with a different version makes
        // DiskLruCache drop what was stored before.
        this.diskCache = DiskLruCache.open(cacheDir, version, 1, diskCacheSize);
    }

    protected abstract int sizeOfValue(ValueType data);

    protected abstract InputStream toStream(ValueType data);
    protected abstract ValueType fromStream(InputStream inputStream);

    public synchronized void put(String key, ValueType data){
        memoryCache.put(key, data);

        try {
            // Disk entries are named by the key's MD5, since keys are URLs.
            DiskLruCache.Editor editor = diskCache.edit(HashUtils.md5(key));
            OutputStream out = editor.newOutputStream(0);
            IoUtils.copy(toStream(data), out);
            out.close();
            editor.commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void putAsync(final String key, final ValueType data, final OnOperationListener<ValueType> listener){
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                put(key, data);
                // The listener runs on the executor's thread, after put has finished.
                if (listener != null) {
                    listener.onOperation(Operation.PUT, key, data);
                }
            }
        });
    }

    public synchronized ValueType get(String key){
        ValueType result = memoryCache.get(key);
        if(result == null){
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = diskCache.get(HashUtils.md5(key));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(snapshot != null){
                try {
                    InputStream inputStream = snapshot.getInputStream(0);
                    if(inputStream != null){
                        result = fromStream(inputStream);
                        // A value that decodes to null is not cached in memory, so the next get
                        // reads disk again and returns null as a miss.
                        if(result != null){
                            memoryCache.put(key, result);
                        }
                    }
                } finally {
                    // Closed after fromStream has consumed the stream, also when it throws.
                    snapshot.close();
                }
            }
        }

        return result;
    }

    public synchronized void remove(String key){
        memoryCache.remove(key);
        try {
            diskCache.remove(HashUtils.md5(key));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void getAsync(final String key, final OnOperationListener<ValueType> listener){
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ValueType result = get(key);
                if (listener != null) {
                    listener.onOperation(Operation.GET, key, result);
                }
            }
        });
    }
}
