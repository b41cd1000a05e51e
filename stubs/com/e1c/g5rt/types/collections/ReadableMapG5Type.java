// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.collections;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.base.IterableG5Type;
import com.e1c.g5rt.types.base.KeyAndValueG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

/** A map: iterable over its key-value entries, not a collection. */
public final class ReadableMapG5Type extends G5GenTypeSpec {
    public static final ReadableMapG5Type INSTANCE = new ReadableMapG5Type();

    private ReadableMapG5Type() {
        super(QNames.inStd(Term.term("ReadableMap", "ЧитаемоеСоответствие")),
            VisibilityScope.GLOBAL, false, false, List.of(Term.term("K"), Term.term("V")));
    }

    @Override
    protected List<G5GenType> genericBases(List<G5TypeSet> args) {
        G5GenType entry = KeyAndValueG5Type.INSTANCE.specialize(args);
        return List.of(IterableG5Type.INSTANCE.specialize(List.of(entry.asTypeSet())));
    }
}
