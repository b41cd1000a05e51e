// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** Packs a (line, column) pair into one int whose order is the order of the pairs. */
public final class PositionHelper {

    private static final int COLUMN_BITS = 12;
    private static final int COLUMN_MASK = (1 << COLUMN_BITS) - 1;

    private PositionHelper() {
    }

    /** Columns past 4095 are stored as 4095. */
    public static int createPosition(int line, int column) {
        return line << COLUMN_BITS | Math.min(column, COLUMN_MASK);
    }

    public static int lineOf(int position) {
        return position >>> COLUMN_BITS;
    }

    public static int requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative value: " + value);
        }
        return value;
    }
}
