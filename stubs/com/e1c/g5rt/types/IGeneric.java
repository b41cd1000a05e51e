// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Explicit generic arguments, of a type or of a generic method call. */
public interface IGeneric {
    IGenericSpec getSpec();

    List<G5TypeSet> getTypeArgs();

    default int getTypeArgCount() {
        return getTypeArgs().size();
    }

    /** The specialization for a generic type spec; the plain argument list for anything else. */
    static IGeneric fromSpecAndArgs(IGenericSpec spec, List<G5TypeSet> args) {
        if (spec instanceof G5GenTypeSpec) {
            return ((G5GenTypeSpec) spec).specialize(args);
        }
        List<G5TypeSet> copy = ImmutableList.copyOf(args);
        return new IGeneric() {
            @Override
            public IGenericSpec getSpec() {
                return spec;
            }

            @Override
            public List<G5TypeSet> getTypeArgs() {
                return copy;
            }
        };
    }
}
