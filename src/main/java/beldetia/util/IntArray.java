package beldetia.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;

/**
 * An implementation of an expandable integer array.
 * <p>Internally this class divides the array into blocks of equal length,
 * which are allocated as the array grows.
 * </p>
 * 
 * @deprecated
 */
@Deprecated
public final class IntArray implements Serializable, Cloneable {

    private static final long serialVersionUID = 1842548255037312279L;
    
    /**
     * Invariant: every slot of blocks holds an allocated block, even slots beyond blockCount,
     * because the array grows by more than one block at a time.
     */
    private int[][] blocks = EmptyArrays.INT2D;
    private int blockCount = 0;
    private int allocated = 0;
    /**
     * Non-null only between sort() and the next write; each entry is the first element of one
     * block and serves as the index for the binary search.
     */
    private int[] blockHeads = null;
    private int count = 0;

    /**
     * By default, blocks of elements with a length of {@value} 
     * are being distributed internally. 
     */
	 public static final int DEFAULT_BLOCK_SIZE = 16384;
    private int blockLength = DEFAULT_BLOCK_SIZE ;

    /**
     * Constructs an empty <code>IntArray</code> instance. 
     */
    public IntArray() {
        this(DEFAULT_BLOCK_SIZE);
    }

    /**
     * Constructs an empty <code>IntArray</code> instance which allocates
     * its storage in blocks of <code>blockLength</code> elements.
     *
     * @param blockLength the length of the internal blocks
     */
    public IntArray(final int blockLength) {
        // Must be positive: every index is split into block and offset with / and % by this value.
        this.blockLength = blockLength;
    }

    /**
     * Copies the content of <code>IntArray</code> to an integer array.
     *
     * @param intArray content of <code>IntArray</code> is copied to this array.
     */
    public void copyInto(int[] intArray) {
        // The target must hold at least count elements; only the first count slots are written.
        for (int i = count; i-- > 0; ) {
            intArray[i] = blocks[i/blockLength][i % blockLength];
        }
    }

    /**
     * Creates a trimmed copy of <code>IntArray</code> integer array content. 
     *
     * @return a trimmed copy of <code>IntArray</code> integer array content. 
     */
    public int[] toArray() {
        int[] result = new int[count];
        copyInto(result);
        return result;
    }

    /**
     * Modifies the size of <code>IntArray</code>, allocating new blocks
     * if needed. Elements with index larger than or equal to the new size
     * are no longer part of the array.
     *
     * @param size new size of IntArray
     */
    public void setSize(int size) {
        ensureCapacity(size);
        // Shrinking keeps the blocks and their old values, so growing again exposes those values
        // (or zeros in newly allocated blocks) rather than clearing them.
        count = size;
    }

    /**
     * Returns the number of allocated element slots, including the unused
     * part of the last block.
     *
     * @return the allocated capacity
     */
    public int capacity() {
        return allocated;
    }

    /**
     * @return number of elements in <code>IntArray</code>
     */
    public int size() {
        return count;
    }

    /**
     * @return <code>true</code> if <code>IntArray</code> currently contains 
     * no elements, <code>false</code> otherwise.
     */
    public boolean isEmpty() {
        return count == 0;
    }

    /**
     * @param o an integer element compared to element in <code>IntArray</code>
     * @return <code>true</code> <code>IntArray</code> contains given element.  
     */
    public boolean contains(int o) {
        return indexOf(o, 0) >= 0 ;
    }

    /**
     * Returns <code>index of the first occurrence</code> of element
     * <code>o</code>, or -1 if this <code>IntArray</code> instance does not 
     * contain this element.
     *
     * @param o an integer element compared to element in <code>IntArray</code>
     */
    public int indexOf(int o) {
        return indexOf(o, 0);
    }

