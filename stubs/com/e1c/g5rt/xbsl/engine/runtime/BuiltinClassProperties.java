// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.utils.QNames;

import java.util.Collections;
import java.util.Map;

/** Properties every module class has besides its fields, with their indexes; this runtime adds none. */
public final class BuiltinClassProperties {

    public static final Map<QNames, Integer> INDEXES = Collections.emptyMap();

    private BuiltinClassProperties() {
    }
}
