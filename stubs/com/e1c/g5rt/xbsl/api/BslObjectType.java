// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collections;

/** A structure or class declared in a module. */
public class BslObjectType extends G5SimpleType implements IBslModuleType, IG5StructuralType {

    public BslObjectType(QNames names, VisibilityScope visibility, boolean isAbstract) {
        super(names, visibility, isAbstract, false, Collections.emptyList());
    }

    @Override
    public Term getOwnName() {
        return getQNames().getName();
    }
}
