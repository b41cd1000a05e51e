// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5TypeSet;

/** A constant: a read-only property with a value known at compile time. */
public interface IMetaConstant extends ICompileTimeMetaProperty {

    Object getValue();

    @Override
    G5TypeSet getTypes();

    @Override
    default boolean isWriteable() {
        return false;
    }
}
