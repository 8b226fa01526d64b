package app.iterators;

import java.util.Arrays;
import java.util.Objects;

/**
 * Map kept in one array in insertion order: the key of entry i at 2i, its value at 2i + 1.
 */
public final class IndexedMap {
    public Object[] array = new Object[0];
    public int size;

    /**
     * Replaces the value of a key already present, otherwise appends the entry.
     */
    public void put(Object key, Object value) {
        for (int i = 0; i < this.size; i++) {
            if (Objects.equals(this.array[i << 1], key)) {
                this.array[(i << 1) + 1] = value;
                return;
            }
        }
        if (this.array.length == this.size << 1) {
            this.array = Arrays.copyOf(this.array, (this.size + 4) << 1);
        }
        this.array[this.size << 1] = key;
        this.array[(this.size << 1) + 1] = value;
        this.size++;
    }

    public Object keyAt(int index) {
        return this.array[index << 1];
    }

    public Object valueAt(int index) {
        return this.array[(index << 1) + 1];
    }

    /**
     * Later entries move down one place.
     */
    public void removeAt(int index) {
        System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, (this.size - index - 1) << 1);
        this.size--;
        this.array[this.size << 1] = null;
        this.array[(this.size << 1) + 1] = null;
    }
}
