// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

/** Something with generic parameters: a generic type spec or a generic method. */
public interface IGenericSpec {
    int genParamsCount();
}
