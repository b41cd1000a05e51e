// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

/** A base type in a spec's inheritance list. */
public interface IG5TypeSpecRef {
    G5TypeSpec getSpec();
}
