// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.IParameterCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Narrows the overloads of a call by its argument count, to tell the expected types of its arguments. */
public final class OverloadResolver {

    private OverloadResolver() {
    }

    /** What is being resolved. */
    public enum ResolveTarget {
        /** The expected type of an argument. */
        ARGUMENT
    }

    /** How to narrow: by the number of arguments of the call. */
    public static final class ResolveMode {

        private final int argumentCount;

        private ResolveMode(int argumentCount) {
            this.argumentCount = argumentCount;
        }

        /** @param target  what is resolved; {@link ResolveTarget#ARGUMENT} is the only kind */
        public static ResolveMode of(int argumentCount, ResolveTarget target) {
            return new ResolveMode(argumentCount);
        }
    }

    /** The candidates visible from {@code contextOwner} in {@code ctx}, narrowed by {@code mode}. */
    public static OverloadResult<ICompileTimeMetaMethod> resolveCandidates(IG5Type receiver, ICompileTimeMetaObject obj,
            Collection<? extends ICompileTimeMetaMethod> candidates, Name name, List<G5TypeSet> typeArgs, ResolveMode mode,
            IG5Type contextOwner, INamespaceContext ctx) {
        return narrow(receiver, MethodResolver.visible(candidates, name, contextOwner, ctx), typeArgs, mode);
    }

    /** As {@link #resolveCandidates} over the instance methods of {@code obj} named {@code name}. */
    public static OverloadResult<ICompileTimeMetaMethod> resolveByName(IG5Type receiver, ICompileTimeMetaObject obj, Name name,
            List<G5TypeSet> typeArgs, ResolveMode mode, IG5Type contextOwner, INamespaceContext ctx) {
        return resolveCandidates(receiver, obj, obj.findPermanentMetaMethod(name), name, typeArgs, mode, contextOwner, ctx);
    }

    public static OverloadResult<IParameterCollection> resolveConstructors(IG5Type type, ICompileTimeMetaObject obj,
            ResolveMode mode) {
        return narrow(type, new ArrayList<IParameterCollection>(obj.getMetaConstructors()), Collections.emptyList(), mode);
    }

    private static <T extends IParameterCollection> OverloadResult<T> narrow(IG5Type receiver, List<T> visible,
            List<G5TypeSet> typeArgs, ResolveMode mode) {
        List<T> fitting = new ArrayList<>(visible.size());
        for (T candidate : visible) {
            if (MethodResolver.acceptsCount(candidate, mode.argumentCount)) {
                fitting.add(candidate);
            }
        }
        return new OverloadResult<>(receiver, visible.isEmpty(), fitting, typeArgs);
    }
}
