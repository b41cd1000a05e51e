package com.e1c.g5rt.xbsl.language.model;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.base.BooleanG5Type;
import com.e1c.g5rt.types.base.DateG5Type;
import com.e1c.g5rt.types.base.DateTimeG5Type;
import com.e1c.g5rt.types.base.DurationG5Type;
import com.e1c.g5rt.types.base.InstantG5Type;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.base.TimeG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.base.VoidG5Type;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The static type of an expression or declaration: an immutable set of types (a union) plus flags.
 * {@link #NONE} is the unknown or erroneous type, {@link #ANY} the dynamic type; both have an empty set.
 * Whether a union was inferred by the compiler (rather than declared) is kept as provenance and is not
 * part of equality.
 */
public final class TypeDescriptor {
    /**
     * NONE and ANY both have an empty set and differ only by their flags.
     */
    public static final TypeDescriptor NONE = new TypeDescriptor(G5TypeSet.emptyTypeSet(), false, false, false);
    public static final TypeDescriptor ANY = new TypeDescriptor(G5TypeSet.emptyTypeSet(), true, true, false);
    /**
     * EMPTY is known with an empty set, so it equals neither NONE nor ANY.
     */
    public static final TypeDescriptor EMPTY = ofTypes(G5TypeSet.emptyTypeSet());
    public static final TypeDescriptor VOID = ofTypes(VoidG5Type.typeSet());
    public static final TypeDescriptor NULL = of(UndefinedG5Type.INSTANCE);
    public static final TypeDescriptor STRING = of(StringG5Type.INSTANCE);
    public static final TypeDescriptor BOOLEAN = of(BooleanG5Type.INSTANCE);
    public static final TypeDescriptor NUMBER = of(NumberG5Type.INSTANCE);
    public static final TypeDescriptor DURATION = of(DurationG5Type.INSTANCE);
    public static final TypeDescriptor DATE = of(DateG5Type.INSTANCE);
    public static final TypeDescriptor TIME = of(TimeG5Type.INSTANCE);
    public static final TypeDescriptor DATE_TIME = of(DateTimeG5Type.INSTANCE);
    public static final TypeDescriptor MOMENT = of(InstantG5Type.INSTANCE);

    private final G5TypeSet types;
    private final boolean known;
    private final boolean any;
    private final boolean inferred;

    private TypeDescriptor(G5TypeSet types, boolean known, boolean any, boolean inferred) {
        this.types = types;
        this.known = known;
        this.any = any;
        this.inferred = inferred;
    }

    public static TypeDescriptor of(IG5Type type) {
        return ofTypes(G5TypeSet.typeSet(type));
    }

    public static TypeDescriptor ofTypes(Collection<? extends IG5Type> types) {
        return new TypeDescriptor(G5TypeSet.typeSet(types), true, false, false);
    }

    /** Types that are only candidates (e.g. of several overloads), not a definite type: counts as unknown. */
    public static TypeDescriptor ofCandidates(G5TypeSet types) {
        return new TypeDescriptor(types, false, false, false);
    }

    public boolean isUnknown() {
        return !known;
    }

    public boolean isKnown() {
        return known;
    }

    public boolean isInferred() {
        return inferred;
    }

    public G5TypeSet getTypeSet() {
        return types;
    }

    public int typeCount() {
        return types.size();
    }

    /**
     * Candidates of one type are not single, because they are not known. isUnion does not check
     * known, so two candidates count as a union.
     */
    public boolean isSingle() {
        return known && types.size() == 1;
    }

    public boolean isUnion() {
        return types.size() > 1;
    }

    /** The only type; fails if there is not exactly one. */
    public IG5Type getSingleType() {
        // Iterables.getOnlyElement throws for an empty set, so NONE, ANY and EMPTY throw too.
        return Iterables.getOnlyElement(types);
    }

    public boolean contains(IG5Type type) {
        return types.contains(type);
    }

    public boolean isNullable() {
        return types.contains(UndefinedG5Type.INSTANCE);
    }

    public TypeDescriptor withoutNull() {
        if (!isNullable()) {
            return this;
        }
        List<IG5Type> rest = types.stream().filter(t -> !t.equals(UndefinedG5Type.INSTANCE))
                .collect(Collectors.toList());
        // Keeps the flags. NULL without null is a known empty set and equals EMPTY.
        return new TypeDescriptor(G5TypeSet.typeSet(rest), known, any, inferred);
    }

    /** The union of both; an unknown side gives {@link #NONE}, otherwise {@link #ANY} absorbs everything. */
    public TypeDescriptor union(TypeDescriptor other) {
        // The unknown check comes first, so NONE united with ANY is NONE.
        if (!known || !other.known) {
            return NONE;
        }
        if (any) {
            return this;
        }
        if (other.any) {
            return other;
        }
        // When one side contains the other, that side is returned with its own inferred flag. Only
        // a new set is marked inferred: {String} with {Number} gives an inferred {String, Number},
        // while {String, Number} with {String} gives the left side unchanged.
        if (types.containsAll(other.types)) {
            return this;
        }
        if (other.types.containsAll(types)) {
            return other;
        }
        List<IG5Type> all = new ArrayList<>(types);
        all.addAll(other.types);
        return new TypeDescriptor(G5TypeSet.typeSet(all), true, false, true);
    }

    /** Drops every type of the union that can be assigned to another one, keeping the widest types. */
    public TypeDescriptor normalized() {
        List<IG5Type> kept = new ArrayList<>(types.size());
        for (IG5Type t : types) {
            // A type is kept only if it is assignable to no kept type, and it then evicts the kept
            // types assignable to it. With A assignable to B, both {A, B} and {B, A} give {B}.
            if (kept.stream().noneMatch(k -> t.canBeAssignedTo(k.asTypeSet()))) {
                kept.removeIf(k -> k.canBeAssignedTo(t.asTypeSet()));
                kept.add(t);
            }
        }
        // Nothing was dropped, so the same instance is returned.
        if (kept.size() == types.size()) {
            return this;
        }
        return new TypeDescriptor(G5TypeSet.typeSet(kept), known, any, inferred);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TypeDescriptor)) {
            return false;
        }
        TypeDescriptor other = (TypeDescriptor) o;
        // inferred is left out here and in hashCode alike, so equal descriptors always hash alike.
        return known == other.known && any == other.any && types.equals(other.types);
    }

    @Override
    public int hashCode() {
        return Objects.hash(types, known, any);
    }
}
