/*
 * Enumerates every tuple of counters in mixed-radix order, like an odometer whose position i runs
 * from 0 to radices[i]-1 with the last position changing fastest; for radices {2,3} the tuples are
 * 00, 01, 02, 10, 11, 12. nextElement copies the counters into one reused array and then advances,
 * and a null, empty or zero radix leaves the enumeration exhausted from the start.
 */
package beldetia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class BackTrack implements Cloneable, Enumeration {
	private int[]    radices;
	private int[]    counters;
	private int[]    current;
	private boolean  exhausted  = false;

	public BackTrack(int[][] ranges) {
		radices = new int[ranges.length];
		for (int i=0; i<ranges.length; i++) {
			radices[i] = ranges[i].length;
		}
		reset();
	}

	public BackTrack(int[] radices) {
		this.radices = radices;
		reset();
	}

	private void reset() {
		if (radices == null || radices.length == 0) {
			exhausted = true;
			return;
		}
		exhausted = false;
		for (int i=0; i<radices.length; i++) {
			if (radices[i] == 0) {
				exhausted = true;
				return;
			}
		}
		counters = new int[radices.length];
		current = new int[radices.length];
	}

	private boolean advance() {
		if (exhausted) {
			return false;
		}
		int pos = radices.length - 1;
		counters[pos]++;
		while (pos >= 0) {
			if (counters[pos] >= radices[pos]) {
				counters[pos] = 0;
				if (--pos >= 0) {
					counters[pos]++;
				}
			} else {
				break;
			}
		}
		if (pos < 0) {
			exhausted = true;
		}
		return !exhausted;
	}

	@Override
	public boolean hasMoreElements() {
		return !exhausted;
	}

	/**
	 * Returns an integer array, don't count on it as reference to a new object.
	 */
	@Override
	public Object nextElement() {
		if (exhausted) {
			throw new NoSuchElementException();
		}
		System.arraycopy(counters,0,current,0,counters.length);
		advance();
		return current;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		BackTrack t = (BackTrack) super.clone();
		// The reset gives the clone new counter arrays starting from zero, while the radices array
		// stays shared with this instance.
		t.reset(); 
		return t;
	}
	
}
