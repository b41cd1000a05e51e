// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.IGenericSpec;
import com.e1c.g5rt.types.utils.IQNamed;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.xbsl.engine.runtime.GenericUtils;

import java.util.Collection;
import java.util.Set;

/** Compile-time description of a method. */
public interface ICompileTimeMetaMethod extends IParameterCollection, IQNamed {

    VisibilityScope getVisibilityScope();

    boolean hasReturnValue();

    Collection<? extends IG5TypeRef> getReturnTypes();

    boolean isAbstract();

    boolean isOverride();

    Set<G5Annotation> getAnnotations();

    /** A generic method is also the spec of its own type parameters. */
    default boolean isGeneric() {
        return this instanceof IGenericSpec;
    }

    /** Same parameter count and, position by position, the same declared parameter types. */
    default boolean hasSameParamsSignature(ICompileTimeMetaMethod other) {
        if (getParametersCount() != other.getParametersCount()) {
            return false;
        }
        for (int i = 0; i < getParametersCount(); i++) {
            if (!G5TypeSet.typeSet(GenericUtils.typesUser(getParameterTypes(i)))
                    .equals(G5TypeSet.typeSet(GenericUtils.typesUser(other.getParameterTypes(i))))) {
                return false;
            }
        }
        return true;
    }
}
