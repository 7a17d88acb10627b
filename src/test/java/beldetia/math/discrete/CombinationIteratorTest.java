/*
 * Checks the counts and bounds of the combination iterator: choosing 2 of 4 gives C(4,2) = 6
 * arrays with {2, 3} last, choosing 0 gives none, and choosing more than the total is refused.
 */
package beldetia.math.discrete;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class CombinationIteratorTest {

    @Test
    public void everyPairOfFourIsGivenOnceInOrder() {
        CombinationIterator it = new CombinationIterator(4, 2);
        int n = 0;
        int[] last = null;
        while (it.hasNext()) {
            last = it.next();
            n++;
        }
        assertEquals(6, n);
        assertArrayEquals(new int[] {2, 3}, last);
    }

    @Test
    public void noCombinationOfZeroAndTooManyIsRefused() {
        assertFalse(new CombinationIterator(3, 0).hasNext());
        // Returning from the catch passes; reaching the throw means the constructor accepted k >
        // total.
        try {
            new CombinationIterator(2, 3);
        } catch (IllegalArgumentException expected) {
            return;
        }
        throw new AssertionError("k > total accepted");
    }
}