    /**
     * For use after the contents of <code>IntArray</code> have been sorted 
     * with {@link #sort()}. 
     * Returns an index of element <code>o</code>, or -1 if this 
     * <code>IntArray</code> instance does not contain this element, 
     * using binary search.  
     * 
     * @param o an integer element compared to element in <code>IntArray</code>
     */
    public int indexOfWithBinarySearch(int o) {
        // A sorted state is required; any write after sort() resets blockHeads to null.
        if (blockHeads == null) {
            throw new IllegalStateException("Cannot perform binary search on a non-sorted array");
        }

        int blockIndex = Arrays.binarySearch(blockHeads, o);
        if (blockIndex < 0) {
            // A miss returns -(insertion point)-1, so this gives the last block whose head is
            // below o; e.g. heads {1, 50, 90} and o=60 give block 1. If o is below every head, the
            // result is -1.
            blockIndex = -blockIndex - 2;
            if (blockIndex < 0) {
                return -1;
            }
        }

        // The last block holds only (count-1)%blockLength+1 elements; e.g. count=20 and
        // blockLength=16 give an inclusive upper index of 3.
        int finalBlockLength = (blockIndex == blockHeads.length - 1) ? (count - 1) % blockLength : blockLength - 1;
        int position = binarySearch(blocks[blockIndex], o, finalBlockLength);
        return position < 0 ? -1 : (blockIndex * blockLength) + position;
    }

