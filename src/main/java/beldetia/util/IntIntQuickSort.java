package beldetia.util;

/**
 * The <code>IntIntQuickSort</code> is a quicksort implementation 
 * for integer pairs.
 */
public final class IntIntQuickSort {

    /**
     * Any order value other than ASCENDING sorts descending.
     */
    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;

    int[] keys;
    int[] values;
    int order;

    /**
     * Create a quicksort instance for integer pairs.  
     * 
     * @param order  {@link #ASCENDING} or {@link #DESCENDING}
     * @param keys  the array for keys
     * @param values  the array for values
     */
    public IntIntQuickSort(final int order, final int[] keys, final int[] values) {
        // The arrays are stored, not copied, and they are sorted in place; values must be at least
        // as long as keys over the sorted range.
        this.order = order;
        this.keys = keys;
        this.values = values;
    }

    /**
     * Quicksort implementation. 
     * 
     * @param low index of the first element to sort
     * @param high index of the last element to sort
     */
    public void qsort(final int low, final int high) {
        // high is inclusive, so sorting whole arrays is qsort(0, keys.length - 1).
        quickSort(low, high - low + 1);
    }

    private void quickSort(final int start, final int length) {
       // Same scheme as IntArray: insertion sort below 7, then pivot selection and a three-way
       // partition.
       if (length < 7) {
            for (int i = start; i < length + start; i++)
                for (int j = i; j > start && (isOutOfOrder(j-1, j)); j--)
                    swap(j, j-1);
            return;
        }

        int medianIndex = start + length/2;       // Small arrays, middle element
        if (length > 7) {
            int l = start;
            int n = start + length - 1;
            if (length > 40) {      // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = medianIndex(l, l + s, l + 2*s);
                medianIndex = medianIndex(medianIndex - s, medianIndex, medianIndex + s);
                n = medianIndex(n - 2*s, n - s, n);
            }
            medianIndex = medianIndex(l, medianIndex, n); // Mid-size, med of 3
        }
        int median = keys[medianIndex];

        // Establish Invariant: v* (<v)* (>v)* v*
        int a = start, b = a, c = start + length - 1, d = c;
        while (true) {
            // The scan conditions flip with order, so in descending mode the side "before the
            // pivot" holds the larger keys.
            while (b <= c && (order == ASCENDING ? keys[b] <= median : keys[b] >= median)) {
                if (keys[b] == median) {
                    swap(a++, b);
                }
                b++;
            }

            while (c >= b && (order == ASCENDING ? keys[c] >= median : keys[c] <= median)) {
                if (keys[c] == median) {
                    swap(c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(b++, c--);
        }

        // Swap partition elements back to middle
        int span;
        int s = start + length;
        int s1 = Math.min(a-start, b-a);
        swapRanges( start, b-s1, s1);
        s1 = Math.min(d-c, s-d-1);
        swapRanges(b, s-s1, s1);

        //if (span == 1), no more need to sort
        if ((span = b-a) > 1) {
            quickSort(start, span);
        }

        //if (span == 1), no more need to sort
        if ((span = d-c) > 1) {
            quickSort(s-span, span);
        }
    }

    // Returns the index of the median of the three indexed integers.
    private int medianIndex(int i1, int i2, int i3) {
        int a = keys[i1];
        int b = keys[i2];
        int c = keys[i3];

        // The median of three values does not depend on the sort direction, so this needs no order
        // check.
        return (a < b ?
               (b < c ? i2 : a < c ? i3 : i1) :
               (b > c ? i2 : a > c ? i3 : i1));
    }

    private void swapRanges(int i1, int i2, int n) {
        for (int i = 0; i < n; i++, i1++, i2++) {
            swap(i1, i2);
        }
    }

    private boolean isOutOfOrder(int a, int b) {
      return	order == ASCENDING ? keys[a] > keys[b] : keys[a] < keys[b];
    }

    /**
     * Swaps the entries at positions a and b in keys and in values.
     */
    private void swap(int a, int b) {
        // Every swap moves keys and values together, which keeps each pair intact; only keys are
        // compared.
        int tmp = keys[a];
        keys[a] = keys[b];
        keys[b] = tmp;

        tmp = values[a];
        values[a] = values[b];
        values[b] = tmp;
    }
}
