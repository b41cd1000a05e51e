/*
 * Pairs a TypeInterface with the meta objects a module declares, keyed by qualified name. It is
 * used both for a single compiled module and for the result of a merge.
 */
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.Map;

public final class ModuleInterface
{

    private final TypeInterface typeInterface;

    private final ImmutableMap<QName, ICompileTimeMetaObject> metaObjects;

    public static ModuleInterface ofSpec(G5TypeSpec spec)
    {
        // The result has no meta objects, and its type interface carries only the spec and the
        // spec's namespace.
        return new ModuleInterface
        (
            TypeInterface.ofSpec(spec),
            Collections.emptyMap()
        );
    }

    public ModuleInterface(TypeInterface typeInterface, Map<QName, ICompileTimeMetaObject> metaObjects)
    {
        this.typeInterface = typeInterface;
        // ImmutableMap.copyOf takes a snapshot, so later changes to the caller's map do not reach
        // this one. It rejects null keys and null values.
        this.metaObjects = ImmutableMap.copyOf(metaObjects);
    }

    public ImmutableMap<QName, ICompileTimeMetaObject> getMetaObjects()
    {
        return metaObjects;
    }

    public TypeInterface getTypeInterface()
    {
        return typeInterface;
    }

}
