/*
 * Records one instruction's opcode and integer operands for the FunctionBuilder that created it
 * through newInstruction. toImage copies the operands into an int array, and getOperand is the
 * instruction's position in its owner's list.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.xbsl.engine.image.InstructionImage;

import java.util.ArrayList;

public final class InstructionBuilder implements Operand {

    /**
     * Shared by every instruction without operands, so no array is allocated for them.
     */
    private static final int[] NO_OPERANDS = new int[0];

    private final FunctionBuilder owner;
    private Integer opcode;
    private ArrayList<Integer> operands;

    InstructionBuilder(FunctionBuilder owner) {
        this.owner = owner;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public void addOperand(int operand) {
        if (operands == null)
            operands = new ArrayList<>();
        operands.add(operand);
    }

    public InstructionImage toImage() {
        int[] operands;
        if (this.operands == null) {
            operands = NO_OPERANDS;
        } else {
            operands = new int[this.operands.size()];
            for (int i = 0; i < this.operands.size(); i++) {
                operands[i] = this.operands.get(i);
            }
        }
        return new InstructionImage(opcode, operands);
    }

    @Override
    public int getOperand() {
        // Returns -1 if the owner's instruction list does not contain this builder.
        return owner.indexOfInstruction(this);
    }
}
