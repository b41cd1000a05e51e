// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

/** An instruction word: the operand in the upper 24 bits (signed), the opcode in the lower 8. */
public final class InstructionCodes {

    private InstructionCodes() {
    }

    public static int encode(short opcode, int operand) {
        return operand << 8 | (opcode & 0xFF);
    }

    public static int opcodeOf(int code) {
        return code & 0xFF;
    }

    public static int operandOf(int code) {
        return code >> 8;
    }
}
