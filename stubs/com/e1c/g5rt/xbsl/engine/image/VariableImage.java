// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;

import java.util.Collection;

/** A variable, parameter or constant of a module or routine. */
public final class VariableImage {

    private final QNames name;
    private final Collection<IG5Type> types;
    private final int flags;
    private final int initializer;

    /** @param initializer  constant-pool index of the initial value */
    public VariableImage(QNames name, Collection<IG5Type> types, int flags, int initializer) {
        this.name = name;
        this.types = types;
        this.flags = flags;
        this.initializer = initializer;
    }

    public VariableImage(QNames name, Collection<IG5Type> types, int flags) {
        this(name, types, flags, -1);
    }

    public QNames getName() {
        return name;
    }

    /** Constant-pool index of the initial value, or -1. */
    public int getInitializer() {
        return initializer;
    }
}
