// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.utils.QNames;

/** A routine of an image. */
public abstract class RoutineImage {

    public static final Object[] EMPTY_CONSTANTS = new Object[0];

    private final QNames names;
    private final int flags;

    protected RoutineImage(QNames names, int flags) {
        this.names = names;
        this.flags = flags;
    }

    public QNames getNames() {
        return names;
    }
}
