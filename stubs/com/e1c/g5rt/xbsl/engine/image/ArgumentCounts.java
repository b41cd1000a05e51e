// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

/** Operand giving the counts of arguments and of type arguments. */
public final class ArgumentCounts {

    private ArgumentCounts() {
    }

    public static int encode(int argumentCount, int typeArgumentCount) {
        return typeArgumentCount << 12 | argumentCount;
    }
}
