// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.utils.common.LangAlias;

import java.util.Collection;

/** A usable type, of a value or a variable. */
public interface IG5Type extends IG5TypeRef {
    G5TypeSpec getSpec();

    /** The specialization of {@code base} that this type is or derives from, arguments substituted; null if none. */
    @Nullable
    G5GenType getGenericBase(G5GenTypeSpec base);

    String getSignature(LangAlias lang);

    /** The value a variable of this type starts with; null if there is none. */
    @Nullable
    default Object getDefaultValue() {
        return null;
    }

    default G5TypeSet asTypeSet() {
        return G5TypeSet.typeSet(this);
    }

    /** True if some type of {@code target} is this type or one of its bases. */
    default boolean canBeAssignedTo(G5TypeSet target) {
        for (IG5Type to : target) {
            if (isAssignable(this, to)) {
                return true;
            }
        }
        return false;
    }

    default boolean canBeAssignedTo(IG5Type target) {
        return isAssignable(this, target);
    }

    /** True if every type of {@code values} can be assigned to the union {@code target}. */
    static boolean canHoldValue(Collection<? extends IG5Type> target, Collection<? extends IG5Type> values) {
        G5TypeSet targetSet = G5TypeSet.typeSet(target);
        for (IG5Type value : values) {
            if (!value.canBeAssignedTo(targetSet)) {
                return false;
            }
        }
        return true;
    }

    static boolean hasNoUnknownParams(IG5Type type) {
        return !(type instanceof G5GenType) || !hasUnknownParams((G5GenType) type);
    }

    /** True if some type argument is unknown (empty) or has unknown arguments itself. */
    static boolean hasUnknownParams(G5GenType type) {
        for (G5TypeSet arg : type.getTypeArgs()) {
            if (hasUnknown(arg)) {
                return true;
            }
        }
        return false;
    }

    /** True if the refs are empty, name an unresolved generic parameter, or hold a type with unknown arguments. */
    static boolean hasUnknown(Collection<? extends IG5TypeRef> refs) {
        if (refs.isEmpty()) {
            return true;
        }
        for (IG5TypeRef ref : refs) {
            if (!(ref instanceof IG5Type) || !hasNoUnknownParams((IG5Type) ref)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic arguments are compared covariantly (each source argument type assignable to the target argument,
     * the other way round for contravariant parameters); an unknown (empty) argument on either side matches.
     */
    private static boolean isAssignable(IG5Type from, IG5Type to) {
        if (from.equals(to)) {
            return true;
        }
        if (!(to instanceof G5GenType)) {
            return from.getSpec().hasBaseWithSpec(to.getSpec());
        }
        G5GenType target = (G5GenType) to;
        G5GenType base = from.getGenericBase(target.getSpec());
        if (base == null) {
            return false;
        }
        for (int i = 0; i < target.getTypeArgCount(); i++) {
            G5TypeSet fromArg = base.typeArg(i);
            G5TypeSet toArg = target.typeArg(i);
            if (fromArg.isEmpty() || toArg.isEmpty()) {
                continue;
            }
            boolean ok = target.getSpec().isContravariant(i)
                ? canHoldValue(fromArg, toArg) : canHoldValue(toArg, fromArg);
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
