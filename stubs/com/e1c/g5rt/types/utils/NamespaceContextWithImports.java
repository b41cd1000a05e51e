// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.G5TypeSpec;

/** A base context in which the imported namespaces that the base uses become reachable by simple names. */
public final class NamespaceContextWithImports implements INamespaceContext {
    private final INamespaceContext base;
    private final INamespaceSet imports;

    private NamespaceContextWithImports(INamespaceContext base, INamespaceSet imports) {
        this.base = base;
        this.imports = imports;
    }

    public static INamespaceContext of(INamespaceContext base, INamespaceSet imports) {
        return new NamespaceContextWithImports(base, imports);
    }

    @Override
    public NsAvailability getAvailability(NamespaceTerm namespace) {
        NsAvailability inBase = base.getAvailability(namespace);
        return inBase != NsAvailability.None && imports.contains(namespace) ? NsAvailability.Unqualified : inBase;
    }

    @Override
    public int getPriority(NamespaceTerm namespace) {
        return base.getPriority(namespace);
    }

    @Override
    public boolean isNamespaceUsing(Namespace namespace) {
        return base.isNamespaceUsing(namespace);
    }

    @Override
    public boolean isVisible(G5TypeSpec spec) {
        return base.isVisible(spec);
    }
}
