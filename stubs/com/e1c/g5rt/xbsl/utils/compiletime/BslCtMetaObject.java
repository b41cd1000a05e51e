// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.utils.compiletime;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.xbsl.api.CompileMetaObjectBase;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.IParameterCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A meta object given by lists of members. */
public class BslCtMetaObject extends CompileMetaObjectBase {

    private final G5TypeSpec owner;
    private final List<IMetaConstant> constants;
    private final List<ICompileTimeMetaProperty> properties;
    private final List<ICompileTimeMetaMethod> permanentMethods;
    private final List<ICompileTimeMetaMethod> staticMethods;
    private final List<IParameterCollection> constructors;

    public BslCtMetaObject(G5TypeSpec owner) {
        this(owner, Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(),
                Collections.emptySet());
    }

    public BslCtMetaObject(G5TypeSpec owner, Collection<? extends ICompileTimeMetaProperty> properties,
            Collection<? extends ICompileTimeMetaMethod> permanentMethods, Collection<? extends ICompileTimeMetaMethod> staticMethods,
            Collection<? extends IParameterCollection> constructors) {
        this(owner, Collections.emptySet(), properties, permanentMethods, staticMethods, constructors);
    }

    public BslCtMetaObject(G5TypeSpec owner, Collection<? extends IMetaConstant> constants,
            Collection<? extends ICompileTimeMetaProperty> properties, Collection<? extends ICompileTimeMetaMethod> permanentMethods,
            Collection<? extends ICompileTimeMetaMethod> staticMethods, Collection<? extends IParameterCollection> constructors) {
        this.owner = owner;
        this.constants = new ArrayList<>(constants);
        this.properties = new ArrayList<>(properties);
        this.permanentMethods = new ArrayList<>(permanentMethods);
        this.staticMethods = new ArrayList<>(staticMethods);
        this.constructors = new ArrayList<>(constructors);
    }

    protected void addProperty(ICompileTimeMetaProperty property) {
        properties.add(property);
    }

    protected void addConstructor(IParameterCollection constructor) {
        constructors.add(constructor);
    }

    protected void addMethod(ICompileTimeMetaMethod method) {
        permanentMethods.add(method);
    }

    @Override
    public G5TypeSpec owner() {
        return owner;
    }

    @Override
    public Collection<? extends ICompileTimeMetaProperty> getPermanentMetaProperties() {
        return Collections.unmodifiableList(properties);
    }

    @Override
    public Collection<ICompileTimeMetaMethod> getPermanentMetaMethods() {
        return Collections.unmodifiableList(permanentMethods);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public Collection getStaticMetaMethods() {
        return Collections.unmodifiableList(staticMethods);
    }

    @Override
    public Collection<? extends IParameterCollection> getMetaConstructors() {
        return Collections.unmodifiableList(constructors);
    }

    @Override
    public Collection<? extends IMetaConstant> getMetaConstants() {
        return Collections.unmodifiableList(constants);
    }
}
