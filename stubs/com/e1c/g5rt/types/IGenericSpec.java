// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.utils.common.Term;

import java.util.List;

/** Something with generic parameters: a generic type spec or a generic method. */
public interface IGenericSpec {
    int genParamsCount();

    Term genParamName(int index);

    /** True if argument {@code index} satisfies that parameter's bound. */
    boolean checkBound(int index, List<G5TypeSet> args);
}
