/*
 * Bundles the outcome of compiling one module: the module interface, the namespace usages per
 * compiled type, and the diagnostics. The constructor builds the ModuleInterface itself from the
 * type interface and the meta objects. Validity depends only on whether the diagnostics collection
 * is empty.
 */
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.compiler.NamespaceUsage;
import com.e1c.g5rt.xbsl.compiler.CompileDiagnostic;

import java.util.Collection;
import java.util.Map;

public final class CompilationResult
{
    private final ModuleInterface moduleInterface;
    private final Map<G5TypeSpec, NamespaceUsage> compiledTypes;
    private final Collection<CompileDiagnostic> diagnostics;

    CompilationResult
    (
        TypeInterface typeInterface,
        Map<QName, ICompileTimeMetaObject> metaObjects,
        Map<G5TypeSpec, NamespaceUsage> compiledTypes,
        Collection<CompileDiagnostic> diagnostics
    )
    {
        this.compiledTypes = compiledTypes;
        this.diagnostics = diagnostics;
        this.moduleInterface = new ModuleInterface(typeInterface, metaObjects);
    }

    public boolean isValid()
    {
        // ModuleInterfaceFactory.create fills this collection from the error list, so a single
        // error makes the result invalid.
        return diagnostics.isEmpty();
    }

    public ModuleInterface getModuleInterface()
    {
        return moduleInterface;
    }

    public Collection<CompileDiagnostic> getDiagnostics()
    {
        return diagnostics;
    }

    public Map<G5TypeSpec, NamespaceUsage> getCompiledTypes()
    {
        return compiledTypes;
    }
}
