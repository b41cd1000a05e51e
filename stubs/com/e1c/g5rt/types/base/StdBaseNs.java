// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;

import java.util.List;

/** The standard namespace, home of the built-in types (Russian spelling "Стд"). */
public final class StdBaseNs {
    public static final Namespace STD = Namespace.create(List.of("Std"));
    public static final NamespaceTerm STD_TERM = NamespaceTerm.of(STD, Namespace.create(List.of("Стд")));

    private StdBaseNs() {
    }
}
