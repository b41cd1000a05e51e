// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.google.common.collect.ImmutableSet;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Collectors;

/** An immutable, insertion-ordered union of types; empty means "unknown". Compared as a set. */
public final class G5TypeSet extends AbstractSet<IG5Type> {
    private static final G5TypeSet EMPTY = new G5TypeSet(ImmutableSet.of());

    private final ImmutableSet<IG5Type> types;

    private G5TypeSet(ImmutableSet<IG5Type> types) {
        this.types = types;
    }

    public static G5TypeSet typeSet(Collection<? extends IG5Type> types) {
        if (types instanceof G5TypeSet) {
            return (G5TypeSet) types;
        }
        return types.isEmpty() ? EMPTY : new G5TypeSet(ImmutableSet.copyOf(types));
    }

    public static G5TypeSet typeSet(IG5Type... types) {
        return types.length == 0 ? EMPTY : new G5TypeSet(ImmutableSet.copyOf(types));
    }

    public static G5TypeSet emptyTypeSet() {
        return EMPTY;
    }

    public static G5TypeSetBuilder builder() {
        return new G5TypeSetBuilder();
    }

    @Override
    public Iterator<IG5Type> iterator() {
        return types.iterator();
    }

    @Override
    public int size() {
        return types.size();
    }

    @Override
    public boolean contains(Object o) {
        return types.contains(o);
    }

    @Override
    public String toString() {
        return types.stream().map(Object::toString).collect(Collectors.joining("|"));
    }

    public static final class G5TypeSetBuilder {
        private final ImmutableSet.Builder<IG5Type> types = ImmutableSet.builder();

        private G5TypeSetBuilder() {
        }

        public G5TypeSetBuilder add(IG5Type type) {
            types.add(type);
            return this;
        }

        public G5TypeSetBuilder addAll(Collection<? extends IG5Type> more) {
            types.addAll(more);
            return this;
        }

        public G5TypeSet build() {
            return typeSet(types.build());
        }
    }
}
