/*
 * Walks an IntHashMap's buckets in table order and each bucket's chain in link order. The
 * constructor and next both look ahead to the following entry, so hasNext only checks that
 * lookahead. remove deletes the last returned key through the map.
 */
package app.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class IntHashMapIterator implements Iterator {
    private IntHashMap map;
    private int index;
    private IntHashEntry lastReturned;
    private IntHashEntry nextEntry;

    IntHashMapIterator(IntHashMap map) {
        this.map = map;
        nextEntry = null;
        // An empty map leaves nextEntry null, so hasNext is false from the start.
        int size = map.size;
        if (size > 0) {
            IntHashEntry[] t = map.table;
            for (int i = 0; i < t.length; i++) {
                if (t[i] != null) {
                    index = i;
                    nextEntry = t[i];
                    break;
                }
            }
        }
    }

    public final boolean hasNext() {
        return nextEntry != null;
    }

    public final void remove() {
        if (lastReturned == null) {
            throw new IllegalStateException();
        }

        map.remove(lastReturned.key);
        // Cleared so that a second remove without a call to next throws.
        lastReturned = null;
    }

    public final Object next() {
        IntHashEntry e = nextEntry;
        if (e == null) {
            throw new NoSuchElementException();
        }

        nextEntry = e.next;
        // When a chain ends, later buckets are searched, and index records the bucket that
        // nextEntry came from.
        if (nextEntry == null) {
            IntHashEntry[] t = map.table;
            for (int i = index + 1; i < t.length; i++) {
                if (t[i] != null) {
                    index = i;
                    nextEntry = t[i];
                    break;
                }
            }
        }
        lastReturned = e;
        return e;
    }
}
