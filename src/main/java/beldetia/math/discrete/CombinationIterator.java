package beldetia.math.discrete;

import java.util.NoSuchElementException;

/**
 * Iterator over all <var>k</var>-combinations of a set containing <var>total</var> number of elements.
 *
 */
public class CombinationIterator {
    /**
     * The total number of elements in the set.
     */
    private int total;
    
    /**
     * The current index array in the final sequence.
     */
    private int[]indices;

    
    
    /**
     * Constructs an iterator for the given numbers of <var>k</var> and
     * <var>total</var>.
     * <br>
     * Postconditions:
     * <ul>
     * <li> {@link #next() next()} returns
     * {0, 1, ..., <var>k</var>-1};
     * <li> {@link #hasNext() hasNext()} returns
     * <code>true</code>, except for <var>k</var>=0.
     * </ul>
     * <br>
     *
     * @param k the size of the combinations.
     *           
     * @param total  the domain of the combinations will be
     *                      {0, 1, 2,..., <var>total</var>-1}.
     *                      
     * @exception IllegalArgumentException      if
     *                              <var>k</var>&lt;0 or <var>total</var>&lt;<var>k</var>. 
     */
    public CombinationIterator(int total, int k) {
        // total is stored before the checks, but a failing check throws, so no instance with
        // invalid arguments ever exists.
        this.total = total;
        // This test runs before the sign test on k, so with total=-5 and k=-3 the "smaller than"
        // message is the one thrown.
        if (total < k) {
            throw new IllegalArgumentException("Cannot create combination iterator, the total number of objects ("+total+") is smaller than the objects to choose ("+k+")");
        }
        // The first combination is the smallest in lexicographic order, e.g. k=3 gives {0, 1, 2}.
        if (k > 0) {
            indices = new int[k];
            for (int i = 0;  i < k;  i++) {
                indices[i] = i;
            }
        } else if (k!=0) {
            throw new IllegalArgumentException("Cannot create combination iterator for negative number of objects (k="+k+")");
        } else {
        	// With k=0 the iteration is empty from the start: hasNext() is false at once, and no
        	// empty combination is ever returned.
        	indices = null;
        }
    }

    /**
     * Returns true if the iteration has more combinations.
     * (In other words, returns <code>true</code> if <code>next</code> would
     * return a combination rather than throwing an exception.)
     */
    public boolean hasNext() {
        return indices != null;
    }

    /**
     * Returns the next combination in the iteration.  Every combination is a
     * new <code>int</code> array, and the caller can freely modify the
     * contents.
     *
     * @exception    NoSuchElementException     if the iteration has no more combinations
     */
    public int[] next() {
    	if (indices != null) {
    		// clone the array to avoid side effects
    		int result[] = new int[indices.length];
    		System.arraycopy(indices, 0, result, 0, indices.length);
    		
    		// The successor is computed only after the copy is taken, so the returned array is
    		// never changed later; null marks the end for hasNext().
    		if (!next(indices, total)) {
    			indices = null;
    		}
    		return result;
    			       					
    	} else {
    		throw new NoSuchElementException("No more combinations.");
    	}
    	
    }
    
    /**
     * Generates the next index array in the <var>k</var>-combinations
     * sequence.
     *
     * @return true if did not reach the end of the sequence and the
     * next index array is generated, false if the iteration is over
     */
    private static boolean next(int[] indices, int total) {
    	// Advances to the lexicographic successor in place. Position i can hold at most
    	// total-(k-i); with total=5 and k=3 these maxima are 2, 3 and 4.
    	int k = indices.length;
        int i = k-1;
        while (i >= 0) {
            // Finds the rightmost position still below its maximum; e.g. total=5, k=3, {0, 3, 4}
            // picks i=0 and gives {1, 2, 3}.
            if (indices[i] < total-(k-i)) {
                indices[i]++;
               
                int j = i+1;
                while (j < k) {
                    // Every position after i restarts at the smallest values that keep the array
                    // strictly increasing.
                    indices[j] = indices[i]+j-i;
                    j++;
                }
                return true;
            }
            i--;
        }
        // Every position is at its maximum, i.e. {total-k, ..., total-1} was the last combination.
        return false;
    }
    
    

}
