// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import java.util.Arrays;

/** An instruction with a list of operands (closure descriptors). */
public final class InstructionImage {

    private final int opcode;
    private final int[] operands;

    public InstructionImage(int opcode, int[] operands) {
        this.opcode = opcode;
        this.operands = operands;
    }

    @Override
    public String toString() {
        return opcode + " " + Arrays.toString(operands);
    }
}
