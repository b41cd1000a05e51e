// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.collections;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.base.IterableG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

public final class ReadableCollectionG5Type extends G5GenTypeSpec {
    public static final ReadableCollectionG5Type INSTANCE = new ReadableCollectionG5Type();

    private ReadableCollectionG5Type() {
        super(QNames.inStd(Term.term("ReadableCollection", "ЧитаемаяКоллекция")),
            VisibilityScope.GLOBAL, true, false, List.of(Term.term("T")));
    }

    @Override
    protected List<G5GenType> genericBases(List<G5TypeSet> args) {
        return List.of(IterableG5Type.INSTANCE.specialize(args));
    }
}
