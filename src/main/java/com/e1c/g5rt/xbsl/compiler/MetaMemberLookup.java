/*
 * Merges the members of a type with those of its bases for a name lookup. Both methods take the
 * own meta object and the list of bases from the shared lookup context, and bases are searched in
 * list order. Methods are hidden per signature, so base overloads with other parameters stay
 * visible. Properties are hidden by name alone.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.engine.runtime.MetaObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Instance members of a type with bases: its own members, then the members of its bases that no own member hides
 * (a method by the same name and parameters, a property by the same name).
 */
final class MetaMemberLookup implements MetaObjectFactory.MemberLookup {

    /**
     * Supplies the own meta object and the bases; this class only reads it.
     */
    private final MetaObjectFactory.LookupContext context;

    MetaMemberLookup(MetaObjectFactory.LookupContext context) {
        this.context = context;
    }

    @Override
    public Collection<? extends ICompileTimeMetaMethod> findPermanentMetaMethod(Name name) {
        // The own overloads are kept apart from the growing result, so hides() compares base
        // methods only with these and not with methods taken from earlier bases; two bases with
        // methods of one signature both contribute theirs.
        List<ICompileTimeMetaMethod> own = new ArrayList<>(context.own.findPermanentMetaMethod(name));
        List<ICompileTimeMetaMethod> result = new ArrayList<>(own);
        for (ICompileTimeMetaObject base : context.bases) {
            for (ICompileTimeMetaMethod method : base.findPermanentMetaMethod(name)) {
                // contains() drops a method that is already listed, such as one that two bases
                // both return.
                if (!result.contains(method) && !hides(own, method)) {
                    result.add(method);
                }
            }
        }
        return result;
    }

    @Override
    public Collection<ICompileTimeMetaProperty> findPermanentMetaProperty(Name name) {
        Collection<ICompileTimeMetaProperty> own = context.own.findPermanentMetaProperty(name);
        // Any own property of the name, whatever its type, means no base is searched at all.
        if (!own.isEmpty()) {
            return own;
        }
        List<ICompileTimeMetaProperty> result = new ArrayList<>();
        for (ICompileTimeMetaObject base : context.bases) {
            for (ICompileTimeMetaProperty property : base.findPermanentMetaProperty(name)) {
                // Base properties are merged in base order without repeats.
                if (!result.contains(property)) {
                    result.add(property);
                }
            }
        }
        return result;
    }

    private static boolean hides(List<ICompileTimeMetaMethod> own, ICompileTimeMetaMethod method) {
        for (ICompileTimeMetaMethod m : own) {
            if (m.hasSameParamsSignature(method)) {
                return true;
            }
        }
        return false;
    }
}
