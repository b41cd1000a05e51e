// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.IQNamed;
import com.e1c.g5rt.types.utils.VisibilityScope;

import java.util.Collection;

/** Compile-time description of a property. */
public interface ICompileTimeMetaProperty extends IMeta, IQNamed {

    VisibilityScope getVisibilityScope();

    boolean isWriteable();

    Collection<? extends IG5Type> getTypes();
}
