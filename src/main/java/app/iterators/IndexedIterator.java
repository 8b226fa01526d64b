/*
 * Index-based iterator over an IndexedMap's keys or values, or over an IndexedSet's backing array,
 * chosen by kind (0 keys, 1 values, any other value the set). It walks positions 0 to size-1.
 * remove deletes the last returned position from the container, then steps the index and its own
 * size back, so the next call returns the element that shifted into that slot.
 */
package app.iterators;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class IndexedIterator implements Iterator, KMappedMarker {
    public int index;
    public boolean canRemove;
    public Object data;
    /**
     * Taken from the container at construction and changed only by remove(), so changes made to
     * the container by other means are not seen.
     */
    public int size;
    public int kind;

    public IndexedIterator(int size) {
        this.size = size;
    }

    public IndexedIterator(IndexedSet set) {
        this(set.size);
        this.kind = 2;
        this.data = set;
    }

    public IndexedIterator(IndexedMap map, int kind) {
        this(map.size);
        this.kind = kind;
        this.data = map;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.index < this.size;
    }

    @Override // java.util.Iterator
    public final Object next() {
        Object element;
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int position = this.index;
        switch (this.kind) {
            case 0:
                element = ((IndexedMap) this.data).keyAt(position);
                break;
            case 1:
                element = ((IndexedMap) this.data).valueAt(position);
                break;
            default:
                element = ((IndexedSet) this.data).array[position];
                break;
        }
        this.index++;
        this.canRemove = true;
        return element;
    }

    @Override // java.util.Iterator
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("Call next() before removing an element.");
        }
        int position = this.index - 1;
        // Example: after next() returned position 3, index is 4; remove deletes position 3 and
        // sets index back to 3, where the following element now sits.
        this.index = position;
        switch (this.kind) {
            case 0:
            case 1:
                ((IndexedMap) this.data).removeAt(position);
                break;
            default:
                ((IndexedSet) this.data).removeAt(position);
                break;
        }
        this.size--;
        // Allows only one remove per next(); a second call throws IllegalStateException.
        this.canRemove = false;
    }
}
