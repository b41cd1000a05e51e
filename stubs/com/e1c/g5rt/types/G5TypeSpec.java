// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.types.utils.IQNamed;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;

import java.util.Collection;

/** The declaration of a type: bilingual name, visibility, flags and base types. Compared by identity. */
public abstract class G5TypeSpec implements IQNamed {
    private final QNames qnames;
    private final VisibilityScope visibilityScope;
    private final boolean isAbstract;
    private final boolean isFinal;

    protected G5TypeSpec(QNames qnames, VisibilityScope visibilityScope, boolean isAbstract, boolean isFinal) {
        this.qnames = qnames;
        this.visibilityScope = visibilityScope;
        this.isAbstract = isAbstract;
        this.isFinal = isFinal;
    }

    @Override
    public QNames getQNames() {
        return qnames;
    }

    public VisibilityScope getVisibilityScope() {
        return visibilityScope;
    }

    /** An abstract (contract) type has no instances of its own. */
    public boolean isAbstract() {
        return isAbstract;
    }

    /** A final type has no subtypes. */
    public boolean isFinal() {
        return isFinal;
    }

    /** The direct base types. */
    public abstract Collection<? extends IG5TypeSpecRef> getBaseSpecs();

    /** True if {@code spec} is this spec or one of its bases, directly or not. */
    public boolean hasBaseWithSpec(G5TypeSpec spec) {
        if (spec == this) {
            return true;
        }
        for (IG5TypeSpecRef base : getBaseSpecs()) {
            if (base.getSpec().hasBaseWithSpec(spec)) {
                return true;
            }
        }
        return false;
    }

    /** The type's name in the language; generic specs add their parameter names. */
    public String getSignature(LangAlias lang) {
        return qnames.getName(lang);
    }

    @Override
    public String toString() {
        return getSignature(LangAlias.DEFAULT);
    }
}
