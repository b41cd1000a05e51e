package com.e1c.g5rt.xbsl.compiler;

import java.util.Collections;
import java.util.Set;

/**
 * Options for compilation.
 */
public final class CompileOptions {

	/** Default compilation options. */
	public static final CompileOptions DEFAULT_OPTIONS =
			new CompileOptions(ErrorMode.DEFAULT, Collections.<DiagnosticCode>emptySet());

	/**
	 * Fields are package-private and unchecked; callers pass non-null values, as DEFAULT_OPTIONS
	 * does with an empty set.
	 */
	final ErrorMode errorMode;
	final Set<DiagnosticCode> disabledRules;

	public CompileOptions(ErrorMode errorMode, Set<DiagnosticCode> disabledRules) {
		this.errorMode = errorMode;
		this.disabledRules = disabledRules;
	}

	/** Error reporting mode. */
	public enum ErrorMode {

		/** Report all findings as errors. */
		AS_ERRORS,

		/** Default reporting of findings. */
		DEFAULT,

		/** Disable reporting of findings. */
		DISABLED
	}

}
