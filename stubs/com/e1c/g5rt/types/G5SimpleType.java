// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

/** A non-generic type: its own spec. */
public abstract class G5SimpleType extends G5TypeSpec implements IG5Type, IG5TypeSpecRef {
    private final List<IG5TypeSpecRef> baseSpecs;

    protected G5SimpleType(QNames qnames, VisibilityScope visibilityScope, boolean isAbstract, boolean isFinal,
        List<? extends IG5TypeSpecRef> baseSpecs) {
        super(qnames, visibilityScope, isAbstract, isFinal);
        this.baseSpecs = ImmutableList.copyOf(baseSpecs);
    }

    @Override
    public G5TypeSpec getSpec() {
        return this;
    }

    @Override
    public Collection<? extends IG5TypeSpecRef> getBaseSpecs() {
        return baseSpecs;
    }

    @Override
    public G5GenType getGenericBase(G5GenTypeSpec base) {
        for (IG5TypeSpecRef ref : getBaseSpecs()) {
            if (ref instanceof IG5Type) {
                G5GenType found = ((IG5Type) ref).getGenericBase(base);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
