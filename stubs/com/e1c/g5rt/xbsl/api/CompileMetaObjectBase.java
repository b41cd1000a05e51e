// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.utils.IQNamed;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.QName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base of meta objects: no members, no indexer, nothing dynamic; the find methods filter the member lists by name,
 * so a subclass only overrides the lists.
 */
public abstract class CompileMetaObjectBase implements ICompileTimeMetaObject {

    @Override
    public Collection<? extends ICompileTimeMetaMethod> findPermanentMetaMethod(Name name) {
        return byName(getPermanentMetaMethods(), name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<? extends ICompileTimeMetaMethod> findStaticMetaMethod(Name name) {
        return byName((Collection<? extends ICompileTimeMetaMethod>) getStaticMetaMethods(), name);
    }

    @Override
    public Collection<ICompileTimeMetaProperty> findPermanentMetaProperty(Name name) {
        return byName(getPermanentMetaProperties(), name);
    }

    @Override
    public Collection<ICompileTimeMetaMethod> getPermanentMetaMethods() {
        return Collections.emptyList();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Collection getStaticMetaMethods() {
        return Collections.emptyList();
    }

    /** Instance properties; the source of {@link #findPermanentMetaProperty}. */
    public Collection<? extends ICompileTimeMetaProperty> getPermanentMetaProperties() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends IParameterCollection> getMetaConstructors() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends IMetaConstant> getMetaConstants() {
        return Collections.emptyList();
    }

    @Override
    public IndexOperatorInfo getIndexOperatorInfo() {
        return null;
    }

    @Override
    public boolean hasDynamicMethods() {
        return false;
    }

    @Override
    public boolean hasDynamicProperties() {
        return false;
    }

    /** True if the member is named {@code name} in either language (and, for a QName, lives in its namespace). */
    public static boolean matches(IQNamed member, Name name) {
        return name instanceof QName ? member.getQNames().hasQName((QName) name) : member.getQNames().hasName(name.getName());
    }

    private static <T extends IQNamed> List<T> byName(Collection<? extends T> members, Name name) {
        List<T> result = new ArrayList<>(1);
        for (T member : members) {
            if (matches(member, name)) {
                result.add(member);
            }
        }
        return result;
    }
}
