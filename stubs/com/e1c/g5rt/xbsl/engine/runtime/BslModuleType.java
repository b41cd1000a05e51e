// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.IBslModuleType;

import java.util.Collections;

/** A type declared in a module other than a structure or class. */
public class BslModuleType extends G5SimpleType implements IBslModuleType {

    public BslModuleType(QNames names, VisibilityScope visibility, boolean isAbstract) {
        super(names, visibility, isAbstract, false, Collections.emptyList());
    }

    @Override
    public Term getOwnName() {
        return getQNames().getName();
    }
}
