// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

/** The type of the single value "Undefined". */
public final class UndefinedG5Type extends G5SimpleType {
    public static final UndefinedG5Type INSTANCE = new UndefinedG5Type();

    private UndefinedG5Type() {
        super(QNames.inStd(Term.term("Undefined", "Неопределено")), VisibilityScope.GLOBAL, false, true,
            Collections.emptyList());
    }

    public static G5TypeSet typeSet() {
        return G5TypeSet.typeSet(INSTANCE);
    }

    @Override
    public Object getDefaultValue() {
        return UndefinedValue.INSTANCE;
    }

    /** The value "Undefined". */
    public static final class UndefinedValue {
        public static final UndefinedValue INSTANCE = new UndefinedValue();

        private UndefinedValue() {
        }

        @Override
        public String toString() {
            return "Undefined";
        }
    }
}
