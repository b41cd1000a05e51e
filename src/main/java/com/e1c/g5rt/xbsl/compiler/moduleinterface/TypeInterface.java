/*
 * Describes the compile-time surface of one type: its owner spec, its namespace term, its instance
 * methods, its static methods and its constants. The lists are fixed at construction, and the
 * merge step reads the package-private fields directly. Overrides of CompileMetaObjectBase expose
 * the same lists, with the instance methods serving as the permanent meta methods.
 */
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.xbsl.api.CompileMetaObjectBase;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class TypeInterface
    extends CompileMetaObjectBase
{
    /**
     * Package-private so that ModuleInterfaceFactory.merge can iterate the lists without going
     * through the getters.
     */
    final G5TypeSpec spec;
    final NamespaceTerm namespace;
    final List<ICompileTimeMetaMethod> methods;
    final List<? extends ICompileTimeMetaMethod> staticMethods;
    final List<IMetaConstant> constants;

    /**
     * Builds an interface with no members, whose namespace is the one in the spec's qualified
     * names. The spec must not be null.
     */
    public static TypeInterface ofSpec(G5TypeSpec spec)
    {
        return new TypeInterface
        (
            spec,
            spec.getQNames().getNamespace(),
            Collections.emptyList(),
            Collections.emptyList(),
            Collections.emptyList()
        );
    }

    public TypeInterface
    (
        G5TypeSpec spec,
        NamespaceTerm namespace,
        List<? extends ICompileTimeMetaMethod> methods,
        List<? extends ICompileTimeMetaMethod> staticMethods,
        List<? extends IMetaConstant> constants
    )
    {
        this.spec = spec;
        this.namespace = namespace;
        // Empty input lists become the shared Collections.emptyList. Non-empty ones are copied
        // into an ImmutableList, which rejects null elements. Either way the stored lists cannot
        // be modified.
        this.methods = methods.isEmpty() ? Collections.emptyList() : ImmutableList.copyOf(methods);
        this.staticMethods = staticMethods.isEmpty() ? Collections.emptyList() : ImmutableList.copyOf(staticMethods);
        this.constants = constants.isEmpty() ? Collections.emptyList() : ImmutableList.copyOf(constants);
    }

    /**
     * Returns the namespace given at construction. merge uses it to tag each method and constant
     * with the module it came from.
     */
    public NamespaceTerm getNamespace2()
    {
        return namespace;
    }

    @Override
    public G5TypeSpec owner() {
        return spec;
    }

    public List<? extends ICompileTimeMetaMethod> getMethods()
    {
        return methods;
    }

    @Override
    public Collection<? extends ICompileTimeMetaMethod> getStaticMetaMethods()
    {
        return staticMethods;
    }

    @Override
    public List<? extends IMetaConstant> getMetaConstants()
    {
        return constants;
    }

    @Override
    public Collection getPermanentMetaMethods()
    {
        return getMethods();
    }
}
