// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

/** A type as written in a member signature: a concrete {@link IG5Type} or a {@link G5GenParamRef}. */
public interface IG5TypeRef {
}
