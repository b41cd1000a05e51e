// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.utils.common.LangAlias;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/** A specialization of a generic type spec; each argument is a union. Compared by value. */
public final class G5GenType implements IG5Type, IGeneric, IG5TypeSpecRef {
    private final G5GenTypeSpec spec;
    private final List<G5TypeSet> args;

    G5GenType(G5GenTypeSpec spec, List<G5TypeSet> args) {
        Preconditions.checkArgument(args.size() == spec.genParamsCount(), "wrong argument count for %s", spec);
        this.spec = spec;
        this.args = ImmutableList.copyOf(args);
    }

    /** The specialization with every argument unknown. */
    public static G5GenType makeRaw(G5GenTypeSpec spec) {
        return new G5GenType(spec, Collections.nCopies(spec.genParamsCount(), G5TypeSet.emptyTypeSet()));
    }

    @Override
    public G5GenTypeSpec getSpec() {
        return spec;
    }

    @Override
    public List<G5TypeSet> getTypeArgs() {
        return args;
    }

    public G5TypeSet typeArg(int index) {
        return args.get(index);
    }

    @Override
    public G5GenType getGenericBase(G5GenTypeSpec base) {
        if (base == spec) {
            return this;
        }
        for (G5GenType direct : spec.genericBases(args)) {
            G5GenType found = direct.getGenericBase(base);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String getSignature(LangAlias lang) {
        return spec.signatureOf(args, lang);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof G5GenType && ((G5GenType) o).spec == spec && ((G5GenType) o).args.equals(args);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(spec) * 31 + args.hashCode();
    }

    @Override
    public String toString() {
        return getSignature(LangAlias.DEFAULT);
    }
}
