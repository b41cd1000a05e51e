// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

/** An entry of a map. */
public final class KeyAndValueG5Type extends G5GenTypeSpec {
    public static final KeyAndValueG5Type INSTANCE = new KeyAndValueG5Type();

    private KeyAndValueG5Type() {
        super(QNames.inStd(Term.term("KeyAndValue", "КлючИЗначение")),
            VisibilityScope.GLOBAL, false, true, List.of(Term.term("K"), Term.term("V")));
    }
}
