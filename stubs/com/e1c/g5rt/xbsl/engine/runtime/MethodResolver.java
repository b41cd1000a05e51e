// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.types.IGenericSpec;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.engine.util.PropertyFilter;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chooses the method for a call among candidates: those whose parameters take the arguments (by position, or by name for
 * a named one) and accept their types, then the most specific of them (parameter types held by the others' types; on a
 * tie, fewer parameters).
 */
public final class MethodResolver {

    private MethodResolver() {
    }

    /**
     * The arguments of a call: one type set per argument, an empty set for an unknown type, and the parameter name of
     * each named argument (null for a positional one, which comes before the named ones).
     */
    public static final class CallFilter {

        public static final CallFilter NO_ARGS = new CallFilter(Collections.emptyList(), Collections.emptyList());

        private final List<G5TypeSet> argumentTypes;
        private final List<String> argumentNames;

        private CallFilter(List<G5TypeSet> argumentTypes, List<String> argumentNames) {
            this.argumentTypes = argumentTypes;
            this.argumentNames = argumentNames;
        }

        public static CallFilter byParamTypes(List<G5TypeSet> argumentTypes) {
            return new CallFilter(ImmutableList.copyOf(argumentTypes), Collections.nCopies(argumentTypes.size(), null));
        }

        /** @param argumentNames  the name of each argument, null for a positional one */
        public static CallFilter byNamedParams(List<G5TypeSet> argumentTypes, List<String> argumentNames) {
            return new CallFilter(ImmutableList.copyOf(argumentTypes), new ArrayList<>(argumentNames));
        }
    }

    /** The methods that have another one in {@code methods} that some call could not tell from them, in iteration order. */
    public static <T extends IParameterCollection> Set<T> filterAmbiguous(IG5Type receiver, IGeneric generic,
            Collection<? extends T> methods) {
        Set<T> result = new LinkedHashSet<>();
        for (T a : methods) {
            for (T b : methods) {
                if (a != b && indistinguishable(receiver, generic, a, b)) {
                    result.add(a);
                    break;
                }
            }
        }
        return result;
    }

    /** @param typeArgs  explicit type arguments of the call, for generic candidates */
    public static MethodLookupResult<ICompileTimeMetaMethod> findMethod(IG5Type receiver, IGeneric generic,
            Collection<? extends ICompileTimeMetaMethod> candidates, List<G5TypeSet> typeArgs, CallFilter filter) {
        return choose(receiver, generic, candidates, typeArgs, filter);
    }

    /** As {@link #findMethod}, among the candidates visible from {@code contextOwner} in namespace context {@code ctx}. */
    public static MethodLookupResult<ICompileTimeMetaMethod> findMethodOf(IG5Type receiver, ICompileTimeMetaObject obj,
            Collection<? extends ICompileTimeMetaMethod> candidates, Name name, List<G5TypeSet> typeArgs, CallFilter filter,
            IG5Type contextOwner, INamespaceContext ctx) {
        return choose(receiver, null, visible(candidates, name, contextOwner, ctx), typeArgs, filter);
    }

    public static MethodLookupResult<IParameterCollection> findConstructor(IG5Type type, ICompileTimeMetaObject obj,
            CallFilter filter) {
        return choose(type, null, obj.getMetaConstructors(), Collections.emptyList(), filter);
    }

    static List<ICompileTimeMetaMethod> visible(Collection<? extends ICompileTimeMetaMethod> candidates, Name name,
            IG5Type contextOwner, INamespaceContext ctx) {
        List<ICompileTimeMetaMethod> result = new ArrayList<>(candidates.size());
        for (ICompileTimeMetaMethod method : candidates) {
            if (PropertyFilter.isAccessible(method, method.getQNames(), method.getVisibilityScope(), contextOwner,
                    name.getNsAvailability(), ctx)) {
                result.add(method);
            }
        }
        return result;
    }

    /** Explicit type arguments of a call as the generic arguments of a generic candidate, else {@code generic}. */
    static IGeneric genericFor(IParameterCollection candidate, IGeneric generic, List<G5TypeSet> typeArgs) {
        if (!typeArgs.isEmpty() && candidate instanceof ICompileTimeMetaMethod && ((ICompileTimeMetaMethod) candidate).isGeneric()) {
            return IGeneric.fromSpecAndArgs((IGenericSpec) candidate, typeArgs);
        }
        return generic;
    }

    /** Number of leading parameters without a default value. */
    static int requiredCount(IParameterCollection params) {
        for (int i = params.getParametersCount(); i > 0; i--) {
            if (!params.parameterHasDefaultValue(i - 1)) {
                return i;
            }
        }
        return 0;
    }

