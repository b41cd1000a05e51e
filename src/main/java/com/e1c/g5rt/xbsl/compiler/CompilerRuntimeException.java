/*
 * Unchecked exception that carries only a message.
 */
package com.e1c.g5rt.xbsl.compiler;

public class CompilerRuntimeException extends RuntimeException {

	public CompilerRuntimeException(String message) {
		super(message);
	}
}
