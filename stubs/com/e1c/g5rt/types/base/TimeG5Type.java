// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

public final class TimeG5Type extends G5SimpleType {
    public static final TimeG5Type INSTANCE = new TimeG5Type();

    private TimeG5Type() {
        super(QNames.inStd(Term.term("Time", "Время")), VisibilityScope.GLOBAL, false, true, Collections.emptyList());
    }
}
