// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.base.StdBaseNs;

public final class NamespaceUtils {
    private NamespaceUtils() {
    }

    /** True if the namespace is the system namespace or lies below it (the system namespace here is Std). */
    public static boolean isNestedInSys(NamespaceTerm namespace) {
        return StdBaseNs.STD.isParentOrEquals(namespace.en())
            || StdBaseNs.STD_TERM.ru().isParentOrEquals(namespace.ru());
    }
}
