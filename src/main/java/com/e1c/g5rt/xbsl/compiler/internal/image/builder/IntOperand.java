/*
 * Mutable 32-bit operand that stays zero until set and is read whenever getOperand is called.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

/**
 * Прямой операнд с 32-битным целым значением.
 */
public final class IntOperand implements Operand {

    private int operand;

    public void setOperand(int operand) {
        this.operand = operand;
    }

    @Override
    public int getOperand() {
        return operand;
    }
}
