/*
 * Holds a constant with the operand index fixed at construction. getValue returns a BigDecimal
 * normalized through BigDecimalUtil, while getRawValue returns exactly what was stored.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.utils.common.BigDecimalUtil;

import java.math.BigDecimal;

public final class ConstantOperand implements Operand {

    private final Object value;
    private final int operandIndex;

    public ConstantOperand(Object value, int operandIndex) {
        this.value = value;
        this.operandIndex = operandIndex;
    }

    public Object getValue() {
        return normalizeValue(value);
    }

    @Override
    public int getOperand() {
        return operandIndex;
    }

    public Object getRawValue() {
        return value;
    }

    /**
     * Only BigDecimal values are changed. Every other value, null included, passes through
     * unchanged.
     */
    static Object normalizeValue(Object value) {
        if (value instanceof BigDecimal) {
            return BigDecimalUtil.normalize((BigDecimal)value);
        }
        return value;
    }
}
