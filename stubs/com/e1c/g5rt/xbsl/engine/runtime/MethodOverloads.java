// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;

import java.util.Collection;
import java.util.Set;

/** Checks of method overload sets. */
public final class MethodOverloads {

    private MethodOverloads() {
    }

    /** The methods that some call could not tell from another method of the set, in iteration order. */
    public static Set<ICompileTimeMetaMethod> findConflicts(IG5Type receiver, IGeneric generic,
            Collection<? extends ICompileTimeMetaMethod> methods) {
        return MethodResolver.filterAmbiguous(receiver, generic, methods);
    }
}
