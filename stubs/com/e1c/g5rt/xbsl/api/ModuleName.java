// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.utils.common.Term;

import java.util.Arrays;
import java.util.Objects;

/** Name of a module: its namespace and (optionally) its own name. */
public final class ModuleName {

    public final NamespaceTerm namespace;
    /** May be null. */
    public final Term name;

    /** @param namespace  dotted namespace, e.g. {@code "app.sales"} */
    public ModuleName(String namespace, String name) {
        this.namespace = NamespaceTerm.of(Namespace.create(Arrays.asList(namespace.split("\\."))));
        this.name = name == null ? null : Term.term(name);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ModuleName && namespace.equals(((ModuleName) o).namespace)
                && Objects.equals(name, ((ModuleName) o).name);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return name == null ? namespace.toString() : namespace + "::" + name;
    }
}
