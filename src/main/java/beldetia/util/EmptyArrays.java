package beldetia.util;

/**
 * Shared empty arrays, so that empty containers need not allocate their own.
 */
public final class EmptyArrays {

    /** An empty two-dimensional integer array. */
    public static final int[][] INT2D = new int[0][];

    private EmptyArrays() {
    }
}
