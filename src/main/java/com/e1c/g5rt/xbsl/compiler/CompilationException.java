/*
 * Unchecked exception for a failed compilation. It holds either a collection of diagnostics or one
 * syntax error, and builds its message from whichever is present. Each constructor sets one source
 * and leaves the other empty or null.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.xbsl.language.parser.SyntaxError;

import java.util.Collection;
import java.util.Collections;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public final class CompilationException extends RuntimeException {
	private final Collection<CompileDiagnostic> diagnostics;
	private final SyntaxError error;

	public CompilationException(String message) {
		super(message);
		diagnostics = Collections.emptyList();
		error = null;
	}

	/**
	 * No message reaches super, so with an empty collection getMessage falls through and returns
	 * null.
	 */
	public CompilationException(Collection<CompileDiagnostic> diagnostics) {
		this.diagnostics = diagnostics;
		error = null;
	}

	public CompilationException(SyntaxError error) {
		G5Preconditions.checkArgumentNotNull(error);

		this.error = error;
		diagnostics = Collections.emptyList();
	}

	public Collection<CompileDiagnostic> getDiagnostics() {
		return diagnostics;
	}

	public @Nullable SyntaxError getParsingError() {
		return error;
	}

	@Override
	public String getMessage() {
		if (!diagnostics.isEmpty()) {
			return StreamSupport.stream(diagnostics)
					.map(x -> x.getLine() + ": " + x.getMessage())
					.collect(Collectors.joining("\n"));
		} else if (error != null) {
			return error.toString();
		} else {
			return super.getMessage();
		}
	}
}
