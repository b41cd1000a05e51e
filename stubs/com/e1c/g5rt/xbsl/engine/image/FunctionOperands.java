// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

/** Operand naming a function: a routine index, or a constant-pool index of an external method reference. */
public final class FunctionOperands {

    private FunctionOperands() {
    }

    public static int encode(int index, boolean external) {
        return index << 1 | (external ? 1 : 0);
    }
}
