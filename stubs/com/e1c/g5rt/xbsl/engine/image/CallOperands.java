// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

/** Operand of a call: argument count, whether the result is used, and the call kind (0..7). */
public final class CallOperands {

    private CallOperands() {
    }

    public static int encode(int argumentCount, boolean resultUsed, short kind) {
        return argumentCount << 4 | (resultUsed ? 8 : 0) | (kind & 7);
    }
}
