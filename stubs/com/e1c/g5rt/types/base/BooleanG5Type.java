// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

public final class BooleanG5Type extends G5SimpleType {
    public static final BooleanG5Type INSTANCE = new BooleanG5Type();

    private BooleanG5Type() {
        super(QNames.inStd(Term.term("Boolean", "Булево")),
            VisibilityScope.GLOBAL, false, true, Collections.emptyList());
    }

    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }
}
