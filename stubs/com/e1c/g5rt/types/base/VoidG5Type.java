// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

/** "No value": only the result of a method or function. Written {@code void} in both languages. */
public final class VoidG5Type extends G5SimpleType {
    public static final Term VOID_TERM = Term.term("void");
    public static final VoidG5Type INSTANCE = new VoidG5Type();

    private VoidG5Type() {
        super(QNames.inStd(VOID_TERM), VisibilityScope.GLOBAL, false, true, Collections.emptyList());
    }

    public static G5TypeSet typeSet() {
        return G5TypeSet.typeSet(INSTANCE);
    }
}
