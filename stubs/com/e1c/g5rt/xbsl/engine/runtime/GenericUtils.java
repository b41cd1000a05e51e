// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.G5GenParamRef;
import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.xbsl.api.IMeta;

import java.util.Collection;

/** Turns the types of member signatures, which may name generic parameters, into usable types. */
public final class GenericUtils {

    private GenericUtils() {
    }

    /**
     * The types with each generic parameter replaced: a parameter of the receiver's type (or of one of its bases) by
     * the receiver's argument, a parameter of {@code generic}'s spec (e.g. of a generic method) by the explicit
     * argument. If some parameter stays unresolved or its argument is unknown, the result is empty (unknown).
     */
    public static Collection<? extends IG5Type> resolve(IG5Type receiver, IGeneric generic, IMeta meta,
            Collection<? extends IG5TypeRef> refs) {
        G5TypeSet.G5TypeSetBuilder result = G5TypeSet.builder();
        for (IG5TypeRef ref : refs) {
            if (ref instanceof IG5Type) {
                result.add((IG5Type) ref);
                continue;
            }
            Collection<? extends IG5Type> arg = ref instanceof G5GenParamRef ? argumentOf(receiver, generic, (G5GenParamRef) ref) : null;
            if (arg == null || arg.isEmpty()) {
                return G5TypeSet.emptyTypeSet();
            }
            result.addAll(arg);
        }
        return result.build();
    }

    /** As {@link #resolve} with no receiver: only explicit arguments replace parameters. */
    public static Collection<? extends IG5Type> typesGC(IGeneric generic, Collection<? extends IG5TypeRef> refs) {
        return resolve(null, generic, null, refs);
    }

    /** The types as declared: the concrete ones, without references to generic parameters. */
    public static Collection<IG5Type> typesUser(Collection<? extends IG5TypeRef> refs) {
        G5TypeSet.G5TypeSetBuilder result = G5TypeSet.builder();
        for (IG5TypeRef ref : refs) {
            if (ref instanceof IG5Type) {
                result.add((IG5Type) ref);
            }
        }
        return result.build();
    }

    private static Collection<? extends IG5Type> argumentOf(IG5Type receiver, IGeneric generic, G5GenParamRef ref) {
        if (generic != null && generic.getSpec() == ref.getOwner()) {
            return ref.getIndex() < generic.getTypeArgCount() ? generic.getTypeArgs().get(ref.getIndex()) : null;
        }
        if (receiver != null && ref.getOwner() instanceof G5GenTypeSpec) {
            G5GenType base = receiver.getGenericBase((G5GenTypeSpec) ref.getOwner());
            return base == null ? null : base.typeArg(ref.getIndex());
        }
        return null;
    }
}
