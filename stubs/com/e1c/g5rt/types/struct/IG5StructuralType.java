// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.struct;

/** A type whose instances are laid out as fields: a structure or a class. */
public interface IG5StructuralType {
}
