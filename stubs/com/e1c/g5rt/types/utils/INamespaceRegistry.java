// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

/** All namespaces known to the project. */
public interface INamespaceRegistry {
    /** Every namespace exists; each is its own term in both languages. */
    INamespaceRegistry ALL_EXISTS = new INamespaceRegistry() {
        @Override
        public boolean contains(Namespace namespace) {
            return true;
        }

        @Override
        public NamespaceTerm getTerm(Namespace namespace) {
            return NamespaceTerm.of(namespace);
        }
    };

    boolean contains(Namespace namespace);

    /** The bilingual term of a namespace given in either spelling. */
    NamespaceTerm getTerm(Namespace namespace);
}
