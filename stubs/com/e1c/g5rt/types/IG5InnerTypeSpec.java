// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.utils.common.Term;

/** A type declared inside a module; implementations are the spec object itself. */
public interface IG5InnerTypeSpec {
    Term getOwnName();

    G5TypeSpec getSpec();
}
