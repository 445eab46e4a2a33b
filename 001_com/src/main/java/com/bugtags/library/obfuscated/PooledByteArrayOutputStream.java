/*
 * ByteArrayOutputStream whose backing arrays come from a ByteArrayPool and go back to it, starting
 * with at least 256 bytes.
 */
package com.bugtags.library.obfuscated;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream{

    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size){
        this.pool = pool;
        this.buf = this.pool.getBuf(Math.max(size, 256));
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        // Nulling buf after returning it keeps finalize from returning it a second time, because
        // returnBuf ignores null.
        buf = null;
        super.close();
    }

    @Override
    public void finalize(){
        pool.returnBuf(buf);
    }

    private void ensureCapacity(int minCapacity){
        // Grows to twice the needed size: with count 300 and 100 more bytes it asks the pool for
        // 800, copies the data and returns the old array.
        if(count + minCapacity <= buf.length) return;
        byte[] newBuf = pool.getBuf((count + minCapacity)*2);
        System.arraycopy(buf, 0, newBuf, 0 ,count);
        pool.returnBuf(buf);
        buf = newBuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
