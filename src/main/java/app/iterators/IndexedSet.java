package app.iterators;

import java.util.Arrays;
import java.util.Objects;

/**
 * Set kept in an array in insertion order; array[0 .. size - 1] holds the elements.
 */
public final class IndexedSet {
    public Object[] array = new Object[0];
    public int size;

    /**
     * An element already present is not added again.
     */
    public void add(Object element) {
        for (int i = 0; i < this.size; i++) {
            if (Objects.equals(this.array[i], element)) {
                return;
            }
        }
        if (this.array.length == this.size) {
            this.array = Arrays.copyOf(this.array, this.size + 4);
        }
        this.array[this.size++] = element;
    }

    /**
     * Later elements move down one place.
     */
    public void removeAt(int index) {
        System.arraycopy(this.array, index + 1, this.array, index, this.size - index - 1);
        this.array[--this.size] = null;
    }
}
