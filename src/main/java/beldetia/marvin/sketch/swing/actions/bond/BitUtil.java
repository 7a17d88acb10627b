package beldetia.marvin.sketch.swing.actions.bond;

/**
 * Helper methods for mask-ed bitwise operations.
 */
final class BitUtil {
    private BitUtil() {
        // it is a util class
    }
    
    /**
     * Returns whether the specified data intersects the specified bitmask.
     * 
     * @param data
     *        the data to test for the bitmask.
     * @param bitmask
     *        the mask implying bits to test in data.
     * @return
     *        {@code true} if the specified data intersects the specified
     *        bitmask, {@code false} otherwise.
     */
    public static boolean intersects(int data, int bitmask) {
        // e.g. intersects(0b0110, 0b0100) is true. A zero mask always gives false.
        return (data & bitmask) != 0;
    }
    /**
     * Clear the bits specified by {@code bitmask}.
     * <p>
     * Equivalent to {@code te & ~mask} or
     * {@code andBits(te, ~mask)}.
     * </p>
     *
     * @param te
     *        Template value to operate on.
     * @param bitmask
     *        Bitmask specifying the bits to be cleared.
     * @return
     *        Template value with the bits specified by {@code bitmask}
     *        cleared.
     */
    public static int clearBits(int te, int bitmask) {
        // e.g. clearBits(0b1111, 0b0101) gives 0b1010.
        return te & (~bitmask);
    }
    /**
     * Logical AND of te and mask.
     *
     * @param te
     *        Template value to operate on.
     * @param mask
     *        Bitmask specifying the bits to be preserved.
     * @return
     *        Template value where only the bits specified by mask are kept.
     */
    public static int andBits(int te, int mask) {
        // e.g. andBits(0b1110, 0b0110) gives 0b0110.
        return te & mask;
    }

    /**
     * Clear bits specified by {@code mask} of template value {@code te},
     * and logical OR the result with template value {@code value}.
     *
     * @param te
     *        Template value to operate on.
     * @param mask
     *        Bitmask specifying the bits to be cleared in {@code te}.
     * @param value
     *        OR template to be added to {@code te} after clearing bits
     *        specified by {@code mask}.
     * @return
     *        Template value with replaced bits.
     */
    public static int replaceBits(int te, int mask, int value) {
        // value is ORed in unmasked, so its bits outside mask are set as well. e.g.
        // replaceBits(0b1111, 0b0011, 0b0001) gives 0b1101.
        return clearBits(te, mask) | value;
    }

    /**
     * If set==true, then logical OR of te and mask; logical AND of te and
     * negation of mask otherwise.
     *
     * @param te
     *        Template value to operate on.
     * @param mask
     *        Bitmask specifying the bits to be altered.
     * @param set
     *        OR the {@code mask} if true.
     * @return
     *        Template value with the specified bits set or cleared.
     *
     * @see #clearBits(int, int)
     */
    public static int setBits(int te, int mask, boolean set) {
        // e.g. with mask 0b0011, 0b1000 becomes 0b1011 when set is true, and 0b1000 is returned
        // unchanged when set is false.
        return set ? te | mask : clearBits(te, mask);
    }
}
