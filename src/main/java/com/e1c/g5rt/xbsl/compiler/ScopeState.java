/*
 * Per-method compile state: the current Scope chain, sets of meta properties, field references,
 * dependencies and declared variables, plus loop and switch flags and counters. pushScope and
 * popScope must be paired, since popScope simply moves to the parent scope.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;

import java.util.HashSet;
import java.util.Set;

final class ScopeState {
	final MethodDeclaration owner;
	final Set<ICompileTimeMetaProperty> metaProperties = new HashSet<>();
	final Set<NamedTypeRef> fieldSet = new HashSet<>();
	final Set<FieldDeclaration> dependencies = new HashSet<>();
	final Set<FieldDeclaration> declaredVariables = new HashSet<>();
	Scope scope;
	boolean returnsValue;
	boolean isInLoop = false;
	boolean isInSwitch = false;
	int depth = 0;
	int labelCount = 0;

	ScopeState(MethodDeclaration owner, Scope scope) {
		this.owner = owner;
		// The given scope is wrapped in a new child, so scopes pushed later never modify the
		// caller's scope object.
		this.scope = new Scope(scope);
		if (owner == null) {
			returnsValue = false;
		} else {
			// Needs both the return-value flag and a non-null return type; with no owner,
			// returnsValue is false.
			returnsValue = owner.hasReturnValue() && owner.getReturnType() != null;
		}
	}

	void pushScope() {
		scope = new Scope(scope);
	}

	void popScope() {
		scope = scope.getParent();
	}
}
