// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

public final class DateG5Type extends G5SimpleType {
    public static final DateG5Type INSTANCE = new DateG5Type();

    private DateG5Type() {
        super(QNames.inStd(Term.term("Date", "Дата")), VisibilityScope.GLOBAL, false, true, Collections.emptyList());
    }
}
