// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.collections;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

public final class ReadableSetG5Type extends G5GenTypeSpec {
    public static final ReadableSetG5Type INSTANCE = new ReadableSetG5Type();

    private ReadableSetG5Type() {
        super(QNames.inStd(Term.term("ReadableSet", "ЧитаемоеМножество")),
            VisibilityScope.GLOBAL, false, false, List.of(Term.term("T")));
    }

    @Override
    protected List<G5GenType> genericBases(List<G5TypeSet> args) {
        return List.of(ReadableCollectionG5Type.INSTANCE.specialize(args));
    }
}
