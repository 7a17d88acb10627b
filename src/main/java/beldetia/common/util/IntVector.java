/*
 * A growable list of ints kept in a backing array whose capacity doubles whenever it fills, with
 * size counting the used slots; add appends, remove shifts later elements down, and toArray
 * returns a copy trimmed to size.
 */
package beldetia.common.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable array of ints.
 */
public class IntVector implements Serializable {

    private static final long serialVersionUID = 1L;

    private int[] data = new int[8];
    private int size;

    public void add(int v) {
        if (size == data.length) {
            data = Arrays.copyOf(data, size * 2);
        }
        data[size++] = v;
    }

    public int get(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return data[i];
    }

    /** @return the index of the first occurrence of v, or -1 */
    public int indexOf(int v) {
        for (int i = 0; i < size; i++) {
            if (data[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the element at the given index. */
    public void remove(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        // Shifts the tail left by one; with size 5, removing index 1 copies the three elements at
        // 2..4 into 1..3.
        System.arraycopy(data, i + 1, data, i, size - i - 1);
        size--;
    }

    public int size() {
        return size;
    }

    public int[] toArray() {
        // The copy covers only the used slots, so the spare capacity is not exposed.
        return Arrays.copyOf(data, size);
    }
}
