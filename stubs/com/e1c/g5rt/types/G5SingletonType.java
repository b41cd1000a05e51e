// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;

import java.util.Collections;

/** A type with exactly one instance, referred to by the type's name. */
public abstract class G5SingletonType extends G5SimpleType {
    protected G5SingletonType(QNames qnames, VisibilityScope visibilityScope) {
        super(qnames, visibilityScope, false, true, Collections.emptyList());
    }
}
