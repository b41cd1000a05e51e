// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

public final class CloseableG5Type extends G5SimpleType {
    public static final CloseableG5Type INSTANCE = new CloseableG5Type();

    private CloseableG5Type() {
        super(QNames.inStd(Term.term("Closeable", "Закрываемое")),
            VisibilityScope.GLOBAL, true, false, Collections.emptyList());
    }
}
