/*
 * String cache over CacheStore that writes values to disk as UTF-8 bytes and reads each one back
 * whole.
 */
package com.bugtags.library.obfuscated;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class HttpApiCache extends CacheStore<String> {


    public HttpApiCache(Context context, String name, int version,
                        int memorySize, long diskSize) throws IOException {
        super(context, name, version, memorySize, diskSize);
    }

    @Override
    protected int sizeOfValue(String data) {
        return sizeOfString(data);
    }

    protected int sizeOfString(String string){
        if(string != null){
            // Memory cost counts two bytes per char, so a 100-char string weighs 200 against the
            // memory limit; null counts as 0.
            return 2 * string.length();
        }
        return 0;
    }

    protected InputStream stringToStream(String string) {
        try {
            // Disk bytes are UTF-8, so for non-ASCII text their size differs from the two-per-char
            // memory estimate.
            return new ByteArrayInputStream(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return null;
    }

    protected String readString(InputStream inputStream) {
        try {
            return IoUtils.readFully(inputStream);
        } catch (IOException e){
            e.printStackTrace();
        }
        // A read error yields null, which CacheStore.get does not store in memory and returns as a
        // miss.
        return null;
    }


    @Override
    protected String fromStream(InputStream inputStream) {
        return readString(inputStream);
    }

    @Override
    protected InputStream toStream(String data) {
        return stringToStream(data);
    }
}
