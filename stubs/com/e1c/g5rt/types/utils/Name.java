// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import java.util.Objects;

/** A name as written in source, without a namespace. */
public class Name {
    private final String name;

    public Name(String name) {
        this.name = Objects.requireNonNull(name);
    }

    public String getName() {
        return name;
    }

    /** Availability a namespace needs for this name to reach a type in it. */
    public INamespaceContext.NsAvailability getNsAvailability() {
        return INamespaceContext.NsAvailability.Unqualified;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == Name.class && name.equals(((Name) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
