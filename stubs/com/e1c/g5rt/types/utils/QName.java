// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.base.StdBaseNs;

import java.util.List;

/** A name written with its namespace, {@code ns::name}. */
public final class QName extends Name {
    private final Namespace namespace;

    private QName(Namespace namespace, String name) {
        super(name);
        this.namespace = namespace;
    }

    public static QName create(Namespace namespace, String name) {
        return new QName(namespace, name);
    }

    public static QName create(List<String> namespaceParts, String name) {
        return new QName(Namespace.create(namespaceParts), name);
    }

    public static QName inStd(String name) {
        return new QName(StdBaseNs.STD, name);
    }

    public Namespace getNamespace() {
        return namespace;
    }

    /** {@code ns::name}, or the bare name for an empty namespace. */
    public String getFullName() {
        return namespace.isEmpty() ? getName() : namespace.asString() + "::" + getName();
    }

    @Override
    public INamespaceContext.NsAvailability getNsAvailability() {
        return INamespaceContext.NsAvailability.Qualified;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QName && getName().equals(((QName) o).getName())
            && namespace.equals(((QName) o).namespace);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + getName().hashCode();
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
