// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/** A set of namespace terms; a namespace is contained if any of its spellings matches a member's. */
public final class NamespaceSet implements INamespaceSet {
    private final Set<NamespaceTerm> terms;

    private NamespaceSet(Set<NamespaceTerm> terms) {
        this.terms = ImmutableSet.copyOf(terms);
    }

    public static INamespaceSet of(Set<NamespaceTerm> terms) {
        return new NamespaceSet(terms);
    }

    @Override
    public boolean contains(NamespaceTerm namespace) {
        for (NamespaceTerm t : terms) {
            if (namespace.hasValue(t.en()) || namespace.hasValue(t.ru())) {
                return true;
            }
        }
        return false;
    }
}
