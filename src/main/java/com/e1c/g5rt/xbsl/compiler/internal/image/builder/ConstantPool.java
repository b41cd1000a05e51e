package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

/**
 * The constant pool of one routine; the routine's constants themselves are kept by its
 * {@link FunctionBuilder}.
 */
public final class ConstantPool {
}
