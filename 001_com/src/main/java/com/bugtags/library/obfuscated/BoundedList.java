package com.bugtags.library.obfuscated;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A list that keeps at most capacity entries: adding past it drops the oldest. Callers synchronize.
 */
public class BoundedList<T> extends LinkedList<T> {
    private final int capacity;

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public boolean add(T item) {
        // Appends, then trims from the front. With a capacity of 0 the list is empty after every
        // add.
        super.add(item);
        while (size() > capacity) {
            removeFirst();
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> items) {
        for (T item : items) {
            add(item);
        }
        // This is true for any non-empty input, even when every item was trimmed again.
        return !items.isEmpty();
    }
}