    /**
     * high is inclusive. Indices are non-negative, so the shift cannot go wrong through a negative
     * sum.
     */
    private static int binarySearch(int[] a, int key, int high) {
        int low = 0;

        while (low <= high) {
            final int mid = (low + high)>>1;
            final int midVal = a[mid];

            if (midVal < key) {
                low = mid + 1;
            } else if (midVal > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }

    /**
     * Returns <code>index of the first occurrence</code> of element
     * <code>o</code>, or -1 if this <code>IntArray</code> instance does not 
     * contain this element.<br>
     * The <code>fromIndex</code> parameter is currently ignored, the search 
     * always starts at the beginning of the array.
     *
     * @param o an integer element compared to element in <code>IntArray</code>
     * @param fromIndex not used
     */
    public int indexOf(int o, int fromIndex) {
        if (count == 0) {
            return -1;
        }
        // c counts the slots examined, so the scan stops at count and never matches stale values
        // past the end.
        int c = 0;
        for (int cb = 0; cb < blockCount; cb++) {
            int[] block = blocks[cb];
            for (int i = 0; i < blockLength; i++) {
                if (block[i] == o) {
                    return (cb * blockLength) + i ;

                } else {
                    c++;
                    if (c >= count) {
                        return -1 ;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the <code>last occurrence</code> of element
     * <code>o</code>, or -1 if this <code>IntArray</code> instance 
     * does not contain this element.
     *
     * @param o an integer element compared to element in <code>IntArray</code>
     */
    public int lastIndexOf(int o) {
        // On an empty array fromIndex is -1, and the loop returns -1 without reading anything.
        return lastIndexOf(o, count - 1);
    }

    /**
     * Returns the index of the <code>last occurrence</code> of element 
     * <code>o</code>, or -1 if this <code>IntArray</code>  does not 
     * contain this element. The search goes backward, starting 
     * at <code>fromIndex</code>.
     * 
     * @param o an integer element compared to element in <code>IntArray</code>
     * @param fromIndex fromIndex integer position in <code>IntArray</code>
     */
    public int lastIndexOf(int o, int fromIndex) {
        // fromIndex is not checked against count, so values past the logical end can be matched.
        for (int i = fromIndex;i >= 0; i--) {
            if (o == blocks[i/blockLength][i % blockLength]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param index index of the element
     * @return the element at the given index
     */
    public int get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Invalid index: " + index + ". Element count: " + count);
        }

        return blocks[index/blockLength][index % blockLength];
    }

    /**
     * Sets the element at the given position in the array to the given value.
     * The operation never changes the number of elements in the array. Values
     * less than 0 will generate an exception.
     *
     * @param index index of the element to be set
     * @param value value to be set to the given element
     */
    public void set(int index, int value) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException("Invalid index: " + index + ". Element count: " + count);
        }
        storeAt(index, value);
    }

    /**
     * Sets the element at the given position in the array to the given value.
     * The operation may change the number of elements in the array:
     * contrary to {@link #set} the array may be enlarged.
     * Values less than 0 will generate an exception.
     *
     * @param index index of the element to be set
     * @param value value to be set to the given element
     */
    public void setWithExpansion(int index, int value) {
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException("Negative index: " + index);
        } else if (index >= count) {
            setSize(index + 1);
        }
        storeAt(index, value);
    }

    private void storeAt(int index, int value) {
        // Any write can break the sorted order, so the binary-search index is dropped.
        blockHeads = null;
        int blockIndex = index / blockLength;
        int elementIndex = index % blockLength;
        blocks[blockIndex][elementIndex] = value;
    }

    /**
     * Appends an integer element to the end of the <code>IntArray</code>.
     *
     * @param value new element to be added to the <code>IntArray</code>.
     */
    public void add(int value) {
        ensureCapacity(count + 1);
        blocks[count / blockLength][count % blockLength] = value;
        count++;
        blockHeads = null;
    }

    /**
     * Clears all elements from <code>IntArray</code>.
     */
    public void clear() {
        count = 0;
        blockHeads = null;
    }

    public boolean addAll(IntArray intArray) {
        final int arrSize;
        if (intArray == null || ((arrSize = intArray.size()) == 0)) {
            return false;
        }

        // arrSize is read before the loop, so passing this array appends each original element
        // exactly once. Capacity is reserved once, and each add then finds enough room.
        ensureCapacity(count + arrSize);
        for (int i = 0; i < arrSize; i++) {
            add(intArray.blocks[i / intArray.blockLength][i % intArray.blockLength]);
        }
        return true;
    }

    public void fill(int value) {
        for (int i = 0; i < count; i++) {
            blocks[i / blockLength][i % blockLength] = value;
        }
    }

    /**
     * Sorts contents of <code>IntArray</code> ascending.
     */
    public void sort() {
        // blockHeads is built even for 0 or 1 elements, so binary search stays usable on them.
        if (count > 1) {
            sortRange(0, count - 1);
        }
        // Rounds up; e.g. count=20 and blockLength=16 give 2 heads. With count=0 the array is
        // empty, and a search then returns -1.
        blockHeads = new int[(count + blockLength - 1) / blockLength];
        for (int i = 0; i < blockHeads.length; i++) {
            blockHeads[i] = blocks[i][0];
        }
    }

    private void ensureCapacity(int capacity) {
        if (capacity <= allocated) {
            return;
        }

        final int oldBlockCount = blocks.length;

        // Rounds up to whole blocks; capacity 16385 with blocks of 16384 needs 2.
        blockCount = capacity / blockLength;
        if (capacity % blockLength > 0) {
            blockCount++;
        }

        if (blockCount > blocks.length) {
            // Grows the outer array by about half again, plus one, so that repeated growth does
            // not copy it on every new block.
            int[][] tmp = new int[blockCount * 3 / 2 + 1][];
            System.arraycopy(blocks, 0, tmp, 0, blocks.length);
            blocks = tmp;
        }

        // New slots exist only when the outer array was replaced; otherwise all blocks up to
        // blocks.length were already allocated.
        for (int i = oldBlockCount; i < blocks.length; i++) {
            blocks[i] = new int[blockLength];
        }

        // Counts only the first blockCount blocks, even though more may be allocated.
        allocated = blockCount * blockLength;
    }

    /**
     * Returns an unmodifiable List view on the collection. The wrapper
     * provides random access, contains, indexOf and size
     *
     * @return unmodifiable List view on IntArray
     */
    public List<Integer> asUnmodifiableList(){
        // A live view, not a copy: later changes to this array show through it. AbstractList
        // without set or add makes it read-only, and its contains and indexOf scan linearly.
        return new AbstractList<Integer>() {
            @Override
            public Integer get(int index) {
                return new Integer(IntArray.this.get(index));
            }

            @Override
            public int size() {
                return IntArray.this.size();
            }
        };
    }
    
    
    private void sortRange(int from, int to) {
        sortSpan(from, to - from + 1);
    }

    private void sortSpan(int start, int length) {
        int end = start + length - 1;

        int startBlock = start /blockLength;
        int endBlock = end /blockLength;

        // A span inside one block is sorted with Arrays.sort; only spans that cross a block
        // boundary use the partition below.
        if (startBlock == endBlock ) {
            // Sort only one block...
            int fromIndex = start % blockLength;
            int toIndex = end % blockLength;
            Arrays.sort(blocks[startBlock], fromIndex, toIndex + 1);
            return;
        }

        // Spans shorter than 7 are insertion sorted, because partitioning costs more than it saves
        // on them.
        if (length < 7) {
            // Insertion sort on small spans
            for (int i = start; i < length + start; i++) {
                for (int j = i; j > start && (isGreater(j-1, j)); j--)
                    swap(j, j-1);
            }
            return ;
        }

        // Pivot choice: the middle element below length 8, median of 3 up to 40, and a
        // pseudomedian of 9 above that, which keeps sorted or reversed input from going quadratic.
        int m = start + length/2;       // Small arrays, middle element
        if (length > 7) {
            int l = start;
            int n = start + length - 1;
            if (length > 40) {      // Big arrays, pseudomedian of 9
                int s = length / 8;
                l = medianIndex(l, l + s, l + 2*s);
                m = medianIndex(m - s, m, m + s);
                n = medianIndex(n - 2*s, n - s, n);
            }
            m = medianIndex(l, m, n); // Mid-size, med of 3
        }
        int v = blocks[m/blockLength][m % blockLength];

        // Establish Invariant: v* (<v)* (>v)* v*
        int a = start, b = a, c = start + length - 1, d = c;
        while (true) {
            while (b <= c && blocks[b/blockLength][b % blockLength] <= v) {
                if (blocks[b/blockLength][b % blockLength] == v) {
                    swap(a++, b);
                }
                b++;
            }
            while (c >= b && blocks[c/blockLength][c % blockLength] >= v) {
                if (blocks[c/blockLength][c % blockLength] == v) {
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
        // Moves the equal keys at both ends into the middle, swapping only the shorter of the two
        // runs on each side.
        int s1 = Math.min(a-start, b-a);
        swapRanges( start, b-s1, s1);
        s1 = Math.min(d-c, s-d-1);
        swapRanges(b, s-s1, s1);

        //if (span == 1), no more need to sort
        if ((span = b-a) > 1) {
            sortSpan(start, span);
        }

        //if (span == 1), no more need to sort
        if ((span = d-c) > 1) {
            sortSpan(s-span, span);
        }

    }

    // Returns the index of the median of the three indexed integers.
    private int medianIndex(int i1, int i2, int i3) {
        int a = blocks[i1/blockLength][i1 % blockLength];
        int b = blocks[i2/blockLength][i2 % blockLength];
        int c = blocks[i3/blockLength][i3 % blockLength];

        // Returns the index, not the value, so the caller can read the pivot across block
        // boundaries.
        return (a < b ?
                (b < c ? i2 : a < c ? i3 : i1) :
                (b > c ? i2 : a > c ? i3 : i1));
    }

    private void swapRanges(int a, int b, int n) {
        for (int i = 0; i < n; i++, a++, b++) {
            swap(a, b);
        }
    }

   private boolean isGreater(int a, int b) {
      return blocks[a/blockLength][a % blockLength] > blocks[b/blockLength][b % blockLength];
   }

    /**
     * Swaps the elements at positions a and b.
     */
    private void swap(int a, int b) {
                int[] blockA = blocks[a/blockLength];
                int ia = a % blockLength;

                int[] blockB = blocks[b/blockLength];
                int ib = b % blockLength;

                int t = blockA[ia];
                blockA[ia] = blockB[ib];
                blockB[ib] = t;
    }



}
