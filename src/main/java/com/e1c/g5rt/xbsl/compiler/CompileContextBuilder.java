/*
 * Collects the settings needed to compile one module in a mutable builder. create fills every
 * field with a default, and chained setters then replace single values; each setter returns the
 * same instance. The create defaults are: no annotations with any annotation allowed, a default
 * compile environment over a fresh type registry, and visibility taken from the owner type or
 * SUBSYSTEM. It also sets a namespace registry where all namespaces exist, a diagnostic collector
 * with default options, an empty type resolver, all method kinds, no inner type specs, a null
 * extra resolver and two new empty meta-object maps. The fields are package-private, so code in
 * this package reads the built settings directly.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5InnerTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutExProvider;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5EnvAnnotation;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.engine.util.DefaultCompileEnvironment;
import com.e1c.g5rt.xbsl.engine.util.DefaultTypeRegistry;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CompileContextBuilder
{
    ModuleName moduleName;
    /**
     * May stay null; create then falls back to SUBSYSTEM visibility.
     */
    @Nullable IG5Type ownerType;

    Set<G5EnvAnnotation> annotations;
    /**
     * Paired with annotations: when true, an empty annotation set is acceptable to the
     * constructor.
     */
    boolean anyAnnotationsAllowed;

    VisibilityScope visibilityScope;
    INamespaceRegistry namespaceRegistry;
    INamespaceContext namespaceContext;

    DirectiveValidator directiveValidator;
    LangAlias alias;
    DiagnosticReporter diagnosticsSink;
    TypeResolver dataScope;

    MethodKindFilter methodKindFilter;
    Set<? extends IG5InnerTypeSpec> innerTypeSpecs;

    /**
     * Null after create; only setExtraResolver gives it a value.
     */
    MetaObjectRegistry extraResolver;
    ICompileEnvironment compileEnvironment;

    /**
     * create gives each table its own new HashMap, so the primary and secondary tables never start
     * as the same map.
     */
    Map<G5TypeSpec, ICompileTimeMetaObject> metaObjects;
    Map<G5TypeSpec, ICompileTimeMetaObject> secondaryMetaObjects;

    private CompileContextBuilder(
        Set<G5EnvAnnotation> annotations,
        boolean anyAnnotationsAllowed,
        ICompileEnvironment compileEnvironment,
        ModuleName moduleName,
        @Nullable IG5Type ownerType,
        VisibilityScope visibilityScope,
        INamespaceRegistry namespaceRegistry,
        INamespaceContext namespaceContext,
        DirectiveValidator directiveValidator,
        LangAlias langAlias,
        DiagnosticReporter diagnosticsSink,
        TypeResolver dataScope,
        MethodKindFilter methodKindFilter,
        Set<? extends IG5InnerTypeSpec> innerTypeSpecs,
        MetaObjectRegistry extraResolver,
        Map<G5TypeSpec, ICompileTimeMetaObject> metaObjects,
        Map<G5TypeSpec, ICompileTimeMetaObject> secondaryMetaObjects)
    {
        // The constructor rejects the combination of no annotations and anyAnnotationsAllowed
        // false with Guava's IllegalArgumentException. create passes an empty set with true, which
        // satisfies it.
        Preconditions.checkArgument(!annotations.isEmpty() || anyAnnotationsAllowed);

        this.annotations = annotations;
        this.anyAnnotationsAllowed = anyAnnotationsAllowed;
        this.compileEnvironment = compileEnvironment;
        this.moduleName = moduleName;
        this.ownerType = ownerType;
        this.visibilityScope = visibilityScope;
        this.namespaceRegistry = namespaceRegistry;
        this.namespaceContext = namespaceContext;
        this.directiveValidator = directiveValidator;
        this.alias = langAlias;
        this.diagnosticsSink = diagnosticsSink;
        this.dataScope = dataScope;
        this.methodKindFilter = methodKindFilter;
        this.innerTypeSpecs = innerTypeSpecs;
        this.extraResolver = extraResolver;
        this.metaObjects = metaObjects;
        this.secondaryMetaObjects = secondaryMetaObjects;
    }

    /**
     * moduleName must be non-null, while ownerType may be null. The visibility scope is read from
     * the owner's spec when there is an owner and is SUBSYSTEM otherwise; it is fixed at this
     * point.
     */
    public static CompileContextBuilder create(ModuleName moduleName, @Nullable IG5Type ownerType, LangAlias alias)
    {
        G5Preconditions.checkArgumentNotNull(moduleName);

        return new CompileContextBuilder(
            Collections.emptySet(),
            true,
            new DefaultCompileEnvironment(new DefaultTypeRegistry(), IStructureLayoutExProvider.DUMMY),
            moduleName,
            ownerType,
            (ownerType != null) ? ownerType.getSpec().getVisibilityScope() : VisibilityScope.SUBSYSTEM,
            INamespaceRegistry.ALL_EXISTS,
            INamespaceContext.allImportedVisibleSamePriorityExceptStd(),
            DirectiveValidator.DEFAULT_VALIDATOR,
            alias,
            new DiagnosticCollector(CompileOptions.DEFAULT_OPTIONS),
            TypeResolver.EMPTY,
            MethodKindFilter.ALL,
            Collections.emptySet(),
            null,
            new HashMap<>(),
            new HashMap<>());
    }

    /**
     * Like most setters below, passes the argument through G5Preconditions.checkArgumentNotNull
     * before storing it and returns this for chaining.
     */
    public CompileContextBuilder setNamespaceRegistry(final INamespaceRegistry namespaceRegistry)
    {
        this.namespaceRegistry = G5Preconditions.checkArgumentNotNull(namespaceRegistry);
        return this;
    }

    public CompileContextBuilder setNamespaceContext(final INamespaceContext namespaceContext)
    {
        this.namespaceContext = G5Preconditions.checkArgumentNotNull(namespaceContext);
        return this;
    }

    /**
     * Unlike the other setters, this one accepts null. It does not touch visibilityScope, which
     * create derived from the owner type, so call setVisibilityScope as well if the scope must
     * follow the new owner.
     */
    public CompileContextBuilder setOwnerType(@Nullable final IG5Type ownerType)
    {
        this.ownerType = ownerType;
        return this;
    }

    public CompileContextBuilder setCompileEnvironment(final ICompileEnvironment compileEnvironment)
    {
        this.compileEnvironment = G5Preconditions.checkArgumentNotNull(compileEnvironment);
        return this;
    }

    /**
     * Stores both values together so the annotation set and the permission to use any annotation
     * are replaced at once.
     */
    public CompileContextBuilder setAnnotations(final Set<G5EnvAnnotation> annotations, final boolean anyAnnotationsAllowed)
    {
        this.annotations = G5Preconditions.checkArgumentNotNull(annotations);
        this.anyAnnotationsAllowed = anyAnnotationsAllowed;
        return this;
    }

    public CompileContextBuilder setVisibilityScope(final VisibilityScope visibilityScope)
    {
        this.visibilityScope = G5Preconditions.checkArgumentNotNull(visibilityScope);
        return this;
    }

    /**
     * Stores the given validator in directiveValidator.
     */
    public CompileContextBuilder setMethodContext(final DirectiveValidator directiveValidator)
    {
        this.directiveValidator = G5Preconditions.checkArgumentNotNull(directiveValidator);
        return this;
    }

    /**
     * Устанавливает основную таблицу метаобъектов.
     */
    public CompileContextBuilder setMetaObjects(final Map<G5TypeSpec, ICompileTimeMetaObject> metaObjects)
    {
        this.metaObjects = G5Preconditions.checkArgumentNotNull(metaObjects);
        return this;
    }

    /**
     * Устанавливает вторичную таблицу метаобъектов.
     */
    public CompileContextBuilder setSecondaryMetaObjects(final Map<G5TypeSpec, ICompileTimeMetaObject> metaObjects)
    {
        this.secondaryMetaObjects = G5Preconditions.checkArgumentNotNull(metaObjects);
        return this;
    }

    /**
     * Replacing the sink also changes what getTypeTable returns, because that value is read from
     * the sink.
     */
    public CompileContextBuilder setDiagnosticsSink(final DiagnosticReporter diagnosticsSink)
    {
        this.diagnosticsSink = G5Preconditions.checkArgumentNotNull(diagnosticsSink);
        return this;
    }

    public CompileContextBuilder setDataScope(final TypeResolver dataScope)
    {
        this.dataScope = G5Preconditions.checkArgumentNotNull(dataScope);
        return this;
    }

    public CompileContextBuilder setModuleName(final ModuleName moduleName)
    {
        this.moduleName = G5Preconditions.checkArgumentNotNull(moduleName);
        return this;
    }

    public CompileContextBuilder setMethodKindFilter(final MethodKindFilter methodKindFilter)
    {
        this.methodKindFilter = G5Preconditions.checkArgumentNotNull(methodKindFilter);
        return this;
    }

    public CompileContextBuilder setInnerTypeSpecs(final Set<? extends IG5InnerTypeSpec> innerTypeSpecs)
    {
        this.innerTypeSpecs = G5Preconditions.checkArgumentNotNull(innerTypeSpecs);
        return this;
    }

    /**
     * After create this is the only way extraResolver becomes non-null.
     */
    public CompileContextBuilder setExtraResolver(final MetaObjectRegistry extraResolver)
    {
        this.extraResolver = G5Preconditions.checkArgumentNotNull(extraResolver);
        return this;
    }

    /**
     * Returns the CompileOptions held by the current diagnostics sink; with the create default
     * that is CompileOptions.DEFAULT_OPTIONS.
     */
    public CompileOptions getTypeTable()
    {
        return diagnosticsSink.getSettings();
    }

    public IG5Type getOwnerType()
    {
        return ownerType;
    }

    /**
     * Selects which methods the compile context admits; create starts with ALL.
     */
    public enum MethodKindFilter
    {
        /**
         * Все методы
         */
        ALL,

        /**
         * Статические методы
         */
        STATIC,

        /**
         * Нестатические методы
         */
        NON_STATIC,
    }
}
