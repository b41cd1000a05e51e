// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

/** A reference to generic parameter {@code index} of a generic type or method, in member signatures. */
public final class G5GenParamRef implements IG5TypeRef {
    private final IGenericSpec owner;
    private final int index;

    public G5GenParamRef(IGenericSpec owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    public IGenericSpec getOwner() {
        return owner;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof G5GenParamRef && ((G5GenParamRef) o).owner == owner && ((G5GenParamRef) o).index == index;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(owner) * 31 + index;
    }
}
