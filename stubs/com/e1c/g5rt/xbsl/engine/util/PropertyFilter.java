// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IMeta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Keeps the members a module can reach. */
public final class PropertyFilter {

    private PropertyFilter() {
    }

    /**
     * The properties reachable from a module of type {@code contextOwner}.
     *
     * @param checkNamespace  whether the properties' namespaces must be available in {@code ctx} at least as {@code min}
     */
    public static List<ICompileTimeMetaProperty> filter(IG5Type contextOwner, Collection<ICompileTimeMetaProperty> properties,
            INamespaceContext.NsAvailability min, INamespaceContext ctx, boolean checkNamespace) {
        List<ICompileTimeMetaProperty> result = new ArrayList<>(properties.size());
        for (ICompileTimeMetaProperty property : properties) {
            if (isAccessible(property, property.getQNames(), property.getVisibilityScope(), contextOwner, min,
                    checkNamespace ? ctx : null)) {
                result.add(property);
            }
        }
        return result;
    }

    /**
     * A local member is reachable only from its own type and types derived from it; with a context, the member's
     * namespace must also be available in it at least as {@code min}.
     */
    public static boolean isAccessible(IMeta member, QNames names, VisibilityScope scope, IG5Type contextOwner,
            INamespaceContext.NsAvailability min, INamespaceContext ctx) {
        G5TypeSpec owner = member.owner();
        if (scope == VisibilityScope.LOCAL && owner != null
                && (contextOwner == null || !contextOwner.getSpec().hasBaseWithSpec(owner))) {
            return false;
        }
        return ctx == null || ctx.getAvailability(names.getNamespace()).compareTo(min) >= 0;
    }
}
