package com.bugtags.library.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Recycles byte arrays up to sizeLimit total bytes; the oldest returned buffers are evicted first.
 */
public class ByteArrayPool {

    /** Buffers in the pool, ordered by last use */
    private List<byte[]> lruBufs;
    /** List of buffers in the pool, sorted from smallest to largest size */
    private List<byte[]> sizeSortedBufs;
    /** The total size of the buffers in the pool */
    private int currentSize;
    /** The upper bound on the size of the pool */
    private final int sizeLimit;

    /** Comparator that sorts buffers from smallest to largest size */
    protected static final Comparator<byte[]> bufComparator = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            // Cannot overflow since array lengths are never negative.
            return lhs.length - rhs.length;
        }
    };

    /**
     * @param sizeLimit The maximum size of the pool, in bytes.
     */
    public ByteArrayPool(int sizeLimit) {
        this.lruBufs = new LinkedList<byte[]>();
        this.sizeSortedBufs = new ArrayList<byte[]>(64);
        this.currentSize = 0;
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < sizeSortedBufs.size(); i++) {
            byte[] buf = sizeSortedBufs.get(i);
            // Smallest adequate buffer wins and may be larger than len. Example: len 100 with
            // pooled 64 and 512 returns the 512 array.
            if (buf.length >= len) {
                currentSize -= buf.length;
                sizeSortedBufs.remove(i);
                lruBufs.remove(buf);
                return buf;
            }
        }
        return  new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // Null and buffers bigger than the whole limit are never pooled.
        if (buf == null || buf.length > sizeLimit) {
            return;
        }

        lruBufs.add(buf);

        int pos = Collections.binarySearch(sizeSortedBufs, buf, bufComparator);
        if (pos < 0) {
            // A negative result encodes -(insertion point) - 1; e.g. -3 means insert at 2.
            pos = -pos - 1;
        }

        sizeSortedBufs.add(pos, buf);
        currentSize += buf.length;
        trim();
    }

    private synchronized void trim() {
        while (currentSize > sizeLimit) {
            byte[] buf = lruBufs.remove(0);
            sizeSortedBufs.remove(buf);
            currentSize -= buf.length;
        }
    }

}
