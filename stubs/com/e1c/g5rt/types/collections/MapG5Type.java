// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.collections;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

/** A mutable map. */
public final class MapG5Type extends G5GenTypeSpec {
    public static final MapG5Type INSTANCE = new MapG5Type();

    private MapG5Type() {
        super(QNames.inStd(Term.term("Map", "Соответствие")),
            VisibilityScope.GLOBAL, false, true, List.of(Term.term("K"), Term.term("V")));
    }

    @Override
    protected List<G5GenType> genericBases(List<G5TypeSet> args) {
        return List.of(ReadableMapG5Type.INSTANCE.specialize(args));
    }
}
