/*
 * Turns error and warning reports about expression nodes into CompileDiagnostic objects and passes
 * them to the subclass through addDiagnostic. The shorter overloads fill in DiagnosticCode.OTHER
 * and a null error node. Errors are always added. Warnings are first checked against the settings:
 * disabled codes are dropped, and the error mode keeps them, raises them to errors, or discards
 * them.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.google.common.base.Preconditions;

import org.eclipse.xtext.nodemodel.INode;

import com.e1c.g5rt.xbsl.language.model.ExpressionNode;

public abstract class DiagnosticReporter implements DiagnosticsSource {
	private final CompileOptions settings;

	public DiagnosticReporter(CompileOptions settings) {
		this.settings = settings;
	}

	public CompileOptions getSettings() {
		return settings;
	}

	public final void addError(String message, ExpressionNode node) {
		addError(message, node, DiagnosticCode.OTHER);
	}

	public final void addError(String message, ExpressionNode node, DiagnosticCode code) {
		addError(message, node, null, code);
	}

	public final void addError(String message, ExpressionNode node, INode errorNode, DiagnosticCode code) {
		addDiagnostic(createDiagnostic(message, node, errorNode, code, CompileDiagnostic.Severity.ERROR));
	}

	public final void addWarning(String message, ExpressionNode node) {
		addWarning(message, node, DiagnosticCode.OTHER);
	}

	public final void addWarning(String message, ExpressionNode node, DiagnosticCode code) {
		addWarning(message, node, null, code);
	}

	public final void addWarning(String message, ExpressionNode node, INode errorNode, DiagnosticCode code) {
		// Only warning codes or OTHER are accepted; any other code throws IllegalStateException
		// before any settings are read.
		Preconditions.checkState(code.isWarning() || code == DiagnosticCode.OTHER);

		// Checked before the error mode, so a disabled rule is dropped even when warnings are
		// raised to errors.
		if (settings.disabledRules.contains(code)) {
			return; // Ignore this compilation rule
		}

		switch (settings.errorMode) {
			case DEFAULT:
				addDiagnostic(createDiagnostic(message, node, errorNode, code, CompileDiagnostic.Severity.WARNING));
				break;

			case AS_ERRORS:
				addDiagnostic(createDiagnostic(message, node, errorNode, code, CompileDiagnostic.Severity.ERROR));
				break;

			case DISABLED: // Ignore
				break;

			// An errorMode value not covered by the cases above throws instead of being silently
			// ignored.
			default:
				throw new IllegalStateException();
		}
	}

	protected abstract void addDiagnostic(CompileDiagnostic diagnostic);

	protected abstract int getMessageLimit();

	private CompileDiagnostic createDiagnostic(String message, ExpressionNode node, INode errorNode, DiagnosticCode code, CompileDiagnostic.Severity severity) {
		return CompileDiagnostic.createAtNode(message, node, errorNode, code, severity);
	}
}
