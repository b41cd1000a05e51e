package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;

import java.util.HashMap;
import java.util.Map;

/**
 * Scope data structure, which maps names to their field declarations,
 * with an optional parent scope.
 */
final class Scope {
	private Scope parent;
	private final Map<String, FieldDeclaration> symbols = new HashMap<String, FieldDeclaration>();
	private int changeCount = 0;

	public Scope() {
	}

	public Scope(Scope parent) {
		this.parent = parent;
	}

	/**
	 * Adds a new field declaration.
	 *
	 * @param declare to add
	 * @return true if the name (ignoring case) is not yet declared in this or a
	 * parent scope, or is declared only in the outermost scope other than this one.
	 */
	public boolean declare(FieldDeclaration declare) {
		// Lookup ignores case, though storage below is case-sensitive, so names differing only in
		// case are both kept.
		Scope declScope = findDeclaringScope(declare.getName());
		symbols.put(declare.getName(), declare);
		if (declScope != null) {
			// Shadowing a name from the outermost scope is allowed; any other redeclaration,
			// including within this scope, returns false but still replaces the stored entry.
			return declScope.parent == null && declScope != this;
		} else {
			return true;
		}
	}

	public void markChanged() {
		++changeCount;
	}

	/**
	 * Finds the field declaration for a name in this scope or its parents,
	 * or null if not declared.
	 */
	public FieldDeclaration lookup(String name) {
		// Unlike declare, lookup is exact-case.
		FieldDeclaration declare = symbols.get(name);
		if (declare != null) {
			return declare;
		} else if (parent != null) {
			return parent.lookup(name);
		} else {
			return null;
		}
	}

	@Nullable
	private Scope findDeclaringScope(String name) {
		for(Map.Entry<String, FieldDeclaration> e : symbols.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return this;
			}
		}

		if (parent != null) {
			return parent.findDeclaringScope(name);
		}

		return null;
	}

	public Scope getParent() {
		return parent;
	}

	public int countSymbols() {
		// Adds markChanged calls to the sizes along the chain, so the result changes on any
		// declaration or mark, usable as a change stamp.
		return symbols.size() + changeCount + (parent == null ? 0 : parent.countSymbols());
	}
}
