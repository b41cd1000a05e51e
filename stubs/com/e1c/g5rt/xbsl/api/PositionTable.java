// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.google.common.primitives.ImmutableIntArray;

/** Source positions of instruction addresses: parallel arrays of addresses and packed positions ({@link PositionHelper}). */
public final class PositionTable {

    private final byte[] sourceHash;
    private final ImmutableIntArray addresses;
    private final ImmutableIntArray positions;

    private PositionTable(byte[] sourceHash, ImmutableIntArray addresses, ImmutableIntArray positions) {
        if (addresses.length() != positions.length()) {
            throw new IllegalArgumentException("addresses and positions differ in length");
        }
        this.sourceHash = sourceHash;
        this.addresses = addresses;
        this.positions = positions;
    }

    /** @param sourceHash  hash of the source the positions refer to */
    public static PositionTable create(byte[] sourceHash, ImmutableIntArray addresses, ImmutableIntArray positions) {
        return new PositionTable(sourceHash, addresses, positions);
    }

    /** The packed position of the instruction at {@code address}, or -1 if it has none. */
    public int positionOf(int address) {
        int i = addresses.indexOf(address);
        return i < 0 ? -1 : positions.get(i);
    }
}
