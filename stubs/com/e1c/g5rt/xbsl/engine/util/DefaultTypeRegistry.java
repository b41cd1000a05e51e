// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.G5Types;
import com.e1c.g5rt.types.utils.Name;

import java.util.Collection;
import java.util.Collections;

/** The types known without an embedding runtime: those of the core library. */
public final class DefaultTypeRegistry {

    /** The core library types named {@code name} (for a QName, also in its namespace). */
    public Collection<G5TypeSpec> findByName(Name name) {
        G5TypeSpec spec = G5Types.findType(name);
        return spec == null ? Collections.emptyList() : Collections.singletonList(spec);
    }
}
