// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

/** A set of namespaces, such as a module's imports. */
public interface INamespaceSet {
    boolean contains(NamespaceTerm namespace);
}
