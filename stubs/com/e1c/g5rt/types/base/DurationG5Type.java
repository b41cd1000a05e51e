// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

import org.threeten.bp.Duration;

public final class DurationG5Type extends G5SimpleType {
    public static final DurationG5Type INSTANCE = new DurationG5Type();

    private DurationG5Type() {
        super(QNames.inStd(Term.term("Duration", "Длительность")),
            VisibilityScope.GLOBAL, false, true, Collections.emptyList());
    }

    @Override
    public Object getDefaultValue() {
        return Duration.ZERO;
    }
}
