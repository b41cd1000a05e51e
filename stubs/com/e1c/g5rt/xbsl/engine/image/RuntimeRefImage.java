// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.xbsl.engine.runtime.RuntimeRef;

/** A reference to a native implementation. */
public final class RuntimeRefImage {

    private final RuntimeRef ref;

    public RuntimeRefImage(RuntimeRef ref) {
        this.ref = ref;
    }
}
