// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.utils.common.Term;

/** Debug information of a compiled module: its position table and where its source came from. */
public final class DebugInfo {

    private final PositionTable positions;
    private final String sourceName;
    private final Term moduleTerm;

    public DebugInfo(PositionTable positions, String sourceName, Term moduleTerm) {
        this.positions = positions;
        this.sourceName = sourceName;
        this.moduleTerm = moduleTerm;
    }

    public PositionTable getPositions() {
        return positions;
    }
}
