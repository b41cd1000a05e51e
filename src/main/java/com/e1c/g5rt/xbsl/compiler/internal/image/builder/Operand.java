package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

/**
 * Implemented by builders and constants that reduce to one integer operand.
 */
public interface Operand {
	int getOperand();
}
