/*
 * Bitmap cache over CacheStore that measures memory cost in bytes of pixel storage. It stores
 * bitmaps on disk as JPEG and decodes them with BitmapFactory on read.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageDiskCache extends CacheStore<Bitmap> {

    public ImageDiskCache(Context context, String name, int version,
                          int memorySize, long diskSize) throws IOException {
        super(context, name, version, memorySize, diskSize);
    }

    @Override
    protected int sizeOfValue(Bitmap bitmap){
        return sizeOfBitmap(bitmap);
    }

    protected int sizeOfBitmap(Bitmap bitmap){
        if(bitmap != null){
            return bitmapByteCount(bitmap);
        }
        return 0;
    }

    private int bitmapByteCount(Bitmap bitmap){
        // Uses the byte count the running API level offers. Before 12 it is row bytes times
        // height, so a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000. Before 19 it is
        // getByteCount, and later the allocation size, which can exceed the pixel data of a reused
        // bitmap.
        if(Build.VERSION.SDK_INT < 12){
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else if(Build.VERSION.SDK_INT < 19){
            return bitmap.getByteCount();
        }
        return bitmap.getAllocationByteCount();
    }

    protected InputStream bitmapToStream(Bitmap bitmap){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 90 is lossy and keeps no alpha, so a bitmap read back from disk can
        // differ from the one put.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        byte[] buffer = output.toByteArray();
        return new ByteArrayInputStream(buffer);
    }

    protected Bitmap decodeBitmap(InputStream inputStream){
        return BitmapFactory.decodeStream(inputStream);
    }

    @Override
    protected Bitmap fromStream(InputStream inputStream) {
        return decodeBitmap(inputStream);
    }

    @Override
    protected InputStream toStream(Bitmap data) {
        return bitmapToStream(data);
    }
}
