// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.utils.Name;

import java.util.Collection;

/** Members of a type as the compiler sees them. Permanent members belong to instances, static ones to the type. */
public interface ICompileTimeMetaObject extends IMeta {

    /** Instance methods named {@code name} (in either language); empty if none. */
    Collection<? extends ICompileTimeMetaMethod> findPermanentMetaMethod(Name name);

    Collection<? extends ICompileTimeMetaMethod> findStaticMetaMethod(Name name);

    Collection<ICompileTimeMetaProperty> findPermanentMetaProperty(Name name);

    Collection<ICompileTimeMetaMethod> getPermanentMetaMethods();

    @SuppressWarnings("rawtypes")
    Collection getStaticMetaMethods();

    Collection<? extends IParameterCollection> getMetaConstructors();

    Collection<? extends IMetaConstant> getMetaConstants();

    /** The index operator, or null if the type cannot be indexed. */
    IndexOperatorInfo getIndexOperatorInfo();

    boolean hasDynamicMethods();

    boolean hasDynamicProperties();
}
