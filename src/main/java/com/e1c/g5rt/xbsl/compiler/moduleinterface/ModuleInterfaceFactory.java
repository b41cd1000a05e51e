/*
 * Turns a parsed module into its compiled interface and merges several such interfaces into one.
 * create first compiles the AST. It then collects the included methods, split into static and
 * instance, along with the constants that have a value and the named meta objects and type
 * declarations. It wraps these with the compiler's errors and namespace usages into a
 * CompilationResult. merge requires every interface to have the same owner and unions their
 * members. Along the way it records repeated meta object names, repeated constants and method sets
 * that cannot be told apart.
 */
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5InnerTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5EnvAnnotation;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.collections.Pair;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.compiler.CompilerTypeUtils;
import com.e1c.g5rt.xbsl.compiler.DiagnosticsSource;
import com.e1c.g5rt.xbsl.compiler.SourceCompiler;
import com.e1c.g5rt.xbsl.compiler.CompileContextBuilder;
import com.e1c.g5rt.xbsl.compiler.TypeResolver;
import com.e1c.g5rt.xbsl.engine.runtime.MethodOverloads;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeDecl;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeMeta;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.Maps;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public final class ModuleInterfaceFactory
{
    private ModuleInterfaceFactory() {}

    /**
     * The AST must already be parsed. Every setting is passed through to the
     * CompileContextBuilder, and typeResolver becomes its data scope.
     */
    public static CompilationResult create
    (
        ModuleNode ast,
        ModuleName name,
        @Nullable IG5Type ownerType,
        VisibilityScope visibilityScope,
        INamespaceRegistry namespaceRegistry,
        INamespaceContext namespaceContext,
        Set<G5EnvAnnotation> annotations,
        boolean excludeAnnotations,
        LangAlias langAlias,
        CompileContextBuilder.MethodKindFilter methodKindFilter,
        Set<? extends IG5InnerTypeSpec> innerTypeSpecs,
        TypeResolver typeResolver,
        ICompileEnvironment compileEnvironment
    )
    {
        CompileContextBuilder contextBuilder = CompileContextBuilder.create(name, ownerType, langAlias)
                                             .setNamespaceRegistry(namespaceRegistry)
                                             .setNamespaceContext(namespaceContext)
                                             .setVisibilityScope(visibilityScope)
                                             .setCompileEnvironment(compileEnvironment)
                                             .setAnnotations(annotations, excludeAnnotations)
                                             .setMethodKindFilter(methodKindFilter)
                                             .setDataScope(typeResolver)
                                             .setInnerTypeSpecs(innerTypeSpecs);
        SourceCompiler compiler = new SourceCompiler(ast, contextBuilder);
        // Compilation runs first. Its errors become the diagnostics of the result, and the same
        // compiler later answers isIncluded and getNamespaceUsages.
        DiagnosticsSource diagnosticsSource = compiler.compile();
        List<ICompileTimeMetaMethod> instanceMethods = new ArrayList<>(ast.getMethods().size());
        List<ICompileTimeMetaMethod> staticMethods = new ArrayList<>();
        // When the owner type's spec is abstract, the interface is built from the abstract method
        // declarations instead of the regular ones.
        List<? extends MethodDeclaration> methodDeclarations =
            contextBuilder.getOwnerType() != null
                && contextBuilder.getOwnerType().getSpec().isAbstract()
            ? ast.getAbstractMethods()
            : ast.getMethods()
        ;
        for (MethodDeclaration method : methodDeclarations)
        {
            // A method enters the interface only when both checks pass. isStatic then decides
            // which of the two lists it joins.
            if (CompilerTypeUtils.hasAssignedValue(method) && compiler.isIncluded(method))
            {
                if (method.isStatic())
                {
                    staticMethods.add(method.getMetaMethod());
                }
                else
                {
                    instanceMethods.add(method.getMetaMethod());
                }
            }
        }
        Set<Object> constantNames = new HashSet<>(ast.getConstants().size());
        // Null-valued constants are filtered out before the name check. Because && short-circuits,
        // they never claim a name. constantNames.add returns false for an English name already
        // seen, so among constants sharing a name only the first in declaration order is kept.
        List<IMetaConstant> constants =
            StreamSupport.stream(ast.getConstants())
            .filter(CompilerTypeUtils::hasAssignedValue)
            .map(d -> (IMetaConstant) d.getMetaProperty())
            .filter(c -> c.getValue() != null && constantNames.add(c.getQNames().enName()))
            .collect(Collectors.toList());
        // Without an owner type the spec is null. The namespace comes from the module name either
        // way.
        TypeInterface typeInterface =
            new TypeInterface
            (
                ownerType == null
                    ? null
                    : ownerType.getSpec(),
                name.namespace,
                instanceMethods,
                staticMethods,
                constants
            );
        // Meta object keys are qualified with the English form of the module namespace.
        Namespace namespace = name.namespace.en();
        Map<QName, ICompileTimeMetaObject> metaObjects = new HashMap<>(ast.getTypeMetas().size());
        for (ModuleTypeMeta metaObject : ast.getTypeMetas())
        {
            // Meta objects that fail the assigned-value check or have a null or empty name are
            // skipped.
            if (!CompilerTypeUtils.hasAssignedValue(metaObject)
                || G5Strings.isNullOrEmpty(metaObject.getName()))
            {
                continue;
            }
            // putIfAbsent keeps the first object under a name. Type metas are processed before
            // type declarations, so a declaration whose name matches a type meta is not stored.
            Maps.putIfAbsent(metaObjects, QName.create(namespace, metaObject.getName()), metaObject.getMetaObject());
        }
        // Declared enumerations and contracts follow, under the same rules.
        for (ModuleTypeDecl decl : ast.getTypeDecls())
        {
            // Only declarations that carry a meta object are added.
            if (decl.getMetaObject() != null)
            {
                Maps.putIfAbsent(metaObjects, QName.create(namespace, decl.getName()), decl.getMetaObject());
            }
        }
        return new CompilationResult
        (
            typeInterface,
            metaObjects,
            compiler.getNamespaceUsages(),
            diagnosticsSource.getErrors()
        );
    }

    /**
     * Combines the interfaces of several modules with the same owner into one, collecting
     * conflicts instead of failing on them. Only an owner mismatch throws.
     */
    public static MergedModuleInterface merge(List<ModuleInterface> interfaces)
    {
        // A single interface is returned as is, without any owner or conflict checks.
        if (interfaces.size() == 1)
        {
            return new MergedModuleInterface(interfaces.get(0));
        }
        Map<QName, ICompileTimeMetaObject> metaObjects = new HashMap<>();
        Map<Object, IMetaConstant> constantsMap = new HashMap<>();
        // methodsMap holds instance and static methods together under their default-language
        // qualified name, so the conflict check sees both kinds. The two maps below keep them
        // apart for the merged result. ArrayListMultimap keeps repeated entries, so no method is
        // lost.
        Multimap<Object, ICompileTimeMetaMethod> methodsMap = ArrayListMultimap.create();
        Multimap<Object, ICompileTimeMetaMethod> instanceMethodsMap = ArrayListMultimap.create();
        Multimap<Object, ICompileTimeMetaMethod> staticMethodsMap = ArrayListMultimap.create();
        G5TypeSpec resultOwner = null;
        Set<QName> duplicateNames = new HashSet<>();
        Multimap<String, Pair<ICompileTimeMetaMethod, NamespaceTerm>> methodMultiMap = HashMultimap.create();
        Multimap<String, NamespaceTerm> constantMultiMap = HashMultimap.create();
        // Records the namespace of the module each method came from, so a conflict can be reported
        // with its origin.
        Map<ICompileTimeMetaMethod, NamespaceTerm> methodNamespaces = new HashMap<>();
        Map<Object, NamespaceTerm> constantNamespaces = new HashMap<>();
        for (ModuleInterface moduleInterface : interfaces)
        {
            TypeInterface typeInterface = moduleInterface.getTypeInterface();
            // The first interface sets the owner. Any later interface with a different owner,
            // including a null one when the first owner is set, causes an
            // IllegalArgumentException.
            if (resultOwner == null)
            {
                resultOwner = typeInterface.owner();
            }
            else if (!resultOwner.equals(typeInterface.owner()))
            {
                throw new IllegalArgumentException
                (
                    "Different owners: " + resultOwner + " vs " + typeInterface.owner()
                );
            }
            for (Map.Entry<QName, ICompileTimeMetaObject> metaObjectEntry : moduleInterface.getMetaObjects().entrySet())
            {
                // A repeated meta object name is kept as a duplicate; the later module's object
                // replaces the earlier one in the map.
                if (metaObjects.put(metaObjectEntry.getKey(), metaObjectEntry.getValue()) != null)
                {
                    duplicateNames.add(metaObjectEntry.getKey());
                }
            }
            for (IMetaConstant constant : typeInterface.constants)
            {
                // On a repeated constant the later one is stored and the clash is recorded against
                // the namespace of the module that held the earlier one and this one's.
                NamespaceTerm earlier = constantNamespaces.put(constant.getQNames().inDefault(), typeInterface.getNamespace2());
                // Worked example: modules A, B and C each define constant X. At B, earlier is A's
                // namespace, and X gets A's and B's namespaces. At C, earlier is B's namespace, so
                // X ends with A, B and C. constantsMap holds C's constant.
                if (constantsMap.put(constant.getQNames().inDefault(), constant) != null)
                {
                    constantMultiMap.put(constant.getQNames().inDefault().getName(), earlier);
                    constantMultiMap.put(constant.getQNames().inDefault().getName(), typeInterface.getNamespace2());
                }
            }
            // Instance and static methods are never replaced, only appended. All of them reach the
            // merged lists, including the ones that clash.
            for (ICompileTimeMetaMethod method : typeInterface.methods)
            {
                methodsMap.put(method.getQNames().inDefault(), method);
                instanceMethodsMap.put(method.getQNames().inDefault(), method);
                methodNamespaces.put(method, typeInterface.getNamespace2());
            }
            for (ICompileTimeMetaMethod method : typeInterface.staticMethods)
            {
                methodsMap.put(method.getQNames().inDefault(), method);
                staticMethodsMap.put(method.getQNames().inDefault(), method);
                methodNamespaces.put(method, typeInterface.getNamespace2());
            }
            /*
                Проверка методов
            */
            for (Map.Entry<Object, Collection<ICompileTimeMetaMethod>> methodEntry : methodsMap.asMap().entrySet())
            {
                // findConflicts returns the methods of this name that some call could not tell
                // from another one of them.
                Set<ICompileTimeMetaMethod> duplicates =
                    MethodOverloads.findConflicts
                    (
                        null,
                        null,
                        methodEntry.getValue()
                    );
                // The check repeats over the whole methodsMap after each interface, so the same
                // clash can be found again. HashMultimap stores a key-value pair equal to one
                // already present only once.
                for (ICompileTimeMetaMethod duplicate : duplicates)
                {
                    methodMultiMap.put(duplicate.getQNames().inDefault().getName(), new Pair<>(duplicate, methodNamespaces.get(duplicate)));
                }
            }
        }
        // The merged type interface takes its namespace from the owner's qualified names, not from
        // any of the merged modules.
        TypeInterface typeInterface =
            new TypeInterface
            (
                resultOwner,
                resultOwner.getQNames().getNamespace(),
                ImmutableList.copyOf(instanceMethodsMap.values()),
                ImmutableList.copyOf(staticMethodsMap.values()),
                ImmutableList.copyOf(constantsMap.values())
            );
        // The ModuleInterface constructor copies metaObjects into an immutable map.
        ModuleInterface moduleInterface = new ModuleInterface(typeInterface, metaObjects);
        return new MergedModuleInterface(moduleInterface, duplicateNames, methodMultiMap, constantMultiMap);
    }
}
