// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.IG5InnerTypeSpec;

/** A type declared inside a module; it is its own spec. */
public interface IBslModuleType extends IG5InnerTypeSpec {
}
