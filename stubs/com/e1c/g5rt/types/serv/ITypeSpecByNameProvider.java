// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.serv;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.QName;

import java.util.Collection;

/** Finds type specs by the names written in source. */
public interface ITypeSpecByNameProvider {
    /** Every spec whose simple name matches in either language. */
    Collection<? extends G5TypeSpec> findByName(Name name);

    /** The spec whose qualified name matches, namespace and name each in either language. */
    @Nullable
    default G5TypeSpec findByQName(QName qname) {
        for (G5TypeSpec spec : findByName(new Name(qname.getName()))) {
            if (spec.getQNames().hasQName(qname)) {
                return spec;
            }
        }
        return null;
    }
}
