// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.base.StdBaseNs;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutEx;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutExProvider;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.xbsl.api.GettingMetaObjectException;
import com.e1c.g5rt.xbsl.api.IAttachedObjects;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.engine.corelib.impl.CoreLibMetaFactory;

import java.util.Collection;
import java.util.Collections;

/** The compile environment without an embedding runtime: the core library's types, no global members. */
public final class DefaultCompileEnvironment implements ICompileEnvironment {

    private final DefaultTypeRegistry registry;
    private final IStructureLayoutExProvider layouts;

    public DefaultCompileEnvironment(DefaultTypeRegistry registry, IStructureLayoutExProvider layouts) {
        this.registry = registry;
        this.layouts = layouts;
    }

    /**
     * The core library's meta object of {@code spec}; one without members for other types, as their members are not
     * known here.
     *
     * @throws GettingMetaObjectException for a structure outside the core library, whose layout is not known here
     */
    @Override
    public ICompileTimeMetaObject getMetaObject(G5TypeSpec spec) {
        if (spec instanceof IG5StructuralType && !StdBaseNs.STD_TERM.equals(spec.getQNames().getNamespace())) {
            throw new GettingMetaObjectException("Метаобъект типа " + spec + " недоступен");
        }
        return CoreLibMetaFactory.create(spec);
    }

    @Override
    public IAttachedObjects<ICompileTimeMetaObject> getGlobalContext() {
        return Collections::emptyList;
    }

    @Override
    public Collection<G5TypeSpec> findByName(Name name) {
        return registry.findByName(name);
    }

    @Override
    public IStructureLayoutEx findLayout(IG5StructuralType type) {
        return layouts.findLayout(type);
    }
}
