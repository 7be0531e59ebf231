/*
 * Tests whether specific single-bit values are set in an int mask.
 */
package app.editor;

/**
 * Support for determining presence of individual bits.
 */
public final class BitFlags {
    public static boolean hasBit16(int mask) {
        return hasBit(mask, 16);
    }

    public static boolean hasBit2(int mask) {
        return hasBit(mask, 2);
    }

    public static boolean hasBit1(int mask) {
        return hasBit(mask, 1);
    }

    /**
     * True when any bit of bit is also set in mask; e.g. mask 18 with bit 16 gives 18 & 16 = 16,
     * so true.
     */
    private static boolean hasBit(int mask, int bit) {
        if ((mask & bit) != 0) {
            return true;
        }
        return false;
    }
}
