// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.xbsl.api.IParameterCollection;

import java.util.Collection;

/** Types of parameters at a call site. */
public final class ArgumentTypes {

    private ArgumentTypes() {
    }

    /** Types of parameter {@code index} of {@code params}, called on {@code owner} with explicit arguments {@code generic}. */
    public static Collection<? extends IG5Type> resolveParameterTypes(IG5Type owner, IGeneric generic,
            IParameterCollection params, int index) {
        return GenericUtils.resolve(owner, generic, params, params.getParameterTypes(index));
    }
}
