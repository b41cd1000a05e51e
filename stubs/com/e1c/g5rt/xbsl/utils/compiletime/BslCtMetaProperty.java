// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.utils.compiletime;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;

import java.util.Collection;

/** A property described at compile time. */
public class BslCtMetaProperty implements ICompileTimeMetaProperty {

    private final G5TypeSpec owner;
    private final QNames names;
    private final Collection<? extends IG5Type> types;
    private final VisibilityScope visibility;
    private final boolean readOnly;
    private final boolean override;

    public BslCtMetaProperty(G5TypeSpec owner, QNames names, Collection<? extends IG5Type> types, VisibilityScope visibility,
            boolean readOnly) {
        this(owner, names, types, visibility, readOnly, false);
    }

    /** @param override  the property overrides one of a base type */
    public BslCtMetaProperty(G5TypeSpec owner, QNames names, Collection<? extends IG5Type> types, VisibilityScope visibility,
            boolean readOnly, boolean override) {
        this.owner = owner;
        this.names = names;
        this.types = types;
        this.visibility = visibility;
        this.readOnly = readOnly;
        this.override = override;
    }

    @Override
    public G5TypeSpec owner() {
        return owner;
    }

    @Override
    public QNames getQNames() {
        return names;
    }

    @Override
    public VisibilityScope getVisibilityScope() {
        return visibility;
    }

    @Override
    public boolean isWriteable() {
        return !readOnly;
    }

    @Override
    public Collection<? extends IG5Type> getTypes() {
        return types;
    }

    @Override
    public String toString() {
        return names.getFullNameInDefault();
    }
}