    static boolean acceptsCount(IParameterCollection params, int count) {
        return count <= params.getParametersCount() && count >= requiredCount(params);
    }

    /**
     * The parameter each argument goes to (by position, or by name for a named one), or null when an argument has no
     * parameter, two go to one, or a parameter without a default value gets none.
     */
    static int[] parameterIndexes(IParameterCollection params, List<String> names) {
        int[] indexes = new int[names.size()];
        boolean[] given = new boolean[params.getParametersCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = names.get(i) == null ? i : params.getParamIndex(names.get(i));
            if (indexes[i] < 0 || indexes[i] >= given.length || given[indexes[i]]) {
                return null;
            }
            given[indexes[i]] = true;
        }
        for (int i = 0; i < given.length; i++) {
            if (!given[i] && !params.parameterHasDefaultValue(i)) {
                return null;
            }
        }
        return indexes;
    }

    private static <T extends IParameterCollection> MethodLookupResult<T> choose(IG5Type receiver, IGeneric generic,
            Collection<? extends T> candidates, List<G5TypeSet> typeArgs, CallFilter filter) {
        if (candidates.isEmpty()) {
            return MethodLookupResult.absent();
        }
        List<G5TypeSet> args = filter.argumentTypes;
        List<T> applicable = new ArrayList<>();
        Map<T, int[]> indexes = new IdentityHashMap<>();
        for (T candidate : candidates) {
            indexes.put(candidate, parameterIndexes(candidate, filter.argumentNames));
            if (accepts(receiver, genericFor(candidate, generic, typeArgs), candidate, args, indexes.get(candidate))) {
                applicable.add(candidate);
            }
        }
        if (applicable.isEmpty()) {
            return MethodLookupResult.notApplicable();
        }
        T best = null;
        for (T a : applicable) {
            boolean beatsAll = true;
            for (T b : applicable) {
                if (a != b && !better(receiver, generic, typeArgs, a, b, indexes.get(a), indexes.get(b))) {
                    beatsAll = false;
                    break;
                }
            }
            if (beatsAll) {
                if (best != null) {
                    return MethodLookupResult.ambiguous();
                }
                best = a;
            }
        }
        return best == null ? MethodLookupResult.ambiguous() : MethodLookupResult.found(best);
    }

    private static boolean accepts(IG5Type receiver, IGeneric generic, IParameterCollection params, List<G5TypeSet> args,
            int[] indexes) {
        if (indexes == null) {
            return false;
        }
        for (int i = 0; i < args.size(); i++) {
            Collection<? extends IG5Type> types = ArgumentTypes.resolveParameterTypes(receiver, generic, params, indexes[i]);
            if (!types.isEmpty() && !args.get(i).isEmpty() && !IG5Type.canHoldValue(types, args.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean better(IG5Type receiver, IGeneric generic, List<G5TypeSet> typeArgs, IParameterCollection a,
            IParameterCollection b, int[] ia, int[] ib) {
        IGeneric ga = genericFor(a, generic, typeArgs);
        IGeneric gb = genericFor(b, generic, typeArgs);
        boolean aAtLeast = true;
        boolean bAtLeast = true;
        for (int i = 0; i < ia.length; i++) {
            Collection<? extends IG5Type> ta = ArgumentTypes.resolveParameterTypes(receiver, ga, a, ia[i]);
            Collection<? extends IG5Type> tb = ArgumentTypes.resolveParameterTypes(receiver, gb, b, ib[i]);
            aAtLeast &= holds(tb, ta);
            bAtLeast &= holds(ta, tb);
        }
        return aAtLeast && (!bAtLeast || a.getParametersCount() < b.getParametersCount());
    }

    /** An untyped (empty) parameter holds anything and is held by nothing else. */
    private static boolean holds(Collection<? extends IG5Type> target, Collection<? extends IG5Type> values) {
        return target.isEmpty() || !values.isEmpty() && IG5Type.canHoldValue(target, values);
    }

    private static boolean indistinguishable(IG5Type receiver, IGeneric generic, IParameterCollection a,
            IParameterCollection b) {
        int common = Math.min(a.getParametersCount(), b.getParametersCount());
        if (Math.max(requiredCount(a), requiredCount(b)) > common) {
            return false;
        }
        for (int i = 0; i < common; i++) {
            if (!G5TypeSet.typeSet(ArgumentTypes.resolveParameterTypes(receiver, generic, a, i))
                    .equals(G5TypeSet.typeSet(ArgumentTypes.resolveParameterTypes(receiver, generic, b, i)))) {
                return false;
            }
        }
        return true;
    }
}
