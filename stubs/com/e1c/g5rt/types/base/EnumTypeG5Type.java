// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.List;

/** The static side of an enumeration type T: owner of members such as the list of items. */
public final class EnumTypeG5Type extends G5GenTypeSpec {
    public static final EnumTypeG5Type INSTANCE = new EnumTypeG5Type();

    private EnumTypeG5Type() {
        super(QNames.inStd(Term.term("EnumType", "ТипПеречисления")),
            VisibilityScope.GLOBAL, false, true, List.of(Term.term("T")));
    }

    /** The static side of the enumeration type {@code enumType}. */
    public static G5GenType of(IG5Type enumType) {
        return INSTANCE.specialize(List.of(enumType.asTypeSet()));
    }
}
