// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import com.e1c.g5rt.types.IG5Type;

/** Helpers for values that are types. */
public final class TypeHelper {

    private TypeHelper() {
    }

    /** The value as a type, or null if it is not one. */
    public static IG5Type asType(Object value) {
        return value instanceof IG5Type ? (IG5Type) value : null;
    }
}
