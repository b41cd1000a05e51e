/*
 * Exposes compile errors and warnings as two collections. getDiagnostics joins both through
 * G5Collections.concat, and EMPTY returns empty lists for both.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.utils.common.collections.G5Collections;

import java.util.Collection;
import java.util.Collections;

public interface DiagnosticsSource {

	Collection<CompileDiagnostic> getErrors();

	Collection<CompileDiagnostic> getWarnings();

	default Collection<CompileDiagnostic> getDiagnostics() {
		return G5Collections.concat(getErrors(), getWarnings());
	}

	DiagnosticsSource EMPTY = new DiagnosticsSource() {
		@Override public Collection<CompileDiagnostic> getErrors() {
			return Collections.emptyList();
		}

		@Override public Collection<CompileDiagnostic> getWarnings() {
			return Collections.emptyList();
		}
	};
}
