/*
 * Holds the result of merging several module interfaces that share one owner. It keeps the
 * combined ModuleInterface and three records of clashes found during the merge: meta object names
 * seen more than once, clashing methods, and clashing constants. hasConflicts reports whether any
 * of the three records is non-empty.
 */
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.utils.common.collections.Pair;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.Set;

public final class MergedModuleInterface {

    private final ModuleInterface moduleInterface;
    private final Set<QName> duplicateNames;
    /**
     * Keyed by method name. Each value pairs a clashing method with the namespace of the module
     * that declared it.
     */
    private final Multimap<String, Pair<ICompileTimeMetaMethod, NamespaceTerm>> methodOverloads;
    /**
     * Keyed by constant name. The values are the namespaces of the modules whose constants of that
     * name clashed.
     */
    private final Multimap<String, NamespaceTerm> constantConflicts;

    MergedModuleInterface(ModuleInterface moduleInterface)
    {
        // Used when exactly one interface is merged. All three conflict records are empty, so
        // hasConflicts returns false.
        this(moduleInterface, Collections.emptySet(), HashMultimap.create(), HashMultimap.create());
    }

    MergedModuleInterface(
        ModuleInterface moduleInterface,
        Set<QName> duplicateNames,
        Multimap<String, Pair<ICompileTimeMetaMethod, NamespaceTerm>> methodOverloads,
        Multimap<String, NamespaceTerm> constantConflicts
    )
    {
        this.duplicateNames = duplicateNames;
        this.methodOverloads = methodOverloads;
        this.constantConflicts = constantConflicts;
        this.moduleInterface = moduleInterface;
    }

    public boolean hasConflicts() {
        return !duplicateNames.isEmpty() || !methodOverloads.isEmpty() || !constantConflicts.isEmpty();
    }

    public Multimap<String, Pair<ICompileTimeMetaMethod, NamespaceTerm>> getMethodOverloads() {
        return methodOverloads;
    }

    public Set<QName> getDuplicateNames() {
        return duplicateNames;
    }

    public Multimap<String, NamespaceTerm> getConstantConflicts()
    {
        return constantConflicts;
    }

    public ModuleInterface getModuleInterface()
    {
        return moduleInterface;
    }
}
