// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.G5TypeSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/** Filters name-lookup candidates by namespace availability, visibility and priority. */
public final class NameLookup {
    private NameLookup() {
    }

    /** Specs reachable with at least {@code min} and visible in {@code ctx}, of the best priority among them. */
    public static List<G5TypeSpec> filter(Collection<? extends G5TypeSpec> specs, INamespaceContext.NsAvailability min,
        INamespaceContext ctx) {
        return filter(specs, spec -> ctx.getPriority(spec.getQNames().getNamespace()),
            NameLookup.<G5TypeSpec>filterByAvailability(spec -> spec.getQNames().getNamespace(), ctx, min)
                .and(ctx::isVisible));
    }

    /** Items that pass {@code test}, keeping only those of the highest priority. */
    public static <T> List<T> filter(Collection<? extends T> items, ToIntFunction<? super T> priority,
        Predicate<? super T> test) {
        List<T> result = new ArrayList<>();
        int best = Integer.MIN_VALUE;
        for (T item : items) {
            if (!test.test(item)) {
                continue;
            }
            int p = priority.applyAsInt(item);
            if (p > best) {
                result.clear();
                best = p;
            }
            if (p == best) {
                result.add(item);
            }
        }
        return result;
    }

    /** All items of equal priority. */
    public static <T> ToIntFunction<T> priorityNo() {
        return item -> 0;
    }

    public static <T> Predicate<T> filterByAvailability(Function<? super T, NamespaceTerm> namespaceOf,
        INamespaceContext ctx, INamespaceContext.NsAvailability min) {
        return item -> ctx.getAvailability(namespaceOf.apply(item)).compareTo(min) >= 0;
    }
}
