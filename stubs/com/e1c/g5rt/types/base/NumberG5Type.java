// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.math.BigDecimal;
import java.util.Collections;

public final class NumberG5Type extends G5SimpleType {
    public static final NumberG5Type INSTANCE = new NumberG5Type();

    private NumberG5Type() {
        super(QNames.inStd(Term.term("Number", "Число")), VisibilityScope.GLOBAL, false, true, Collections.emptyList());
    }

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }
}
