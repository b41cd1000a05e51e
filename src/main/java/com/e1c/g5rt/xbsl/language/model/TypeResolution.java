package com.e1c.g5rt.xbsl.language.model;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;

/** How a type name written in the source was resolved: not at all, with an error, or to a type. */
public final class TypeResolution {
    /**
     * UNRESOLVED and ERROR both have an empty set and no equals of their own, so they are told
     * apart only with ==. ofTypes of an empty set is neither of them.
     */
    public static final TypeResolution UNRESOLVED = new TypeResolution(G5TypeSet.emptyTypeSet());
    public static final TypeResolution ERROR = new TypeResolution(G5TypeSet.emptyTypeSet());

    private final G5TypeSet type;

    private TypeResolution(G5TypeSet type) {
        this.type = type;
    }

    public static TypeResolution ofType(IG5Type type) {
        return ofTypes(type.asTypeSet());
    }

    public static TypeResolution ofTypes(G5TypeSet types) {
        return new TypeResolution(types);
    }

    /** The resolved type as a set; empty when unresolved. */
    public G5TypeSet getType() {
        return type;
    }
}
