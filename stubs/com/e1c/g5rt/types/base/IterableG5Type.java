// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

/** Values that can be iterated over, element type T. */
public final class IterableG5Type extends G5GenTypeSpec {
    public static final IterableG5Type INSTANCE = new IterableG5Type();

    private IterableG5Type() {
        super(QNames.inStd(Term.term("Iterable", "Обходимое")),
            VisibilityScope.GLOBAL, true, false, List.of(Term.term("T")));
    }
}
