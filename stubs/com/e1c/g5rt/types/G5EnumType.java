// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;

import java.util.Collections;

/** An enumeration type: final, with named items. */
public abstract class G5EnumType extends G5SimpleType {
    protected G5EnumType(QNames qnames, VisibilityScope visibilityScope) {
        super(qnames, visibilityScope, false, true, Collections.emptyList());
    }

    /** The item of this enumeration with the name (either language), or null. */
    @Nullable
    public abstract Object getByName(String itemName);
}
