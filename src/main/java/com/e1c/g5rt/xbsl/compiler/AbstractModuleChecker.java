/*
 * Checks a parsed module's declarations and builds the compile-time meta objects that later
 * lookups use. checkModule clears the model and calls checkMembers, which runs in a fixed order:
 * imports, collectTypes, constants, checkTypeFields, then checkMethodSets. Each step relies on
 * what the earlier ones stored in importedNamespaces, innerTypeMetaObjects, constantChecks and
 * methodsByMeta. Type names resolve through resolveTypeCandidates and resolveQualifiedTypeWith,
 * which prefer types declared in the module over imported ones. Method calls resolve through
 * lookupMethod and findMethodsForCall, which search the runtime scope, the module's own methods,
 * the owner type and then the global meta objects.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5AnnotationType;
import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5SingletonType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5InnerTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IG5TypeSpecRef;
import com.e1c.g5rt.types.base.EnumTypeG5Type;
import com.e1c.g5rt.types.base.FuncG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.base.VoidG5Type;
import com.e1c.g5rt.types.collections.ReadableCollectionG5Type;
import com.e1c.g5rt.types.collections.ReadableMapG5Type;
import com.e1c.g5rt.types.struct.layout.IStructureLayout;
import com.e1c.g5rt.types.struct.layout.StructureLayoutEx;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.INamespaceSet;
import com.e1c.g5rt.types.utils.IQNamed;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.NameLookup;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceContextWithImports;
import com.e1c.g5rt.types.utils.NamespaceSet;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.TypePresentationUtils;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.types.vals.G5EnvAnnotation;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.utils.common.collections.G5Collections;
import com.e1c.g5rt.xbsl.api.BslObjectType;
import com.e1c.g5rt.xbsl.api.GettingMetaObjectException;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IExtendedCompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.IMeta;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.compiler.internal.ast.util.ExprEvaluator;
import com.e1c.g5rt.xbsl.engine.corelib.impl.EnumTypeMeta;
import com.e1c.g5rt.xbsl.engine.runtime.BuiltinClassProperties;
import com.e1c.g5rt.xbsl.engine.runtime.GenericUtils;
import com.e1c.g5rt.xbsl.engine.runtime.MethodLookupResult;
import com.e1c.g5rt.xbsl.engine.runtime.MethodResolver;
import com.e1c.g5rt.xbsl.engine.runtime.OverloadResolver;
import com.e1c.g5rt.xbsl.engine.runtime.OverloadResult;
import com.e1c.g5rt.xbsl.engine.runtime.RuntimeScope;
import com.e1c.g5rt.xbsl.engine.util.MethodPresentation;
import com.e1c.g5rt.xbsl.engine.util.NameKey;
import com.e1c.g5rt.xbsl.language.G5NodeUtils;
import com.e1c.g5rt.xbsl.language.model.AnnotatedNode;
import com.e1c.g5rt.xbsl.language.model.AnnotationNode;
import com.e1c.g5rt.xbsl.language.model.BlockStatement;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.ConstructorDeclaration;
import com.e1c.g5rt.xbsl.language.model.CtorArgument;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.EnumDeclaration;
import com.e1c.g5rt.xbsl.language.model.EnumItem;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.InterfaceDeclaration;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.FuncTypeUsage;
import com.e1c.g5rt.xbsl.language.model.GenTypeUsage;
import com.e1c.g5rt.xbsl.language.model.ImportNode;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModelNode;
import com.e1c.g5rt.xbsl.language.model.ModelPackage;
import com.e1c.g5rt.xbsl.language.model.ModuleClassMeta;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeDecl;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeMeta;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.QualifiedTypeName;
import com.e1c.g5rt.xbsl.language.model.StructField;
import com.e1c.g5rt.xbsl.language.model.StructureTypeMeta;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.TypeReference;
import com.e1c.g5rt.xbsl.language.model.TypeUsage;
import com.e1c.g5rt.xbsl.language.model.VisibleNode;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;
import com.e1c.g5rt.xbsl.language.services.BslGrammarAccess;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaObject;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaProperty;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.Maps;
import java8.util.function.BiFunction;
import java8.util.function.Predicate;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;

/**
 * The unchecked suppression covers the raw Map casts that put declared G5SimpleType keys into
 * innerTypeMetaObjects, whose declared key type is IG5InnerTypeSpec.
 */
@SuppressWarnings("unchecked")
abstract class AbstractModuleChecker extends ConstantExpressionEvaluator {

	protected final ModuleNode module;
	protected final ModuleName moduleName;

	protected final VisibilityScope scope;
	protected final ICompileEnvironment compileEnvironment;

	/**
	 * These two maps are only handed on to CompilerTypeUtils.createMetaObject in metaObjectOf,
	 * together with the module's own inner types.
	 */
	protected final Map<G5TypeSpec, ICompileTimeMetaObject> metaObjectsByType;
	protected final Map<G5TypeSpec, ICompileTimeMetaObject> secondaryMetaObjectsByType;

	protected final LangAlias langAlias;
	/**
	 * Meta object of the owner type, or null when the builder names no owner; lookupInOwnerType
	 * and findMethodsForCall touch it only when context.ownerType is non-null.
	 */
	protected ICompileTimeMetaObject typeMetaObject;
	/**
	 * Both method meta objects are built at the end of checkMethods and stay null before it, so
	 * method lookups through lookupMethod or findMethodsForCall need checkMethodSets to have run.
	 */
	protected ICompileTimeMetaObject methodsMetaObject;
	protected ICompileTimeMetaObject abstractMethodsMetaObject;
	/**
	 * When set, its meta object is the first place lookupMethod and findMethodsForCall search for
	 * an unqualified method name.
	 */
	protected RuntimeScope runtimeScope;
	protected ExprEvaluator exprEvaluator;
	/**
	 * Identity map from each built MetaMethod to its declaration, so two methods with equal
	 * signatures stay separate entries; overload checks remove losers from it, and
	 * checkImplementations walks what is left.
	 */
	protected Map<MetaMethod, MethodDeclaration> methodsByMeta = new IdentityHashMap<>();
	/**
	 * Filled by markNamespace: for each type spec, the namespace terms it was reached through and
	 * whether its usage is enabled.
	 */
	protected final Map<G5TypeSpec, NamespaceUsage> namespaceUsages = new HashMap<>();
	/**
	 * Types declared in or nested under this module; a null value means the type is registered but
	 * its meta object is not built yet. The key set is what makes a type count as local during
	 * name resolution.
	 */
	protected Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerTypeMetaObjects = new HashMap<>();
	/**
	 * Specs whose meta-object failure has already been reported, so metaObjectOf reports each
	 * failing spec once.
	 */
	private final Set<G5TypeSpec> reportedSpecs = new HashSet<>();
	/** The module constants whose check has begun, each mapped to whether it has ended. */
	private final Map<ConstantDeclaration, Boolean> constantChecks = new HashMap<>();
	/**
	 * Kept in a field so checkModuleConstant uses the same flag whether it is called from the main
	 * loop or early from checkNamedConstant.
	 */
	private boolean constantsFromSource;

	private final INamespaceRegistry namespaceRegistry;

	private final INamespaceContext namespaceContext;
	protected INamespaceSet importedNamespaces;
	/**
	 * Built on the first call to getImportContext and never reset, so it reflects
	 * importedNamespaces as they stand at that first call.
	 */
	private INamespaceContext cachedImportContext;

	/**
	 * Both spellings of this term are forbidden as structure or class field names in
	 * checkFieldNames, compared without case.
	 */
	private static final Term typeTerm = Term.term("Type", "Тип");

	/**
	 * Copies the builder's settings; field initializers have already run, so innerTypeMetaObjects
	 * is still empty when the owner's meta object is looked up here, and that lookup also records
	 * the owner's namespace usage.
	 */
	protected AbstractModuleChecker(ModuleNode module, CompileContextBuilder builder) {
		super(builder);
		this.module = module;
		moduleName = builder.moduleName;

		scope = builder.visibilityScope;
		compileEnvironment = builder.compileEnvironment;
		metaObjectsByType = builder.metaObjects;
		secondaryMetaObjectsByType = builder.secondaryMetaObjects;
		namespaceRegistry = builder.namespaceRegistry;
		namespaceContext = builder.namespaceContext;
		langAlias = builder.alias;
		if (builder.ownerType != null) {
			typeMetaObject = getMetaObject(builder.ownerType, null);
		} else {
			typeMetaObject = null;
		}
	}

	/**
	 * Проверка корректности типов и видимости их члена модуля (включая методы).
	 */
	public DiagnosticsSource checkModule() {
		// checkModule always passes fromSource as true, after CompilerTypeUtils clears the module
		// model.
		CompilerTypeUtils.clearModuleModel(module);
		return checkMembers(true);
	}

	/**
	 * Проверка корректности типов и видимости их члена модуля (включая методы).
	 *
	 * @param fromSource признак проверки исходного текста модулей.
	 * @return источник диагностики с результатами проверки.
	 */
	protected DiagnosticsSource checkMembers(final boolean fromSource) {
		// Stamps the module as checked and copies name and owner type from the compile context
		// onto the model.
		module.setChecked(true);
		module.setModuleName(context.moduleName);
		module.setModuleType(context.ownerType);

		// Seeds the context's inner types with null meta objects so they count as local types from
		// the start of resolution.
		for (IG5InnerTypeSpec innerRType : context.innerTypeSpecs) {
			innerTypeMetaObjects.put(innerRType, null);
		}

		// Проверка импортов
		Set<NamespaceTerm> importedNamespaceSet = new HashSet<>();
		for (ImportNode nsImport : module.getImports()) {
			Namespace namespace = nsImport.getNamespace();
			// An import whose namespace is unknown or not in use is reported inside checkNamespace
			// and kept out of the set; duplicates are found by the registry term, not the written
			// text.
			if (checkNamespace(namespaceContext, namespace, nsImport, true)) {
				if (!importedNamespaceSet.add(namespaceRegistry.getTerm(namespace))) {
					reportWarning(IMessageList.Messages.namespace__0__already_imported(namespace.asString()),
						nsImport, DiagnosticCode.DUPLICATED_IMPORT);
				}
			}
		}

		// Set before collectTypes so every type lookup from here on sees the imports through
		// getImportContext.
		importedNamespaces = NamespaceSet.of(importedNamespaceSet);

		// Проверяем типы модуля
		collectTypes(fromSource);

		// Проверяем константы модуля
		constantsFromSource = fromSource;
		// Cleared so that a second checkMembers run checks every constant again instead of
		// treating them as done.
		constantChecks.clear();
		// Constants are walked in declaration order, but checkNamedConstant may check a later one
		// earlier, when an initializer names it; the map makes the later turn a no-op.
		for (ConstantDeclaration constDecl : module.getConstants()) {
			checkModuleConstant(constDecl);
		}
		// Fields come after constants so their initializers can name module constants, and after
		// collectTypes so their types can be any module type.
		checkTypeFields(fromSource);

		// Проверяем методы модуля
		checkMethodSets(fromSource);

		return diagnostics;
	}

	/** Checks a module constant once: in its turn, or earlier where an initializer names it. */
	private void checkModuleConstant(ConstantDeclaration constDecl) {
		// putIfAbsent both tests and records the start: a non-null previous value means the
		// constant was already handled. An excluded constant is marked ended at once, so
		// checkNamedConstant skips it instead of reporting a cycle.
		if (constantChecks.putIfAbsent(constDecl, false) != null || !checkMemberIncluded(constDecl)) {
			constantChecks.put(constDecl, true);
			return;
		}

		checkContractVisibility(constDecl, constDecl::getName);
		checkConstant(constDecl, constantsFromSource);
		// Marked ended only after the check, so while its initializer is checked a reference back
		// to it is seen as begun but not ended.
		constantChecks.put(constDecl, true);
	}

	/**
	 * Checks now the module constant that a constant's initializer names before the constant's own turn, so constants
	 * may name each other in any order. A constant named by its own initializer, directly or through other constants,
	 * is reported.
	 *
	 * @return whether the name is reported or names a constant declared just now.
	 */
	protected boolean checkNamedConstant(NamedTypeRef name) {
		// A name with a namespace part can never be a module constant.
		if (!name.getNamespace().isEmpty()) {
			return false;
		}
		for (ConstantDeclaration constDecl : module.getConstants()) {
			// Names are compared with equals, so only the exact spelling matches; constants
			// already ended are skipped because they are declared and resolve normally.
			if (!name.getName().equals(constDecl.getName()) || Boolean.TRUE.equals(constantChecks.get(constDecl))) {
				continue;
			}
			// Begun but not ended means the name occurs in its own initializer chain. Example: A =
			// B + 1 and B = A * 2; checking A reaches B, begins B, and B's reference to A finds A
			// begun, so that reference is reported.
			if (constantChecks.containsKey(constDecl)) {
				reportError(IMessageList.Messages.can_not_use_variable_in_its_initializer(name.getName()), name,
					DiagnosticCode.USE_NO_INIT);
				return true;
			}
			// A constant named in a lambda of an initializer is still declared among the module's.
			ScopeState frame = currentFrame();
			Scope savedScope = frame.scope;
			// The scope is switched to rootScope so the constant is declared at module level even
			// when the reference sits in a nested scope such as a lambda, and restored right
			// after.
			frame.scope = rootScope;
			checkModuleConstant(constDecl);
			frame.scope = savedScope;
			// checkVariable gives a constant a meta property when it declares it; a constant
			// rejected for clashing with an enum item gets none, so false is returned.
			return constDecl.getMetaProperty() != null;
		}
		return false;
	}

	/**
	 * Возвращает true, если одна из аннотаций узла входит в набор аннотаций компиляции,
	 * либо если у узла нет аннотаций окружения и разрешены любые аннотации.
	 * Не учитывает параметры аннотаций.
	 */
	protected boolean isIncludedByAnnotations(AnnotatedNode annotated) {
		boolean hasEnvAnnotation = false;
		// Reads the annotation each node resolved to, which resolveAnnotation stores; callers run
		// computeAnnotations first so these are filled in.
		for (AnnotationNode nodeAn : annotated.getAnnotationNodes()) {
			if (context.annotations.contains(nodeAn.getAnnotation())) {
				return true;
			}
			if (nodeAn.getAnnotation() instanceof G5EnvAnnotation) {
				hasEnvAnnotation = true;
			}
		}
		// Example: a node with no annotations, or with only non-environment ones outside the set,
		// is included just when any annotations are allowed; a node with an environment annotation
		// outside the set is always excluded.
		return !hasEnvAnnotation && context.anyAnnotationsAllowed;
	}

	public Map<G5TypeSpec, NamespaceUsage> getNamespaceUsages() {
		return namespaceUsages;
	}

	/**
	 * Запоминаем использование пространства имен спецификации
	 *
	 * @param spec   спецификация текущего типа
	 */
	protected void markTypeSpec(G5TypeSpec spec, Boolean enable) {
		markNamespace(spec, spec, enable);
	}

	/**
	 * Запоминаем использование пространства имен члена типа
	 *
	 * @param type   текущий тип
	 * @param meta   мета-информация текущего типа
	 */
	protected <T extends IMeta & IQNamed> void markType(IG5Type type, T meta) {
		// Enum type values record their usage under the enum type spec itself; other members
		// record it under the spec that owns the meta.
		if (type.getSpec() == EnumTypeG5Type.INSTANCE) {
			markNamespace(type.getSpec(), meta, null);
		} else {
			markNamespace(meta.owner(), meta, null);
		}
	}

	private void markNamespace(G5TypeSpec spec, IQNamed anchor, Boolean enable) {
		// resolveQualifiedTypeWith marks a spec even when none was found, so a null spec is
		// ignored here.
		if (spec == null) {
			return;
		}
		NamespaceTerm nsTerm = anchor.getQNames().getNamespace();
		// Both language forms of the namespace are added to the inherited registeredNames set.
		registeredNames.add(nsTerm.ru());
		registeredNames.add(nsTerm.en());
		// One usage record per spec, collecting every namespace term the spec was reached through.
		NamespaceUsage usage = Maps.computeIfAbsent(namespaceUsages, spec, s -> new NamespaceUsage());
		usage.terms.add(nsTerm);

		// An explicit FALSE disables usage and TRUE (a qualified use) enables it again; null leaves
		// the current state alone.
		if (enable != null) {
			usage.enabled = enable;
		}
	}

	private void collectTypes(boolean fromSource) {
		HashSet<NameKey> typeNames = new HashSet<>(module.getTypeDecls().size() + module.getTypeMetas().size());
		// Declared types are registered first and object metas second; both share typeNames, and
		// checkNestedTypeNames adds to it too, so names clash across all three groups.
		for (ModuleTypeDecl typeDecl : module.getTypeDecls()) {
			if (!checkMemberIncluded(typeDecl)) {
				continue;
			}

			checkContractVisibility(typeDecl, typeDecl::getName);

			// A null type means no type could be built; the declaration then gets no module type,
			// and later passes skip it because its module type is null.
			G5SimpleType type = ModuleTypeFactory.createDeclaredType(typeDecl, moduleName, scope, isAbstractContract());
			if (type == null) {
				continue;
			}

			typeDecl.setModuleType(type);
			((Map) innerTypeMetaObjects).put(type, null);
			// The type stays registered even when its name is a duplicate; only an error is added.
			checkTypeNameUnique(typeDecl.getName(), typeDecl, typeNames);
			if (typeDecl instanceof EnumDeclaration) {
				// Enumerations get their meta object here at once, while contracts wait for
				// checkTypeFields so their parameter types can name any module type.
				checkEnumItems((EnumDeclaration) typeDecl);
				// As an enum module does, a declared enumeration has the static methods of all enumerations.
				setDeclaredMetaObject(typeDecl, new BslCtMetaObject(type, Collections.emptySet(), Collections.emptySet(),
					EnumTypeMeta.INSTANCE.getPermanentMetaMethods(), Collections.emptySet()));
			}
		}

		for (ModuleTypeMeta typeMeta : module.getTypeMetas()) {
			if (!checkMemberIncluded(typeMeta)) {
				continue;
			}

			checkContractVisibility(typeMeta, typeMeta::getName);

			// Structures and classes are registered with a null meta object; their fields are
			// named here but typed in checkTypeFields, after the constants.
			BslObjectType type = ModuleTypeFactory.createObjectType(typeMeta, moduleName, scope, isAbstractContract());
			if (type == null) {
				continue;
			}

			typeMeta.setType(type);
			innerTypeMetaObjects.put(type, null);

			checkTypeNameUnique(typeMeta.getName(), typeMeta, typeNames);

			checkFieldNames(typeMeta);
		}

		// Связываем типы с накопленными мета-информацией
		checkNestedTypeNames(typeNames);
	}

	/**
	 * Runs after all types are registered, so fields can use types declared later in the module, and after the
	 * constants are checked, so field initializers can name them.
	 */
	private void checkTypeFields(boolean fromSource) {
		for (ModuleTypeMeta typeMeta : module.getTypeMetas()) {
			// Object metas whose type could not be created are skipped.
			if (typeMeta.getType() == null) {
				continue;
			}

			for (StructField field : typeMeta.getFields()) {
				checkStructField(field, fromSource);
			}

			// The meta object is built after all its fields are checked, since the structure
			// layout reads each field's resolved type set and computed value.
			ICompileTimeMetaObject metaObject = createMetaObject(typeMeta);
			typeMeta.setMetaObject(metaObject);
			innerTypeMetaObjects.put(typeMeta.getType(), metaObject);
		}
		for (ModuleTypeDecl typeDecl : module.getTypeDecls()) {
			// Only contracts whose type was created in collectTypes get a meta object.
			if (typeDecl instanceof InterfaceDeclaration && typeDecl.getModuleType() != null) {
				setDeclaredMetaObject(typeDecl, createContractMetaObject((InterfaceDeclaration) typeDecl, fromSource));
			}
		}
	}

	/**
	 * Meta object of a contract declared in the module: its abstract methods, owned by the contract type. A method
	 * written with a body is reported and left out.
	 */
	private ICompileTimeMetaObject createContractMetaObject(InterfaceDeclaration contract, boolean fromSource) {
		List<ICompileTimeMetaMethod> methods = new ArrayList<>(contract.getMethods().size());
		for (MethodDeclaration methodDecl : contract.getMethods()) {
			// A method with a body is left out of the meta object after the report, and its
			// parameters are not checked.
			if (!methodDecl.isAbstract()) {
				reportError(IMessageList.Messages.normal_method_is_not_allowed_in_contracts(methodDecl.getName()),
					methodDecl, DiagnosticCode.NONABSTRACT_METHOD_IN_CONTRACT);
				continue;
			}
			computeAnnotations(methodDecl);
			// Parameters are checked in a fresh frame over rootScope, so their names are declared
			// in that frame and duplicates are reported, and the frame is dropped before the next
			// method.
			frameStack.add(new ScopeState(methodDecl, rootScope));
			for (ParameterDeclaration parameterDecl : methodDecl.getParameters()) {
				checkParameter(parameterDecl, fromSource);
			}
			frameStack.removeLast();
			// An unnamed method still has its parameters checked but gets no meta method.
			if (G5Strings.isNotNullOrEmpty(methodDecl.getName())) {
				methods.add(buildMetaMethod(methodDecl, fromSource));
			}
		}
		return new BslCtMetaObject(contract.getModuleType().getSpec(), Collections.emptySet(), methods,
			Collections.emptySet(), Collections.emptySet());
	}

	private void setDeclaredMetaObject(ModuleTypeDecl typeDecl, ICompileTimeMetaObject metaObject) {
		// Replaces the null placeholder that collectTypes put in innerTypeMetaObjects with the
		// built meta object.
		typeDecl.setMetaObject(metaObject);
		((Map) innerTypeMetaObjects).put(typeDecl.getModuleType(), metaObject);
	}

	private void checkNestedTypeNames(Set<NameKey> typeNames) {
		// Walks each top-level model node of the module and, for the included ones, every
		// TypeReference beneath it, registering the inner types those references name.
		for (EObject object : module.eContents()) {
			if (!(object instanceof ModelNode)) {
				continue;
			}
			ModelNode moduleContent = (ModelNode) object;

			// A node that already has an assigned value and that annotations exclude is skipped
			// before its annotations are computed.
			if (CompilerTypeUtils.hasAssignedValue(moduleContent) &&
				!isIncludedByAnnotations(moduleContent)) {
				continue;
			}

			// Проверяем имена вложенных типов
			computeAnnotations(moduleContent);
			if (isIncludedByAnnotations(moduleContent)) {
				for (TreeIterator<EObject> itFeatureIdentifiers = moduleContent.eAllContents(); itFeatureIdentifiers.hasNext(); ) {
					EObject childObject = itFeatureIdentifiers.next();

					if (!(childObject instanceof TypeReference)) {
						continue;
					}

					TypeReference typeRef = (TypeReference) childObject;

					G5SimpleType spec = findSimpleType(typeRef.getTypeName());
					if (spec == null) {
						continue;
					}

					// Only simple types from the compile context's data scope can have inner types
					// found this way; others are skipped.
					if (!context.dataScope.getSimpleTypes().contains(spec)) {
						continue;
					}

					String name = G5Strings.nullToEmptyString(typeRef.getReferenceName());

					for (InnerTypeLookup.InnerTypeMatch match : context.dataScope.findInnerTypes(langAlias, context.moduleName, scope, spec, name, typeRef)) {
						Term term = match.innerTypeSpec.getOwnName();
						// Each nested type's English name must be new; its Russian name is checked
						// too unless it is the same text. Example: a nested type whose English
						// name equals a module type name is reported, and its Russian name is not
						// checked.
						if (!typeNames.add(new NameKey(term.en()))) {
							// The match's start and end offsets narrow the error to the part of
							// the reference that names the nested type.
							reportError(match.start, match.end - match.start,
								IMessageList.Messages.type_with_name__0__already_defined(term.en()),
								typeRef, CompileDiagnostic.Severity.ERROR, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
							continue;
						}
						if (!term.ru().equals(term.en()) && !typeNames.add(new NameKey(term.ru()))) {
							reportError(match.start, match.end - match.start,
								IMessageList.Messages.type_with_name__0__already_defined(term.ru()),
								typeRef, CompileDiagnostic.Severity.ERROR, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
							continue;
						}
						// A nested type that passes is registered as local with a null meta
						// object, so later resolution prefers it.
						innerTypeMetaObjects.put(match.innerTypeSpec, null);
					}
				}
			}
		}
	}

	/** An enumeration has at least one item, and its item names are unique. */
	private void checkEnumItems(EnumDeclaration enumDecl) {
		// An empty enumeration is reported; the item loop below then finds nothing to compare.
		if (enumDecl.getItems().isEmpty()) {
			reportError(IMessageList.Messages.empty_enumeration__0(enumDecl.getName()), enumDecl, DiagnosticCode.OTHER);
		}
		Set<NameKey> names = new HashSet<>(enumDecl.getItems().size());
		for (EnumItem item : enumDecl.getItems()) {
			// Items with a null name are skipped; names are compared through NameKey.
			if (item.getName() != null && !names.add(new NameKey(item.getName()))) {
				reportError(IMessageList.Messages.item__0__of__1__enum_already_defined(item.getName(), enumDecl.getName()),
					item, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
			}
		}
	}

	private void checkFieldNames(ModuleTypeMeta typeMeta) {
		Set<NameKey> nameDeclarations = new HashSet<>(typeMeta.getFields().size());
		// For classes the built-in property names, in both languages, are taken first, so a field
		// cannot reuse them.
		if (typeMeta instanceof ModuleClassMeta) {
			for (QNames qNames : BuiltinClassProperties.INDEXES.keySet()) {
				nameDeclarations.add(new NameKey(qNames.enName()));
				nameDeclarations.add(new NameKey(qNames.ruName()));
			}
		}

		for (StructField structField : typeMeta.getFields()) {
			String fieldName = structField.getName();

			// A field with no name is marked invalid without a report; invalid fields are later
			// left out of the layout and the constructor checks.
			if (Strings.isNullOrEmpty(fieldName)) {
				structField.setInvalid(true);
				continue;
			}

			// Проверяем имя на допустимость
			if (typeTerm.en().equalsIgnoreCase(fieldName) || typeTerm.ru().equalsIgnoreCase(fieldName)) {
				reportError(IMessageList.Messages.object_field_with_name__0__forbidden(fieldName), structField,
					DiagnosticCode.FORBIDDEN_NAME);
				structField.setInvalid(true);
				continue;
			}

			// Проверяем на уникальность имени
			if (!nameDeclarations.add(new NameKey(fieldName))) {
				reportError(IMessageList.Messages.object_field_with_name__0__already_defined(fieldName), structField,
					DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
				structField.setInvalid(true);
			}
		}
	}

	boolean isAbstractContract() {
		// True only when the module has an owner type whose spec is abstract.
		return context.ownerType != null && context.ownerType.getSpec().isAbstract();
	}

	private void checkMethodSets(boolean fromSource) {
		// In a contract module every normal method is reported, even ones annotations would
		// exclude, and only abstract methods are checked; in a normal module only included
		// abstract methods are reported and normal methods are checked.
		if (isAbstractContract()) {
			if (!module.getMethods().isEmpty()) {
				for (MethodDeclaration methodDecl : module.getMethods()) {
					reportError(IMessageList.Messages.normal_method_is_not_allowed_in_contracts(methodDecl.getName()), methodDecl,
						DiagnosticCode.NONABSTRACT_METHOD_IN_CONTRACT);
				}
			}

			checkMethods(fromSource, module.getAbstractMethods());
		} else {
			if (!module.getAbstractMethods().isEmpty()) {

				for (MethodDeclaration methodDecl : module.getAbstractMethods()) {
					if (!checkMemberIncluded(methodDecl)) {
						continue;
					}
					reportError(IMessageList.Messages.abstract_method_is_not_allowed_in_normal_module(methodDecl.getName())
						, methodDecl
						, DiagnosticCode.ABSTRACT_METHOD_IN_NONABSTRACT_MODULE);
				}
			}

			checkMethods(fromSource, module.getMethods());
		}
	}

	private void checkContractVisibility(VisibleNode visItem, Supplier<String> nameMsgFun) {
		// In a contract module any written visibility scope is reported and replaced by LOCAL; the
		// supplier fetches the name only when a report is made.
		if (!isAbstractContract() || visItem.getVisibilityScopes().isEmpty()) {
			return;
		}

		reportError(IMessageList.Messages.visibility_scope_forbidden_in_contract(nameMsgFun.get()),
			visItem, DiagnosticCode.VISIBILITY_SCOPE_FORBIDDEN);
		visItem.getVisibilityScopes().clear();
		visItem.getVisibilityScopes().add(VisibilityScope.LOCAL);
	}

	/**
	 * Builds a meta method per included, named method, settles overloads inside the module, then
	 * against the owner and its bases, checks implementations, and finally builds
	 * methodsMetaObject and abstractMethodsMetaObject from what survives.
	 */
	void checkMethods(boolean fromSource, List<MethodDeclaration> methodDeclSet) {
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> allMeths = ArrayListMultimap.create(methodDeclSet.size(), 1);
		Set<ICompileTimeMetaMethod> allAbstractMeths = new HashSet<>();

		for (MethodDeclaration methodDecl : methodDeclSet) {
			if (!checkMemberIncluded(methodDecl)) {
				continue;
			}
			// With mark true, a method breaking the module's static or non-static rule is reported
			// as well as fixed.
			checkMethodKind(methodDecl, true);
			checkContractVisibility(methodDecl, methodDecl::getName);
			frameStack.add(new ScopeState(methodDecl, rootScope));
			for (ParameterDeclaration parameterDecl : methodDecl.getParameters()) {
				checkParameter(parameterDecl, fromSource);

				// A parameter whose type is NONE or VOID marks the method as having errors.
				if (isNoValueType(parameterDecl.getTypeInfo())) {
					methodDecl.setHasErrors(true);
				}
			}
			frameStack.removeLast();

			if (!G5Strings.isNotNullOrEmpty(methodDecl.getName())) {
				continue;
			}

			MetaMethod methodInfo = buildMetaMethod(methodDecl, fromSource);
			// When the built meta method counts a different number of parameters than the
			// declaration lists, the method is flagged as having errors.
			if (methodInfo.getParametersCount() != methodDecl.getParameters().size()) {
				methodDecl.setHasErrors(true);
			}
			// Registered before the case check below, so a method rejected for its spelling still
			// stays in methodsByMeta.
			methodsByMeta.put(methodInfo, methodDecl);

			String name = methodDecl.getName();
			NameKey key = new NameKey(name);
			List<ICompileTimeMetaMethod> existingMethods = allMeths.get(key);
			// A key hit whose first stored method is spelled differently is reported as the same
			// name in another case, and the new method is kept out of allMeths.
			if (!existingMethods.isEmpty() && !name.equals(existingMethods.get(0).getQNames().getName(LangAlias.DEFAULT))) {
				reportError(IMessageList.Messages.method__0__already_defined_with_other_case(name),
					methodDecl, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
				continue;
			}

			allMeths.put(key, methodInfo);

			if (methodDecl.isAbstract()) {
				allAbstractMeths.add(methodInfo);
			}
		}

		for (Collection<ICompileTimeMetaMethod> nameCollision : allMeths.asMap().values()) {
			if (nameCollision.size() <= 1) {
				continue;
			}

			// For each name with two or more methods, filterAmbiguous returns the overloads a call
			// could not tell apart.
			Set<ICompileTimeMetaMethod> ambiguousMethods = MethodResolver.filterAmbiguous(null, null,
				nameCollision);

			boolean hasAllowedAmbiguous = false;
			ICompileTimeMetaMethod unambiguousMethod = null;
			// The survivor is the first ambiguous method whose declaration does not allow
			// ambiguity; if every one allows it, the first in the set survives.
			for (ICompileTimeMetaMethod metaMethod : ambiguousMethods) {
				if (methodsByMeta.get(metaMethod).isAmbiguityAllowed()) {
					hasAllowedAmbiguous = true;
				} else if (unambiguousMethod == null) {
					unambiguousMethod = metaMethod;
				}
			}
			if (unambiguousMethod == null && !ambiguousMethods.isEmpty()) {
				unambiguousMethod = ambiguousMethods.iterator().next();
			}

			for (ICompileTimeMetaMethod metaMethod : ambiguousMethods) {
				MethodDeclaration decl = methodsByMeta.get(metaMethod);
				// Errors are reported only when no method in the set allows ambiguity. Example:
				// f(x: Number) and f(y: Number) with no allowance are both reported, and one of
				// them is kept.
				if (!hasAllowedAmbiguous) {
					reportError(IMessageList.Messages.method__0__overload_allow_ambiguous_invocation(decl.getName()),
						decl, DiagnosticCode.AMBIGUOUS_OVERLOAD);
				}
				if (metaMethod != unambiguousMethod) {
					allMeths.remove(new NameKey(decl.getName()), metaMethod);
					// buildMetaMethod stored this same meta method on the declaration, so removing
					// by decl.getMetaMethod() removes the loser from both collections.
					methodsByMeta.remove(decl.getMetaMethod());
					allAbstractMeths.remove(decl.getMetaMethod());
				}
			}
		}

		Collection<ICompileTimeMetaMethod> customStaticMetaMethods = Collections.emptySet();
		// Base and implementation checks run only for modules with an owner type and without the
		// static-only filter.
		if (context.ownerType != null && context.methodKindFilter != CompileContextBuilder.MethodKindFilter.STATIC) {
			ArrayListMultimap<NameKey, ICompileTimeMetaMethod> allBasePermanentMethodsMap = ArrayListMultimap.create(methodDeclSet.size(), 1);
			ICompileTimeMetaObject ownerMetaObject = compileEnvironment.getMetaObject(context.ownerType.getSpec());
			// An extended meta object is replaced by its base before its methods are read.
			if (ownerMetaObject instanceof IExtendedCompileTimeMetaObject) {
				ownerMetaObject = ((IExtendedCompileTimeMetaObject) ownerMetaObject).getBase();
			}

			customStaticMetaMethods = ownerMetaObject.getStaticMetaMethods();

			registerMetaMethods(allBasePermanentMethodsMap, null, ownerMetaObject.getPermanentMetaMethods());
			registerMetaMethods(allBasePermanentMethodsMap, null, customStaticMetaMethods);


			if (context.ownerType instanceof G5EnumType) {
				// Для перечисления добавляем постоянные методы перечислений
				Collection<ICompileTimeMetaMethod> enumMethods = EnumTypeMeta.INSTANCE.getPermanentMetaMethods();
				// For enumeration owners the common enumeration methods join the owner's static
				// methods both in the result and in the overload map.
				customStaticMetaMethods = G5Collections.concat(customStaticMetaMethods, enumMethods);
				registerMetaMethods(allBasePermanentMethodsMap, null, enumMethods);
			}

			ArrayListMultimap<NameKey, ICompileTimeMetaMethod> allBaseAbstractMethods = ArrayListMultimap.create(methodDeclSet.size(), 1);
			// Each base spec's permanent methods are sorted by registerMetaMethods: abstract ones
			// into allBaseAbstractMethods, the rest into the permanent map.
			for (IG5TypeSpecRef baseSpecRef : context.ownerType.getSpec().getBaseSpecs()) {
				// Abstract methods of the base specs go to allBaseAbstractMethods. Their non-abstract
				// methods go to the permanent map.
				ICompileTimeMetaObject baseMetaObject = metaObjectOf(baseSpecRef.getSpec(), null);
				registerMetaMethods(allBasePermanentMethodsMap, allBaseAbstractMethods, baseMetaObject.getPermanentMetaMethods());
			}
			resolveOverloads(allBasePermanentMethodsMap, allBaseAbstractMethods, allMeths, allAbstractMeths);

			checkImplementations(allBaseAbstractMethods, allMeths);
		}

		// Own methods that survived every overload and implementation step, plus the owner's
		// static methods, form the object that lookupMethod searches for ordinary calls.
		methodsMetaObject = new BslCtMetaObject(null
			, Collections.emptySet()
			, G5Collections.concat(allMeths.values(), customStaticMetaMethods)
			, Collections.emptySet()
			, Collections.emptySet());

		// The abstract variant is searched instead in contract modules when own methods are not
		// required.
		abstractMethodsMetaObject = new BslCtMetaObject(null
			, Collections.emptySet()
			, G5Collections.concat(allAbstractMeths, customStaticMetaMethods)
			, Collections.emptySet()
			, Collections.emptySet());
	}

	private void checkMethodKind(MethodDeclaration methodDecl, boolean mark) {
		// Example: under the STATIC filter a method without the static keyword is made static, and
		// with mark set the error points at its method keyword; under NON_STATIC the static flag
		// is cleared and the error points at the static keyword.
		if (context.methodKindFilter == CompileContextBuilder.MethodKindFilter.STATIC && !methodDecl.hasStaticModifier()) {
			methodDecl.setStatic(true);
			if (mark) {
				INode methodSign = methodKeywordNode(methodDecl);
				reportError(IMessageList.Messages.only_static_methods_allowed(), methodDecl, methodSign, DiagnosticCode.ALLOWED_METHOD_KIND);
			}
		} else if (context.methodKindFilter == CompileContextBuilder.MethodKindFilter.NON_STATIC && methodDecl.hasStaticModifier()) {
			methodDecl.setStatic(false);
			if (mark) {
				INode methodSign = staticKeywordNode(methodDecl);
				reportError(IMessageList.Messages.only_non_static_methods_allowed(), methodDecl, methodSign, DiagnosticCode.ALLOWED_METHOD_KIND);
			}
		} else {
			// Without a conflicting filter the written modifier decides.
			methodDecl.setStatic(methodDecl.hasStaticModifier());
		}
	}

	/**
	 * Finds the static keyword node in either of its grammar spellings so the error covers just
	 * that keyword.
	 */
	private INode staticKeywordNode(MethodDeclaration methodDecl) {
		BslGrammarAccess grammarAccess = BslParserHelper.getGrammar();
		return G5NodeUtils.findFirstNodeForRule(methodDecl, Arrays.asList(
			grammarAccess.getMethodAccess().getHasStaticModifierSTATIC_KW_UPTerminalRuleCall_1_0_1(),
			grammarAccess.getMethodAccess().getHasStaticModifierSTATIC_KWTerminalRuleCall_1_0_0()
		));
	}

	/**
	 * Finds the method keyword node in either of its grammar spellings.
	 */
	private INode methodKeywordNode(MethodDeclaration methodDecl) {
		BslGrammarAccess grammarAccess = BslParserHelper.getGrammar();
		return G5NodeUtils.findFirstNodeForRule(methodDecl, Arrays.asList(grammarAccess.get_METHOD_KW_UPRule()
			, grammarAccess.get_METHOD_KWRule()));
	}

	private void resolveOverloads(
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> allBasePermanentMethodsMap,
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> allBaseAbstractMethods,
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> ownMethods,
		Set<ICompileTimeMetaMethod> ownAbstractMethods) {

		// With no base permanent methods there is nothing to prune or compare, and the abstract
		// map is left unchanged.
		if (allBasePermanentMethodsMap.isEmpty()) {
			return;
		}
		// Убираем абстрактные методы базы, для которых есть метод с той же сигнатурой
		for (Map.Entry<NameKey, Collection<ICompileTimeMetaMethod>> method : allBasePermanentMethodsMap.asMap().entrySet()) {
			// Copied because matching abstract methods are removed from the multimap inside the
			// loop.
			List<ICompileTimeMetaMethod> baseMetaMethods = new ArrayList<>(allBaseAbstractMethods.get(method.getKey()));
			if (baseMetaMethods.isEmpty()) {
				continue;
			}
			for (ICompileTimeMetaMethod baseCompileMethod : method.getValue()) {
				for (ICompileTimeMetaMethod baseMethod : baseMetaMethods) {
					// A base abstract method is dropped when a permanent base method of the same
					// name key has the same parameter signature, since it is already implemented
					// there.
					if (!baseMethod.hasSameParamsSignature(baseCompileMethod)) {
						continue;
					}
					allBaseAbstractMethods.remove(method.getKey(), baseMethod);
				}
			}
		}

		for (Map.Entry<MetaMethod, MethodDeclaration> compileMethodEntry : methodsByMeta.entrySet()) {
			MethodDeclaration methodDecl = compileMethodEntry.getValue();
			NameKey key = new NameKey(methodDecl.getName());
			List<ICompileTimeMetaMethod> existingMethods = allBasePermanentMethodsMap.get(key);
			// The own method's spelling must be one of the base method's names; otherwise it is
			// reported as the same name in another case and skipped.
			if (!existingMethods.isEmpty() && !existingMethods.get(0).getQNames().hasName(compileMethodEntry.getValue().getName())) {
				reportError(IMessageList.Messages.method__0__already_defined_with_other_case(methodDecl.getName()),
					methodDecl, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
				continue;
			}

			List<ICompileTimeMetaMethod> allVisibleMethods = new ArrayList<>(allBasePermanentMethodsMap.get(key));
			allVisibleMethods.add(compileMethodEntry.getKey());

			if (allVisibleMethods.size() <= 1) {
				continue;
			}

			// The own method plus all base permanent methods of its name are tested for calls that
			// could not be told apart.
			Set<ICompileTimeMetaMethod> ambiguousMethods = MethodResolver.filterAmbiguous(null, null,
				allVisibleMethods);

			for (ICompileTimeMetaMethod metaMethod : ambiguousMethods) {
				// Each ambiguous base method is reported against the own declaration, naming the
				// base type; the own method itself is dropped from ownMethods and the abstract
				// set. Example: base Print(Value: String) with module Print(Text: String) gives
				// one report, and the module's Print leaves the method meta object.
				if (!methodsByMeta.containsKey(metaMethod)) {
					reportError(IMessageList.Messages.method__0__in_type__1__overload_allow_ambiguous_invocation(methodDecl.getName(),
						metaMethod.owner().getQNames().getFullName(langAlias)),
						methodDecl, DiagnosticCode.AMBIGUOUS_OVERLOAD);
					continue;
				}

				ownMethods.remove(new NameKey(methodDecl.getName()), metaMethod);
				ownAbstractMethods.remove(metaMethod);
			}
		}

	}

	private void registerMetaMethods(
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> permanentMetaMethodsMap,
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> abstractMetaMethodsMap,
		Collection<? extends ICompileTimeMetaMethod> baseMetaMethods) {
		for (ICompileTimeMetaMethod baseMetaMethod : baseMetaMethods) {
			// Abstract methods go to the abstract map and the others to the permanent map.
			ArrayListMultimap<NameKey, ICompileTimeMetaMethod> targetMeta = baseMetaMethod.isAbstract() ? abstractMetaMethodsMap : permanentMetaMethodsMap;
			targetMeta.put(new NameKey(baseMetaMethod.getQNames().enName()), baseMetaMethod);
			// A method with names in two languages is stored under both keys, so a lookup by
			// either spelling finds it.
			if (!baseMetaMethod.getQNames().getName().isSingleLanguage()) {
				targetMeta.put(new NameKey(baseMetaMethod.getQNames().ruName()), baseMetaMethod);
			}
		}
	}

	private void checkImplementations(ArrayListMultimap<NameKey, ICompileTimeMetaMethod> permanentAbstractMethods,
		ArrayListMultimap<NameKey, ICompileTimeMetaMethod> ownMethods) {
		// Starts with every implementation method as unmatched; each match, or each mismatch
		// already reported, removes it, and what is left is reported at the end as having no
		// abstract method.
		Map<MetaMethod, MethodDeclaration> unmatchedImplementations = StreamSupport.stream(methodsByMeta.entrySet())
			.filter(e -> e.getKey().isImplementation())
			.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

		if (permanentAbstractMethods.isEmpty()) {
			// With no abstract base methods every implementation method is reported.
			reportImplementationsWithoutAbstract(unmatchedImplementations);
			return;
		}


		for (Map.Entry<MetaMethod, MethodDeclaration> compileMethodEntry : methodsByMeta.entrySet()) {
			MetaMethod implMetaMethod = compileMethodEntry.getKey();
			if (!implMetaMethod.isImplementation()) {
				continue;
			}

			MethodDeclaration methodDecl = compileMethodEntry.getValue();
			NameKey key = new NameKey(methodDecl.getName());
			// Copied because matched abstract methods are removed from the multimap during the
			// loop.
			List<ICompileTimeMetaMethod> baseMetaMethods = new ArrayList<>(permanentAbstractMethods.get(key));
			if (!baseMetaMethods.isEmpty() && !baseMetaMethods.get(0).getQNames().hasName(compileMethodEntry.getValue().getName())) {
				reportError(IMessageList.Messages.method__0__already_defined_with_other_case(methodDecl.getName()),
					methodDecl, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
				continue;
			}

			boolean implFound = false;
			for (ICompileTimeMetaMethod baseMetaMethod : baseMetaMethods) {
				// Only an abstract method with the same parameter signature counts as the one
				// being implemented.
				if (!implMetaMethod.hasSameParamsSignature(baseMetaMethod)) {
					continue;
				}

				implFound = true;

				CompilerTypeUtils.ReturnTypeComparison returnTypeComparison = CompilerTypeUtils.compareSignatures(baseMetaMethod, implMetaMethod);
				// An incompatible return type is reported and both sides count as matched, so
				// neither a missing implementation nor a missing abstract method is reported for
				// them.
				if (!returnTypeComparison.isCompatible()) {
					reportError(
						CompilerTypeUtils.incompatibleReturnMessage(returnTypeComparison.rightTypeNames(compileEnvironment, langAlias), methodDecl.getName(), returnTypeComparison.leftTypeNames(compileEnvironment, langAlias), baseMetaMethod.owner().getQNames().getFullName(langAlias)),
						methodDecl,
						DiagnosticCode.INCOMPATIBLE_IMPLEMENTATION_METHOD_RETURN_TYPE
					);
					permanentAbstractMethods.remove(key, baseMetaMethod);
					unmatchedImplementations.remove(implMetaMethod);
					continue;
				}

				// A scope mismatch is reported but the method still counts as implementing the
				// abstract one.
				if (implMetaMethod.getVisibilityScope().ordinal() < baseMetaMethod.getVisibilityScope().ordinal()) {
					reportError(IMessageList.Messages.incompatible_impl_method_visibility_scope(
						implMetaMethod.getVisibilityScope().inLang(langAlias),
						methodDecl.getName(),
						baseMetaMethod.getVisibilityScope().inLang(langAlias),
						baseMetaMethod.owner().getQNames().getFullName(langAlias)
					), methodDecl, DiagnosticCode.INCOMPATIBLE_VISIBILITY_SCOPE);
				}

				checkParamNames(baseMetaMethod, methodDecl);

				// A matched implementation is marked as an override, and the abstract method is no
				// longer pending.
				implMetaMethod.markOverride();
				unmatchedImplementations.remove(implMetaMethod);
				permanentAbstractMethods.remove(key, baseMetaMethod);
				ownMethods.remove(key, baseMetaMethod);
			}

			if (!implFound) {
				// Builds type sets from the implementation's own parameter types and searches the
				// same-name abstract methods for one callable with them, to name a close signature
				// in the error.
				List<G5TypeSet> methodParamsTypes = new ArrayList<>(implMetaMethod.getParametersCount());
				for (int i = 0; i < implMetaMethod.getParametersCount(); i++) {
					methodParamsTypes.add(G5TypeSet.typeSet(GenericUtils.typesUser(
						implMetaMethod.getParameterTypes(i))));
				}

				// Поиск похоже определенного метода для более информативного сообщения об ошибке
				ICompileTimeMetaMethod foundSimilarMetaMethod = MethodResolver.findMethod(null,
					null, baseMetaMethods,
					Collections.emptyList(),
					MethodResolver.CallFilter.byParamTypes(methodParamsTypes)
				).getMethod();
				// When a similar abstract method exists, the mismatch is reported once with both
				// signatures and both sides are settled; otherwise the implementation stays
				// unmatched.
				if (foundSimilarMetaMethod != null) {
					reportError(
						IMessageList.Messages.incompatible_impl_method_signature(
							MethodPresentation.signature(context.ownerType, implMetaMethod, langAlias, compileEnvironment),
							MethodPresentation.signature(null, foundSimilarMetaMethod, langAlias, compileEnvironment)
						), methodDecl, DiagnosticCode.INCOMPATIBLE_IMPLEMENTATION_METHOD_SIGNATURE
					);
					unmatchedImplementations.remove(implMetaMethod);
					permanentAbstractMethods.remove(key, foundSimilarMetaMethod);
				}
			}
		}

		if (!permanentAbstractMethods.isEmpty()) {
			// Every abstract method still pending has no implementation and is reported against
			// the whole module.
			for (Collection<ICompileTimeMetaMethod> baseMetaMethods : permanentAbstractMethods.asMap().values()) {
				for (ICompileTimeMetaMethod baseMetaMethod : baseMetaMethods) {
					reportError(CompilerTypeUtils.methodNotFoundMessage(context.ownerType, baseMetaMethod, compileEnvironment, langAlias),
						module, DiagnosticCode.METHOD_IMPLEMENTATION_NOT_FOUND);
				}
			}
		}

		reportImplementationsWithoutAbstract(unmatchedImplementations);
	}

	private void checkParamNames(ICompileTimeMetaMethod baseMetaMethod, MethodDeclaration methodDecl) {
		// The parameter counts match because the signatures matched before this is called.
		assert baseMetaMethod.getParametersCount() == methodDecl.getParameters().size();
		for (int i = 0; i < baseMetaMethod.getParametersCount(); i++) {
			String paramName = baseMetaMethod.getParameterName(i, langAlias);
			String implParamName = methodDecl.getParameters().get(i).getName();
			// Names are compared with the base method's names in the module's language; each
			// differing position gives a warning, not an error.
			if (!implParamName.equals(paramName)) {
				reportWarning(
					IMessageList.Messages.different_implementation_param_name(
						implParamName,
						methodDecl.getName(),
						paramName,
						baseMetaMethod.owner().getQNames().getFullName(langAlias)
					), methodDecl, DiagnosticCode.DIFFERENT_PARAM_NAME_IN_IMPLEMENTATION_METHOD);
			}
		}
	}

	private void reportImplementationsWithoutAbstract(Map<MetaMethod, MethodDeclaration> unmatchedImplementations) {
		// Выдаем сообщения об ошибках по оставшимся методам без абстрактного метода
		for (Map.Entry<MetaMethod, MethodDeclaration> entry : unmatchedImplementations.entrySet()) {
			reportError(IMessageList.Messages.abstract_method_not_found(entry.getValue().getName()),
				entry.getValue(), DiagnosticCode.ABSTRACT_METHOD_NOT_FOUND);
		}
	}

	private boolean checkMemberIncluded(final ModelNode modelNode) {
		computeAnnotations(modelNode);

		// An excluded node returns false after its annotations are computed, so later passes can
		// still read them.
		if (!isIncludedByAnnotations(modelNode)) {
			return false;
		}

		// A node already carrying an assigned value is cleared through CompilerTypeUtils and its
		// annotations computed again, so it is checked afresh.
		if (!CompilerTypeUtils.hasAssignedValue(modelNode)) {
			return true;
		}

		CompilerTypeUtils.clearNodeModel(modelNode);
		computeAnnotations(modelNode);

		return true;
	}

	private void computeAnnotations(AnnotatedNode annotatedNode) {
		// The static flag of a method is settled, without reports, before its annotations are
		// resolved, and again on each call even when annotations are already cached.
		if (annotatedNode instanceof MethodDeclaration) {
			checkMethodKind((MethodDeclaration) annotatedNode, false);
		}

		// Non-null annotations mean they were computed before; the set is cached on the node.
		if (annotatedNode.getAnnotations() != null) {
			return;
		}

		if (annotatedNode.getAnnotationNodes().isEmpty()) {
			annotatedNode.setAnnotations(ImmutableSet.of());
			return;
		}

		Set<G5AnnotationType> declarations = new HashSet<>(annotatedNode.getAnnotationNodes().size());
		ImmutableSet.Builder<G5Annotation> annotations = ImmutableSet.builder();
		for (AnnotationNode annotationUse : annotatedNode.getAnnotationNodes()) {
			G5Annotation annotation = resolveAnnotation(annotationUse);
			if (annotation == null) {
				continue;
			}

			G5AnnotationType annotationType = annotation.getG5Type();
			// A repeated annotation type is accepted only when repeatable. Example: @A @A with A
			// not repeatable reports the second use; annotations with SOURCE retention are checked
			// but not kept in the node's set.
			if (declarations.add(annotationType) || annotationType.isRepeatable()) {
				if (annotationType.retentionPolicy() != G5AnnotationType.G5RetentionPolicy.SOURCE) {
					annotations.add(annotation);
				}
			} else {
				reportError(
					IMessageList.Messages.annotation__0__is_not_repeatable(simpleTypeName(annotation.getG5Type())),
					annotationUse, DiagnosticCode.ANNOTATION_NOT_REPEATABLE
				);
			}
		}
		annotatedNode.setAnnotations(annotations.build());
	}

	@Nullable
	private G5Annotation resolveAnnotation(AnnotationNode annotationUse) {
		if (Strings.isNullOrEmpty(annotationUse.getName())) {
			return null;
		}
		Name name = annotationUse.toName();

		// Annotation types are searched first without reports; if none match, all types are
		// searched to tell "not an annotation" apart from an unknown name.
		Set<G5TypeSpec> filteredAnnotationSpecs = findTypeSpecs(name, annotationUse, false, s -> (s instanceof G5AnnotationType));
		if (filteredAnnotationSpecs.isEmpty()) {
			Set<G5TypeSpec> allAnnSpecs = findTypeSpecs(name, annotationUse, false, s -> true);
			if (!allAnnSpecs.isEmpty()) {
				reportError(
					IMessageList.Messages.type__0__is_not_annotation(specName(Iterables.getFirst(allAnnSpecs, null))),
					annotationUse,
					DiagnosticCode.NOT_ANNOTATION_TYPE
				);
			} else {
				reportUnknownType(name, annotationUse);
			}

			return null;
		}

		// Candidates are narrowed to local or unqualified-visible types; with none left the name
		// is reported as invisible.
		Collection<G5TypeSpec> accessibleTypes = filterAccessible(name, filteredAnnotationSpecs);
		if (accessibleTypes.isEmpty()) {
			reportInvisibleType(name, annotationUse, filteredAnnotationSpecs);
			return null;
		}
		// With marked true an ambiguous name is reported inside selectSingleType, so null here
		// needs no further report.
		G5AnnotationType annotationSpec = (G5AnnotationType) selectSingleType(name, annotationUse, accessibleTypes, true);
		if (annotationSpec == null) {
			// Источник проблемы помечен
			return null;
		}

		// The annotation node's container is the annotated member, whose annotation target decides
		// placement.
		AnnotatedNode owner = (AnnotatedNode) annotationUse.eContainer();
		if (!annotationSpec.getTargets().contains(owner.getAnnotationTarget())
			&& !isStaticMethodAnnotationAllowed(annotationSpec, owner)) {
			// A target mismatch between static and non-static methods gets its own message; any
			// other mismatch gets the general one.
			if (owner.getAnnotationTarget() == G5AnnotationType.G5AnnotationTarget.STATIC_METHOD
				&& annotationSpec.getTargets().contains(G5AnnotationType.G5AnnotationTarget.METHOD))
				reportError(
					IMessageList.Messages.annotation__0__can_be_placed_only_on_not_static_meths(simpleTypeName(annotationSpec)),
					annotationUse,
					DiagnosticCode.ANNOTATION_BAD_TARGET
				);
			else if (owner.getAnnotationTarget() == G5AnnotationType.G5AnnotationTarget.METHOD
				&& annotationSpec.getTargets().contains(G5AnnotationType.G5AnnotationTarget.STATIC_METHOD))
				reportError(
					IMessageList.Messages.annotation__0__can_be_placed_only_on_static_meths(simpleTypeName(annotationSpec)),
					annotationUse,
					DiagnosticCode.ANNOTATION_BAD_TARGET
				);
			else {
				reportError(
					IMessageList.Messages.annotation__0__can_not_be_placed_here(simpleTypeName(annotationSpec)),
					annotationUse,
					DiagnosticCode.ANNOTATION_BAD_TARGET
				);
			}
			return null;
		}

		// Each use gets its own value from createValue, stored on the node where
		// isIncludedByAnnotations later reads it.
		G5Annotation annotation = annotationSpec.createValue();
		assert annotation != null;
		annotationUse.setAnnotation(annotation);

		return annotation;
	}

	private boolean isStaticMethodAnnotationAllowed(G5AnnotationType annotationSpec, AnnotatedNode ownerMember) {
		// In a singleton owner type, an annotation meant for either static or non-static methods
		// may be placed on a method of either kind.
		return context.ownerType instanceof G5SingletonType &&
			(annotationSpec.getTargets().contains(G5AnnotationType.G5AnnotationTarget.STATIC_METHOD)
				|| annotationSpec.getTargets().contains(G5AnnotationType.G5AnnotationTarget.METHOD))
			&& (ownerMember.getAnnotationTarget().equals(G5AnnotationType.G5AnnotationTarget.METHOD)
			|| ownerMember.getAnnotationTarget().equals(G5AnnotationType.G5AnnotationTarget.STATIC_METHOD));
	}

	int getOwnSymbolCount() {
		// Example: 5 symbols in the current scope and 3 in the root scope give 2 symbols of the
		// method's own.
		return currentScope().countSymbols() - rootScope.countSymbols();
	}

	/**
	 * Проверяет переменную на корректность.
	 *
	 * @param varDecl переменная.
	 */
	protected void checkVariable(FieldDeclaration varDecl, boolean checkUninitedVar, boolean fromSource) {
		if (G5Strings.isNullOrEmpty(varDecl.getName())) {
			// An unnamed variable gets type NONE and is not declared.
			varDecl.setTypeInfo(TypeDescriptor.NONE);
			return;
		}

		TypeExpression typeExpr = varDecl.getTypeExpr();
		Expression initializerExpr = varDecl.getInitExpression();
		// fromSource also serves as the reporting flag, so when it is false type errors are
		// resolved without reports.
		TypeDescriptor declaredType = TypeDescriptor.ofTypes(resolveTypeExpr(typeExpr, fromSource));
		if (initializerExpr instanceof ParenthesizedExpression) {
			// A parenthesized initializer is evaluated now and its value stored on the
			// declaration; the structure layout later takes it as the field's initial value.
			varDecl.setValue(evaluateInitializer((ParenthesizedExpression) initializerExpr, true));
		}
		TypeDescriptor initializerType = typeOfExpr(initializerExpr);

		TypeDescriptor realType;
		// Without a written type, the initializer's type is used; with neither, a type already on
		// the declaration is kept, and otherwise an error is given unless the node is generated.
		if (isUntyped(varDecl)) {
			if (varDecl.getInitExpression() == null) {
				if (varDecl.getTypeInfo() == null) {
					// Если тип неизвестен и нет инициализатора я считаю что это битый ast от готового компилированного модуля
					if (!EcoreModelUtils.isGenerated(varDecl)) {
						reportError(
							IMessageList.Messages.variable__0__must_have_type_or_initializer(varDecl.getName()),
							varDecl, DiagnosticCode.VARIABLE_NO_TYPE_AND_INIT
						);
					}
					realType = TypeDescriptor.NONE;
				} else {
					realType = varDecl.getTypeInfo();
				}
			} else {
				realType = initializerType;
				if (realType.equals(TypeDescriptor.NULL)) {
					realType = TypeDescriptor.NULL;
				}
			}
		} else {
			realType = declaredType;
		}

		varDecl.setTypeInfo(realType);

		// Structure fields are not declared as variables; constants get a MetaConstant and other
		// variables a CtMetaProperty before being declared in the current scope.
		if (!(varDecl instanceof StructField) && !G5Strings.isNullOrEmpty(varDecl.getName())) {
			ICompileTimeMetaProperty metaProperty;
			if (varDecl instanceof ConstantDeclaration) {
				metaProperty = new MetaConstant(moduleName, (ConstantDeclaration) varDecl);
			} else {
				metaProperty = new CtMetaProperty(moduleName, varDecl);
			}
			varDecl.setMetaProperty(metaProperty);
			declareVariable(varDecl, true);
		}

		// Assignability is checked only when both a type and an initializer are written and
		// neither has NONE or VOID type.
		if (initializerExpr != null && typeExpr != null && !isUntypedExpr(initializerExpr) && !isUntypedTypeExpr(typeExpr)) {
			isAssignable(declaredType, initializerType, initializerExpr);
		}

		// The missing-initializer checks below run only when asked for, as checkConstant does, and
		// only for variables with no initializer and a known, non-ANY type.
		if (!checkUninitedVar) {
			return;
		}

		if (initializerExpr != null) {
			return;
		}

		if (isNoValueType(realType)) {
			return;
		}

		if (realType == TypeDescriptor.ANY) {
			return;
		}

		Set<IG5Type> knownTypes = typeExpr.getTypeDescriptor().getTypeSet();
		// Example: a single type with neither a default value nor a no-argument constructor gives
		// a type-specific error; a compound type without Undefined gives the compound error.
		if (!hasDefaultInit(knownTypes, true, varDecl)) {
			if (knownTypes.size() == 1) {
				IG5Type type = Iterables.getOnlyElement(knownTypes);
				reportError(
					IMessageList.Messages.type__0__has_no_def_initializer_and_ctor(type.getSignature(LangAlias.DEFAULT)),
					varDecl, DiagnosticCode.VARIABLE_TYPE_NO_INIT
				);
			} else {
				reportError(
					IMessageList.Messages.comp_field_has_no_init_or_undefined(),
					varDecl, DiagnosticCode.VARIABLE_TYPE_COMPOUND_NO_INIT
				);
			}
		} else {
			// When a default exists and Undefined is not among the types, the generic arguments
			// are checked for raw instances.
			if (!knownTypes.contains(UndefinedG5Type.INSTANCE)) {
				// проверка сырых типов в аргументах обобщенных типов
				for (TypeUsage ta : typeExpr.getTypeUsages()) {
					if (ta instanceof GenTypeUsage) {
						GenTypeUsage gta = (GenTypeUsage) ta;
						checkRawInstances(gta.getTypeArgs());
					}
				}
			}
		}
	}

	protected void checkRawInstances(List<TypeExpression> uninitedArgs) {
		// Recurses into every nested generic argument, so each level of a type such as a
		// collection of collections is checked.
		for (TypeExpression uninitedArg : uninitedArgs) {
			if (uninitedArg.isRaw()) {
				reportError(
					IMessageList.Messages.raw_instance(),
					uninitedArg, DiagnosticCode.RAW_INSTANCE
				);
			}

			for (TypeUsage ta : uninitedArg.getTypeUsages()) {
				if (ta instanceof GenTypeUsage) {
					GenTypeUsage gta = (GenTypeUsage) ta;
					checkRawInstances(gta.getTypeArgs());
				}
			}
		}
	}


	protected boolean hasDefaultInit(Set<IG5Type> types, boolean allowUnknownParams, ExpressionNode node) {
		// Example: one type with a default value gives true; {Number, String} gives false;
		// {Number, Undefined} or an empty set gives true.
		if (types.size() == 1) {
			IG5Type type = Iterables.getOnlyElement(types);
			if (type.getDefaultValue() != null) {
				return true;
			} else {
				ICompileTimeMetaObject m = getMetaObject(type, node);
				// With a single type and no default value, a no-argument constructor found through
				// its meta object is what counts.
				if (MethodResolver.findConstructor(type, m, MethodResolver.CallFilter.NO_ARGS)
					.isFound()) {
					// A type with a no-arg constructor counts as default-initializable. When
					// allowUnknownParams is false, it also needs no unknown type parameters.
					return allowUnknownParams || IG5Type.hasNoUnknownParams(type);
				} else {
					return false;
				}
			}
		} else {
			return types.isEmpty() || types.contains(UndefinedG5Type.INSTANCE);
		}
	}

	protected INamespaceRegistry getNamespaceRegistry() {
		return namespaceRegistry;
	}

	@Override
	protected INamespaceContext getImportContext() {
		if (cachedImportContext != null) {
			return cachedImportContext;
		}
		// Combines the module's namespace context with the imports collected by checkMembers.
		return cachedImportContext = NamespaceContextWithImports.of(namespaceContext, importedNamespaces);
	}

	protected INamespaceContext getAllImportedContext() {
		return INamespaceContext.allImportedVisibleSamePriority();
	}

	protected INamespaceContext getAllVisibleContext() {
		return INamespaceContext.allVisible(getImportContext());
	}

	@Override
	protected INamespaceContext namespaceFor(@Nullable IG5Type contextType) {
		// Inside a type derived from the owner type every visible namespace applies; everywhere
		// else, including a null context type, only the imports do.
		return (context.ownerType == null || contextType == null
			|| !contextType.getSpec().hasBaseWithSpec(context.ownerType.getSpec()))
			? getImportContext()
			: getAllVisibleContext();
	}

	/**
	 * Проверяет, можно ли присвоить значение типа initExprType переменной типа destType.
	 *
	 * @param destType          тип переменной.
	 * @param initExprType      тип выражения присваивания
	 * @param exprUsage         выражение.
	 */
	boolean isAssignable(TypeDescriptor destType, TypeDescriptor initExprType, ExpressionNode exprUsage) {
		return isAssignable(destType, initExprType, exprUsage, true);
	}

	boolean isAssignable(TypeDescriptor destType, TypeDescriptor initExprType, ExpressionNode exprUsage,
		boolean needResultType
	) {
		// ANY on either side, or NONE or VOID on either side, is accepted without a report.
		if (destType == TypeDescriptor.ANY || initExprType == TypeDescriptor.ANY) {
			return true;
		}

		if (isNoValueType(destType) || isNoValueType(initExprType)) {
			return true;
		}

		G5TypeSet destSet = destType.getTypeSet();
		List<IG5Type> badTypes = new ArrayList<>();
		// Each type the expression may have must be assignable to the whole destination set; with
		// needResultType false the first failure returns false without a report.
		for (IG5Type initExprSubtype : initExprType.getTypeSet()) {
			if (initExprSubtype.canBeAssignedTo(destSet)) {
				continue;
			}

			if (needResultType) {
				badTypes.add(initExprSubtype);
			} else {
				return false;
			}
		}

		if (!badTypes.isEmpty()) {
			// Example: destination {String} and an inferred nullable {String, Undefined} source
			// fail only on Undefined, which gives a warning and true instead of an error.
			if (initExprType.isInferred() && initExprType.isNullable() && badTypes.size() == 1
				&& badTypes.get(0).equals(UndefinedG5Type.INSTANCE)) {

				reportWarning(
					IMessageList.Messages.expression_value_can_be_Undefined(simpleTypeName(UndefinedG5Type.INSTANCE)),
					exprUsage,
					DiagnosticCode.MAY_BE_UNDEFINED
				);
				return true;
			}
			reportError(
				IMessageList.Messages.incompatible_assign_types__0__and__1(typesName(badTypes), typesName(destSet)),
				exprUsage, DiagnosticCode.INCOMPATIBLE_TYPES
			);
		}

		return badTypes.isEmpty();
	}

	void enterBlock() {
		// Blocks push a scope on the current frame; exitBlock must pop it so later declarations go
		// to the right scope.
		currentFrame().pushScope();
	}

	void exitBlock() {
		currentFrame().popScope();
	}

	private MetaMethod buildMetaMethod(MethodDeclaration methodDeclaration, boolean fromSource) {
		Set<IG5Type> returnTypes;
		// Without a written return type the method has an empty return type set.
		if (methodDeclaration.hasReturnType()) {
			returnTypes = resolveTypeExpr(methodDeclaration.getReturnType(), fromSource);
		} else {
			returnTypes = Collections.emptySet();
		}
		MetaMethod retMetaMethod = new MetaMethod(moduleName, methodDeclaration, returnTypes);

		// Stored on the declaration so checkMethods can later remove the same meta method through
		// decl.getMetaMethod().
		methodDeclaration.setMetaMethod(retMetaMethod);
		return retMetaMethod;
	}

	private void checkParameter(ParameterDeclaration varDecl, boolean fromSource) {
		// Parameters have their annotations computed first and get no missing-initializer check.
		computeAnnotations(varDecl);
		checkVariableSafe(varDecl, false, fromSource);
	}

	private void checkConstant(ConstantDeclaration varDecl, boolean fromSource) {
		// In an enumeration owner, a constant named like an enum item is reported and not checked
		// further, so it is never declared and gets no meta property.
		if (context.ownerType instanceof G5EnumType) {
			G5EnumType enumType = (G5EnumType) context.ownerType;
			if (!G5Strings.isNullOrEmpty(varDecl.getName()) && enumType.getByName(varDecl.getName()) != null) {
				reportError(
					IMessageList.Messages.const__0__conflict_with_enum_item(varDecl.getName()),
					varDecl, DiagnosticCode.CONST_CONFLICTS_WITH_ENUM_ITEM
				);
				return;
			}
		}

		checkVariableSafe(varDecl, true, fromSource);
	}

	private void checkStructField(StructField varDecl, boolean fromSource) {
		// Fields are typed with no missing-initializer check here; uninitialized fields are found
		// per constructor in checkFieldsInitialized.
		computeAnnotations(varDecl);
		checkVariableSafe(varDecl, false, fromSource);
	}

	/**
	 * @param name     имя.
	 * @param declNode объявление.
	 * @param names    множество уже объявленных имен.
	 */
	private void checkTypeNameUnique(String name, ExpressionNode declNode, Set<NameKey> names) {
		// Empty names are skipped, so unnamed declarations never clash.
		if (Strings.isNullOrEmpty(name)) {
			return;
		}
		if (!names.add(new NameKey(name))) {
			reportError(
				IMessageList.Messages.type_with_name__0__already_defined(name),
				declNode, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE
			);
		}
	}

	@Nullable
	private G5TypeSpec resolveSpec(QualifiedTypeName typeName, boolean marked) {
		if (G5Strings.isNullOrEmpty(typeName.getName())) {
			return null;
		}

		// A name written with namespace parts resolves as qualified; otherwise as a simple name.
		if (!typeName.getNamespaceParts().isEmpty()) {
			QName qName = QName.create(Namespace.create(typeName.getNamespaceParts()), typeName.getName());
			return resolveQualifiedType(qName, typeName, marked);
		} else {
			return resolveType(new Name(typeName.getName()), typeName, marked);
		}
	}

	@Nullable
	G5TypeSpec resolveType(Name name, ExpressionNode declNode, boolean marked) {
		// Resolves against the module's own inner types.
		return resolveTypeWith(name, declNode, marked, innerTypeMetaObjects);
	}

	@Nullable
	G5TypeSpec resolveTypeWith(
		Name name,
		ExpressionNode declNode,
		boolean marked,
		Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerRTypeInfos
	) {
		if (name instanceof QName) {
			// QName is tested first so qualified names skip the candidate search.
			return resolveQualifiedTypeWith((QName) name, declNode, marked, innerRTypeInfos, true);
		} else {
			Set<G5TypeSpec> specs = resolveTypeCandidates(name, declNode, marked, innerRTypeInfos, null, true);
			return selectSingleType(name, declNode, specs, marked);
		}
	}

	Set<G5TypeSpec> resolveTypeCandidates(
		Name name,
		ExpressionNode declNode,
		boolean marked,
		Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerRTypeInfos,
		@Nullable Predicate<G5TypeSpec> filter,
		boolean usingAvailability
	) {
		// Reporting needs the availability filter; resolving without it is done only silently.
		assert !marked || usingAvailability;

		if (name instanceof QName) {
			G5TypeSpec spec = resolveQualifiedTypeWith((QName) name, declNode, marked, innerRTypeInfos, usingAvailability);
			if (spec == null) {
				return Collections.emptySet();
			}
			if (filter != null && !filter.test(spec)) {
				return Collections.emptySet();
			}

			return Collections.singleton(spec);
		}

		final String simpleName = name.getName();
		if (VoidG5Type.VOID_TERM.hasValue(simpleName)) {
			// void можно писать как возвращаемое значение метода или функционального типа;
			// declNode is the name of a type usage, whose type expression is the return type
			EObject typeExpr = declNode.eContainer().eContainer();
			// void is allowed only when the enclosing type expression is a method's or a function
			// type's return type; elsewhere it is reported when marked and gives no candidates.
			if (typeExpr == null || typeExpr.eContainingFeature() != ModelPackage.Literals.METHOD_DECLARATION__RETURN_TYPE
				&& typeExpr.eContainingFeature() != ModelPackage.Literals.FUNC_TYPE_USAGE__RETURN_TYPE) {
				if (marked) {
					reportError(
						IMessageList.Messages.void_can_be_used_only_as_return_type(simpleName),
						declNode, DiagnosticCode.VOID_NOT_AS_RETURN
					);
				}
				markParamOwnerBroken(declNode);
				return Collections.emptySet();
			}
			return Collections.singleton(VoidG5Type.INSTANCE);
		}

		// All specs with this simple name, local or not, before any visibility filter.
		Set<G5TypeSpec> specs = CompilerTypeUtils.findTypeSpecs(name, innerRTypeInfos, moduleName, compileEnvironment);

		for (G5TypeSpec spec : specs) {
			// Each candidate is marked as an unqualified use, which disables its namespace usage
			// until a qualified use enables it again.
			markTypeSpec(spec, false);
		}

		if (filter != null) {
			specs = StreamSupport.stream(specs).filter(filter).collect(Collectors.toSet());
		}

		// A live intersection with the local types; any local match wins outright. Example: a
		// module type Item and an imported Item give only the module's Item, without ambiguity.
		Sets.SetView<G5TypeSpec> localSpecs = Sets.intersection(specs, innerRTypeInfos.keySet());
		if (!localSpecs.isEmpty()) {
			return localSpecs;
		}

		// With usingAvailability false every found spec is kept regardless of imports.
		Set<G5TypeSpec> visibleSpecs = usingAvailability
			? new HashSet<>(NameLookup.filter(specs, INamespaceContext.NsAvailability.Unqualified, getImportContext()))
			: specs;

		if (!visibleSpecs.isEmpty()) {
			return visibleSpecs;
		}

		if (marked) {
			// Found but not visible is reported as invisible, not found at all as unknown; either
			// way the owning method is flagged.
			if (!specs.isEmpty()) {
				reportInvisibleType(name, declNode, specs);
			} else {
				reportUnknownType(name, declNode);
			}
		}
		markParamOwnerBroken(declNode);
		return Collections.emptySet();
	}

	protected void reportInvisibleType(Name name, ExpressionNode declNode, Collection<? extends G5TypeSpec> specs) {
		if (name instanceof QName) {
			// A qualified name resolves to one spec, whose visibility scope is reported.
			G5TypeSpec specFromFullName = Iterables.getOnlyElement(specs);
			reportError(
				IMessageList.Messages.invisible_type__0__by_scope__1(
					((QName) name).getFullName(),
					specFromFullName.getVisibilityScope().inLang(langAlias)
				),
				declNode, DiagnosticCode.INVISIBLE_TYPE
			);
		} else {
			// Among the specs whose namespace is available unqualified, the first one's visibility
			// scope is reported; if there are none, the first spec's namespace is reported as
			// unavailable.
			List<G5TypeSpec> publicTypes = NameLookup.filter(specs,
				NameLookup.priorityNo(),
				NameLookup.<G5TypeSpec>filterByAvailability(
					spec -> spec.getQNames().getNamespace(),
					getImportContext(),
					INamespaceContext.NsAvailability.Unqualified)
			);
			if (!publicTypes.isEmpty()) {
				G5TypeSpec specFromName = publicTypes.get(0);
				reportError(
					IMessageList.Messages.invisible_type__0__by_scope__1(name.getName(),
						specFromName.getVisibilityScope().inLang(langAlias)),
					declNode, DiagnosticCode.INVISIBLE_TYPE
				);
			} else {
				G5TypeSpec spec = specs.iterator().next();
				INamespaceContext.NsAvailability nsc = getImportContext().getAvailability(spec);
				reportNamespaceUnavailable(declNode, spec.getQNames().getNamespace(), nsc, DiagnosticCode.INVISIBLE_TYPE);
			}
		}
	}

	protected void reportNamespaceUnavailable(
		ExpressionNode declNode,
		NamespaceTerm namespaceName,
		INamespaceContext.NsAvailability nsa,
		DiagnosticCode diagCode
	) {
		Namespace namespace = namespaceName.inLang(langAlias);
		// Only the two unavailable states are expected here; any other availability is treated as
		// an internal error.
		switch (nsa) {
			case None:
				reportError(
					IMessageList.Messages.subsystem__0__is_not_using(Namespace.getSubsystemNamespace(namespace).asString()),
					declNode, diagCode
				);
				break;
			case Qualified:
				reportError(IMessageList.Messages.namespace__0__is_not_imported(namespace.asString()),
					declNode, diagCode);
				break;
			default:
				throw new IllegalStateException(nsa.toString());
		}

	}

	@Nullable
	G5TypeSpec selectSingleType(
		Name name,
		ExpressionNode declNode,
		Collection<? extends G5TypeSpec> specs,
		boolean marked
	) {
		// Several candidates give null, with an ambiguity report listing their namespaces when
		// marked; no candidates give null silently because the caller has already reported.
		if (specs.size() > 1) {
			if (marked) {
				String typeNames = typeNamesString(specs);
				markParamOwnerBroken(declNode);
				reportError(
					IMessageList.Messages.type__0__is_ambiguous_possible_types__1(name.getName(), typeNames),
					declNode, DiagnosticCode.AMBIGUOUS_TYPE
				);
			}
			return null;
		} else if (specs.isEmpty()) {
			return null;
		}
		return Iterables.getOnlyElement(specs);
	}

	/**
	 * Помечаем владельца(МетодРодитель) ссылки на тип, если
	 * имеется ошибка в типе параметра метода
	 */
	private void markParamOwnerBroken(ExpressionNode declNode) {
		// Only type usages inside a parameter of a method flag that method as having errors.
		if (!(declNode instanceof TypeUsage)) {
			return;
		}

		ParameterDeclaration parameterDeclaration = EcoreModelUtils.findAncestor(declNode, ParameterDeclaration.class);
		if (parameterDeclaration != null && parameterDeclaration.eContainer() instanceof MethodDeclaration) {
			((MethodDeclaration) parameterDeclaration.eContainer()).setHasErrors(true);
		}
	}

	/**
	 * Проверка типа
	 *
	 * @param name     тип
	 */
	@Nullable
	private G5TypeSpec resolveQualifiedType(
		QName name,
		ExpressionNode declNode,
		boolean marked
	) {
		return resolveQualifiedTypeWith(name, declNode, marked, innerTypeMetaObjects, true);
	}

	@Nullable
	private G5TypeSpec resolveQualifiedTypeWith(
		QName name,
		ExpressionNode declNode,
		boolean marked,
		Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerRTypeInfos,
		boolean usingAvailability
	) {
		assert !marked || usingAvailability;

		INamespaceContext ctx = getImportContext();

		// The namespace must be known to the registry and in use before the type itself is looked
		// up.
		if (!checkNamespace(ctx, name.getNamespace(), declNode, marked)) {
			markParamOwnerBroken(declNode);
			return null;
		}

		G5TypeSpec spec = CompilerTypeUtils.findTypeSpec(name, innerRTypeInfos, moduleName, compileEnvironment);
		// The spec is marked as a qualified use, which enables its namespace usage.
		markTypeSpec(spec, true);
		// A local spec counts as visible; otherwise the import context decides, and a failure
		// flags the owning method.
		if (spec == null || usingAvailability && !innerRTypeInfos.containsKey(spec) && !ctx.isVisible(spec)) {
			if (marked) {
				if (spec == null) {
					reportUnknownType(name, declNode);
				} else {
					reportInvisibleType(name, declNode, Collections.singleton(spec));
				}
			}
			markParamOwnerBroken(declNode);
			return null;
		}

		return spec;
	}

	private void reportUnknownType(Name name, ExpressionNode declNode) {
		// A name that the extra resolver knows is reported as a type of another environment
		// instead of an unknown one.
		if (context.extraResolver == null || context.extraResolver.findTypeSpecs(name).isEmpty()) {
			reportError(
				IMessageList.Messages.unknown_type__0(name.toString()),
				declNode, DiagnosticCode.UNKNOWN_TYPE
			);
		} else {
			reportError(
				IMessageList.Messages.type__0__in_other_env(name.toString()),
				declNode, DiagnosticCode.OTHER_ENV_TYPE
			);
		}
	}

	/**
	 * @param namespaceDecl декларация пространства имен.
	 * @return признак статуса выполнения.
	 */
	protected boolean checkNamespace(INamespaceContext ctx, Namespace namespaceDecl, ExpressionNode declNode, boolean marked) {
		// An unknown namespace is checked first, then whether the context uses it; each failure is
		// reported only when marked.
		if (!namespaceRegistry.contains(namespaceDecl)) {
			if (marked) {
				reportError(
					IMessageList.Messages.unknown_namespace(namespaceDecl.asString()),
					declNode, DiagnosticCode.UNKNOWN_NAMESPACE
				);
			}
			return false;
		}

		if (!ctx.isNamespaceUsing(namespaceDecl)) {
			if (marked) {
				reportError(IMessageList.Messages.subsystem__0__is_not_using(Namespace.getSubsystemNamespace(
					namespaceDecl).asString()),
					declNode, DiagnosticCode.NAMESPACE_IS_NOT_USING
				);
			}
			return false;
		}

		return true;
	}

	private ICompileTimeMetaObject createMetaObject(ModuleTypeMeta typeMeta) {
		// Constructors are resolved first, filling each constructor's field indexes that the
		// layout and linking below use.
		resolveConstructors(typeMeta);

		if (typeMeta instanceof StructureTypeMeta) {
			StructureTypeMeta structTypeMeta = (StructureTypeMeta) typeMeta;
			StructureLayoutEx layout = buildStructureLayout(structTypeMeta);

			StructureMetaObject structMeta = new StructureMetaObject(structTypeMeta.getType()
				, layout);

			linkConstructors(layout, structTypeMeta, structMeta);

			return structMeta;
		} else if (typeMeta instanceof ModuleClassMeta) {
			return new ModuleMetaObject((ModuleClassMeta) typeMeta);
		}

		// Only structure and class metas are expected here.
		throw new IllegalStateException();
	}

	private void linkConstructors(IStructureLayout layout,
		StructureTypeMeta moduleObjectMeta,
		ICompileTimeMetaObject structMeta) {

		// Converted ctors
		Map<List<Integer>, ConstructorDeclaration> layoutCtors = new HashMap<>(layout.constructors().size());

		for (ConstructorDeclaration ctorDecl : moduleObjectMeta.getConstructors()) {
			if (ctorDecl.isInvalid()) {
				continue;
			}

			// Valid constructors have distinct argument counts, so their index lists are distinct
			// keys.
			layoutCtors.put(ctorDecl.getParamIndexes(), ctorDecl);
		}

		Map<List<Integer>, IParameterCollection> metaCtors = new HashMap<>(layout.constructors().size());
		for (IParameterCollection metaCtor : structMeta.getMetaConstructors()) {
			List<Integer> argIndexes = new ArrayList<>(metaCtor.getParametersCount());
			for (int i = 0; i < metaCtor.getParametersCount(); i++) {
				// Each layout-made constructor's parameters are mapped, by English name, to field
				// positions in the layout.
				IStructureLayout.Field field = layout.getField(QName.inStd(metaCtor.getParameterName(i, LangAlias.English)));
				argIndexes.add(layout.fields().indexOf(field));
			}
			metaCtors.put(argIndexes, metaCtor);
		}

		for (Map.Entry<List<Integer>, ConstructorDeclaration> entry : layoutCtors.entrySet()) {
			// Example: with all fields valid, a declared constructor with field indexes [0, 1]
			// gets the layout constructor whose parameters name fields 0 and 1; a declared list
			// with no match gets null.
			entry.getValue().setMetaConstructor(metaCtors.get(entry.getKey()));
		}
	}

	private StructureLayoutEx buildStructureLayout(StructureTypeMeta objectMeta) {
		StructureLayoutEx.Builder layoutBuilder = StructureLayoutEx.builder(objectMeta.getType());
		layoutBuilder.setAnnotations(objectMeta.getAnnotations());
		for (StructField structField : objectMeta.getFields()) {
			// Invalid fields are left out of the layout; each valid field brings its type set,
			// computed value, read-only flag and annotations.
			if (structField.isInvalid()) {
				continue;
			}
			G5TypeSet types = structField.getTypeInfo().getTypeSet();

			layoutBuilder.addFieldWithInitValue(
				QNames.inStd(structField.getName()),
				types,
				structField.getValue(),
				structField.isReadOnly(),
				structField.getAnnotations(),
				null
			);
		}

		addAllArgsIfNeeded(objectMeta, layoutBuilder);

		for (ConstructorDeclaration ctorDecl : objectMeta.getConstructors()) {

			if (ctorDecl.isInvalid()) {
				continue;
			}

			// The argument factory runs later, when the layout creates the constructor, and
			// creates one argument per declared argument by its resolved field names.
			layoutBuilder.addConstructor(services -> {
				List<Object> args = new ArrayList<>(ctorDecl.getParamIndexes().size());
				for (CtorArgument ctorArg : ctorDecl.getArguments()) {
					args.add(
						services.createArg(ctorArg.getFieldQNames(), false, ctorArg.getAnnotations())
					);
				}
				return args;
			}, ctorDecl.getAnnotations());
		}

		return layoutBuilder.build();
	}

	@Nullable
	private Object getFieldDefault(StructField field) {
		// Returns the constant value inside a field's parenthesized initializer, or null when
		// there is no initializer or no inner expression.
		if (field.getInitExpression() == null) {
			return null;
		}
		if (((ParenthesizedExpression) field.getInitExpression()).getExpression() == null) {
			return null;
		}
		return ((ParenthesizedExpression) field.getInitExpression()).getExpression().getConstantValue();
	}

	/**
	 * Добавляет конструктор со всеми полями, если среди объявленных конструкторов нет конструктора с таким числом параметров.
	 *
	 * @param objectMeta объект с описанием типа.
	 * @param layoutBuilder строитель класс или структуры.
	 */
	private void addAllArgsIfNeeded(StructureTypeMeta objectMeta, StructureLayoutEx.Builder layoutBuilder) {
		Set<Integer> ctorSizes = new HashSet<>();
		for (int i = 0; i < objectMeta.getConstructors().size(); i++) {
			ConstructorDeclaration ctor = objectMeta.getConstructors().get(i);
			ctorSizes.add(ctor.getArguments().size());
		}
		// Example: three layout fields and constructors with one and two arguments add an
		// all-fields constructor; a three-argument constructor prevents it. Invalid constructors
		// still count here.
		if (!ctorSizes.contains(layoutBuilder.getFields().size())) {
			layoutBuilder.addAllArgsConstructor();
		}
	}

	/**
	 * Проверяет конструкторы типа и связывает их параметры с полями.
	 *
	 * @param objectMeta объект с описанием типа
	 */
	private void resolveConstructors(ModuleTypeMeta objectMeta) {
		Map<String, Integer> fieldNames = new HashMap<>(objectMeta.getFields().size());
		List<ICompileTimeMetaProperty> fieldInfos = new ArrayList<>(objectMeta.getFields().size() + 2);
		for (int i = 0; i < objectMeta.getFields().size(); i++) {
			StructField field = objectMeta.getFields().get(i);
			if (field.isInvalid()) {
				continue;
			}
			// Indexes are positions in the full field list, with invalid fields skipped but still
			// counted.
			fieldNames.put(field.getName(), i);

			QNames qNames = QNames.inStd(Term.term(field.getName()));
			ICompileTimeMetaProperty info = new BslCtMetaProperty(
				objectMeta.getType(),
				qNames,
				Collections.emptySet(),
				objectMeta.getType().getVisibilityScope(),
				false
			);
			fieldInfos.add(info);
		}

		boolean isClass = objectMeta instanceof ModuleClassMeta;
		if (isClass) {
			for (QNames qnames : BuiltinClassProperties.INDEXES.keySet()) {
				BslCtMetaProperty bslCtMetaProperty = new BslCtMetaProperty(objectMeta.getType(),
					qnames,
					Collections.emptySet(),
					objectMeta.getType().getVisibilityScope(),
					false
				);
				fieldInfos.add(bslCtMetaProperty);
			}
		}

		// A temporary meta object holding the valid fields, plus built-in properties for classes,
		// used only to look up constructor argument names.
		BslCtMetaObject bslCtMetaObject = new BslCtMetaObject(objectMeta.getType(),
			Collections.emptySet(),
			fieldInfos,
			Collections.emptySet(),
			Collections.emptySet(),
			Collections.emptySet()
		);

		// Проверяем список конструкторов
		Set<Integer> ctorSizes = new HashSet<>(objectMeta.getConstructors().size());
		for (ConstructorDeclaration ctor : objectMeta.getConstructors()) {
			computeAnnotations(ctor);

			// Проверяем на уникальность сигнатуры
			if (!ctorSizes.add(ctor.getArguments().size())) {
				reportError(
					IMessageList.Messages.ctor_with__0__params_already_defined(ctor.getArguments().size()),
					ctor, DiagnosticCode.CONSTRUCTOR_CONFLICT
				);
				ctor.setInvalid(true);
			}

			// Разрешаем параметры конструкторов
			List<Integer> paramRefs = new ArrayList<>(ctor.getArguments().size());
			for (CtorArgument param : ctor.getArguments()) {
				// Each argument with parse errors, a qualified name, an unknown name or a repeated
				// field makes the constructor invalid and is skipped.
				if (EcoreModelUtils.hasErrors(param)) {
					ctor.setInvalid(true);
					continue;
				}

				computeAnnotations(param);

				Name paramName = param.toName();
				if (paramName instanceof QName) {
					reportError(
						IMessageList.Messages.unexpected_token__0("::"),
						param, DiagnosticCode.UNEXPECTED_NAMESPACE_DELIMETER
					);
					ctor.setInvalid(true);
					continue;
				}

				Collection<ICompileTimeMetaProperty> infos = bslCtMetaObject.findPermanentMetaProperty(paramName);
				if (infos.isEmpty()) {
					reportError(
						IMessageList.Messages.ctor_param__0__does_not_match_unknown_property(paramName.toString()),
						param, DiagnosticCode.CONSTRUCTOR_UNKNOWN_FIELD
					);
					ctor.setInvalid(true);
					continue;
				}
				// checkFieldNames already made valid field names distinct from each other and from
				// the built-in class properties, so more than one match is treated as an internal
				// error.
				if (infos.size() > 1) {
					throw new IllegalStateException();
				}
				ICompileTimeMetaProperty info = Iterables.getOnlyElement(infos);

				QNames qNames = info.getQNames();
				Integer paramRef = null;

				if (isClass) {
					paramRef = BuiltinClassProperties.INDEXES.get(qNames);
				}

				// Built-in class properties take their fixed index; fields are found by the name
				// as written, so a property match without an exact field key is reported as
				// unknown.
				paramRef = (paramRef == null) ? fieldNames.get(param.getName()) : paramRef;

				if (paramRef == null) {
					reportError(
						IMessageList.Messages.ctor_param__0__does_not_match_unknown_property(paramName.toString()),
						param, DiagnosticCode.CONSTRUCTOR_UNKNOWN_FIELD
					);
					ctor.setInvalid(true);
					continue;
				}

				if (paramRefs.contains(paramRef)) {
					reportError(
						IMessageList.Messages.ctor_param__0__has_several_entries(paramName.toString()),
						param, DiagnosticCode.CONSTRUCTOR_DUPLICATED_FIELD
					);
					ctor.setInvalid(true);
					continue;
				}

				paramRefs.add(paramRef);
				param.setFieldQNames(qNames);
			}

			// The resolved indexes replace any left from an earlier check.
			ctor.getParamIndexes().clear();
			ctor.getParamIndexes().addAll(paramRefs);
			if (!ctor.isInvalid()) {
				checkFieldsInitialized(objectMeta, ctor);
			}
		}
	}

	/** Reports the valid fields a constructor leaves out that have no initializer. */
	private void checkFieldsInitialized(ModuleTypeMeta objectMeta, ConstructorDeclaration ctor) {
		List<String> missing = new ArrayList<>();
		for (int i = 0; i < objectMeta.getFields().size(); i++) {
			StructField field = objectMeta.getFields().get(i);
			// Example: fields A with an initializer, B and C, and a constructor taking only B,
			// report C as missing.
			if (!field.isInvalid() && field.getInitExpression() == null && !ctor.getParamIndexes().contains(i)) {
				missing.add(field.getName());
			}
		}
		if (!missing.isEmpty()) {
			reportError(IMessageList.Messages.ctor_has_no_props_with_no_def_vals__0(String.join(", ", missing)), ctor,
				DiagnosticCode.CONSTRUCTOR_NO_FIELD_INIT);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	MethodLookupResult<ICompileTimeMetaMethod> lookupMethod(
		Name name, List<G5TypeSet> actualParamTypes,
		MethodResolver.CallFilter filter, boolean ownMethodsRequired
	) {
		// A qualified name is searched only among the global meta objects.
		if (name instanceof QName) {
			return lookupGlobalMethod(name, actualParamTypes, filter);
		}

		if (runtimeScope != null) {
			MethodLookupResult<ICompileTimeMetaMethod> roMethodWrap = lookupMethodIn(Collections.singletonList(runtimeScope.metaObject), name,
				actualParamTypes, filter, getAllImportedContext());
			// Any runtime-scope result other than absent is returned, not only a found method.
			if (!roMethodWrap.isAbsent()) {
				return roMethodWrap;
			}
		}

		MethodLookupResult<ICompileTimeMetaMethod> cachedMethod = null;
		// A contract module searches its abstract methods unless own methods are required;
		// otherwise the own methods are searched, then the owner's permanent methods when only the
		// current type counts or own methods are required.
		if (isAbstractContract() && !ownMethodsRequired) {
			cachedMethod = lookupMethodIn(Collections.singletonList(abstractMethodsMetaObject),
				name, actualParamTypes,
				filter, getAllImportedContext());
		} else {
			cachedMethod = lookupMethodIn(Collections.singletonList(methodsMetaObject),
				name, actualParamTypes,
				filter, getAllImportedContext());
			if (hasCurrentTypeOnly() || ownMethodsRequired) {
				cachedMethod = lookupInOwnerType(cachedMethod, ICompileTimeMetaObject::findPermanentMetaMethod,
					name, actualParamTypes,
					filter);
			}
		}
		MethodLookupResult<ICompileTimeMetaMethod> staticMethodWrap = lookupInOwnerType(cachedMethod, ICompileTimeMetaObject::findStaticMetaMethod,
			name, actualParamTypes, filter);
		if (staticMethodWrap.isFound()) {
			return staticMethodWrap;
		}

		MethodLookupResult<ICompileTimeMetaMethod> methodWrap = lookupGlobalMethod(name, actualParamTypes, filter);
		if (methodWrap.isFound()) {
			return methodWrap;
		}

		// When the static step gives anything other than not-found, that result is preferred over
		// the global one.
		return staticMethodWrap.isNotFound() ? methodWrap : staticMethodWrap;
	}

	/**
	 * The overloads of a call by name that fit its argument count, from the first place {@link #lookupMethod} searches
	 * that has a visible method of that name.
	 */
	@Override
	OverloadResult<ICompileTimeMetaMethod> findMethodsForCall(Name name, List<G5TypeSet> typeArgs,
		OverloadResolver.ResolveMode mode, boolean ownMethodsRequired) {
		List<OverloadResult<ICompileTimeMetaMethod>> places = new ArrayList<>(5);
		if (!(name instanceof QName)) {
			if (runtimeScope != null) {
				places.add(collectMetaMethods(Collections.singletonList(runtimeScope.metaObject), name, typeArgs, mode,
					getAllImportedContext()));
			}
			// Places are listed in the same order lookupMethod searches them; the owner-type
			// places are added only when there is an owner type.
			places.add(collectMetaMethods(Collections.singletonList(isAbstractContract() && !ownMethodsRequired
				? abstractMethodsMetaObject : methodsMetaObject), name, typeArgs, mode, getAllImportedContext()));
			if (context.ownerType != null) {
				if (hasCurrentTypeOnly() || ownMethodsRequired) {
					places.add(OverloadResolver.resolveCandidates(context.ownerType, typeMetaObject,
						typeMetaObject.findPermanentMetaMethod(name), name, typeArgs, mode, context.ownerType,
						getAllVisibleContext()));
				}
				places.add(OverloadResolver.resolveCandidates(context.ownerType, typeMetaObject,
					typeMetaObject.findStaticMetaMethod(name), name, typeArgs, mode, context.ownerType, getAllVisibleContext()));
			}
		}
		places.add(findPermanentMethods(name, typeArgs, mode));
		// The first place that does not report not-found wins; if every place reports not-found,
		// the global result is returned.
		for (OverloadResult<ICompileTimeMetaMethod> place : places) {
			if (!place.isNotFound()) {
				return place;
			}
		}
		return places.get(places.size() - 1);
	}

	private MethodLookupResult<ICompileTimeMetaMethod> lookupInOwnerType(
		MethodLookupResult<ICompileTimeMetaMethod> cachedMethod,
		BiFunction<ICompileTimeMetaObject, Name, Collection<? extends ICompileTimeMetaMethod>> metaFun,
		Name name,
		List<G5TypeSet> actualParamTypes,
		MethodResolver.CallFilter filter
	) {
		// The owner is searched only when nothing was found yet and an owner type exists, and its
		// result replaces the earlier one unless it is not-found.
		if (cachedMethod.isFound() || context.ownerType == null) {
			return cachedMethod;
		}

		Collection<? extends ICompileTimeMetaMethod> metaMethods = metaFun.apply(typeMetaObject, name);

		MethodLookupResult<ICompileTimeMetaMethod> foundMetaMethod = MethodResolver.findMethodOf(context.ownerType, typeMetaObject, metaMethods, name,
			actualParamTypes, filter, context.ownerType, getAllVisibleContext());
		if (!foundMetaMethod.isNotFound()) {
			return foundMetaMethod;
		}

		return cachedMethod;
	}

	private MethodLookupResult<ICompileTimeMetaMethod> lookupMethodIn(List<? extends ICompileTimeMetaObject> objects, Name name,
		List<G5TypeSet> actualParamTypes, MethodResolver.CallFilter filter, INamespaceContext ctx) {
		List<ICompileTimeMetaMethod> methods = new ArrayList<>(1);
		for (ICompileTimeMetaObject obj : objects) {
			// Gathers the same-name permanent methods of every object and lets MethodResolver
			// choose among them in the given namespace context.
			methods.addAll(obj.findPermanentMetaMethod(name));
		}
		return MethodResolver.findMethodOf(null, null, methods, name, actualParamTypes, filter, context.ownerType, ctx);
	}

	private MethodLookupResult<ICompileTimeMetaMethod> lookupGlobalMethod(Name name, List<G5TypeSet> actualParamTypes,
		MethodResolver.CallFilter filter) {
		// Searches the inherited metaObjects list within the import context.
		return lookupMethodIn(metaObjects, name, actualParamTypes, filter, getImportContext());
	}

	@Override
	void resolveTypeReference(TypeReference ref, boolean marked) {
		String typeName = ref.getTypeName();
		int i = typeName.lastIndexOf("::");
		// Example: "A::B::C" becomes a qualified name with namespace parts A and B and name C;
		// text without "::" stays a simple name.
		Name name = i < 0 ? new Name(typeName)
			: QName.create(Arrays.asList(typeName.substring(0, i).split("::")), typeName.substring(i + 2));
		G5TypeSpec spec = resolveType(name, ref, marked);
		// A simple type with a reference name is looked up in the data scope; otherwise the spec
		// is specialized, with an empty argument list passed as null.
		if (spec instanceof G5SimpleType && ref.getReferenceName() != null) {
			ref.setType(context.dataScope.findType(moduleName, (G5SimpleType) spec, ref.getReferenceName(), ref));
		} else if (spec != null) {
			ref.setType(specializeType(spec, ref.getTypeArguments().isEmpty() ? null : ref.getTypeArguments(), ref, marked));
		}
	}

	void declareVariable(FieldDeclaration declNode, boolean marked) {
		if (declNode.getName() == null) {
			return;
		}

		// Сохраняем ссылку для идентификаторов
		if (!(declNode.eContainer() instanceof BlockStatement)) {
			// Declarations not placed directly in a block statement are also kept in the frame's
			// declaredVariables.
			currentFrame().declaredVariables.add(declNode);
		}

		// A failed declare means the name is already in scope; the report wording depends on
		// whether the node is a parameter, a constant or a variable.
		if (!currentScope().declare(declNode)) {
			if (!marked) {
				return;
			}

			String msg;
			if (declNode instanceof ParameterDeclaration) {
				msg = IMessageList.Messages.formal_param_with_name__0__already_defined(declNode.getName());
			} else if (declNode instanceof ConstantDeclaration) {
				msg = IMessageList.Messages.constant_with_name__0__already_defined(declNode.getName());
			} else {
				msg = IMessageList.Messages.variable_with_name__0__already_defined(declNode.getName());
			}
			reportError(msg, declNode, DiagnosticCode.DEFINED_NAME_NOT_UNIQUE);
		}
	}

	@Nullable
	public Object evaluateInitializer(@Nullable ParenthesizedExpression expression, boolean marked) {
		if (expression == null || expression.getExpression() == null) {
			return null;
		}

		// A constant value already computed on the expression is returned without evaluating
		// again.
		if (expression.getExpression().getConstantValue() != null) {
			return expression.getExpression().getConstantValue();
		}

		exprEvaluator.prepare(expression.getExpression());
		// The evaluator is prepared first, then the type is inferred; a NONE type means the
		// expression failed to type, so nothing is evaluated.
		if (typeOfExpr(expression.getExpression()) == TypeDescriptor.NONE) {
			return null;
		}
		return evaluate(expression.getExpression());
	}

	/**
	 * Checks a variable; a failure on a variable with an initializer is reported, not thrown.
	 */
	private void checkVariableSafe(FieldDeclaration varDecl, boolean checkUninitedVar, boolean fromSource) {
		try {
			checkVariable(varDecl, checkUninitedVar, fromSource);
		} catch (Exception e) {
			// Without an initializer the exception is rethrown; with one, it becomes an
			// uncomputable-expression error and the variable's type is set to NONE.
			if (varDecl.getInitExpression() == null) {
				throw e;
			}
			reportError(IMessageList.Messages.uncomputable_expression(), varDecl.getInitExpression(),
				DiagnosticCode.EXPR_COMPUTING_ERROR);
			varDecl.setTypeInfo(TypeDescriptor.NONE);
		}
	}

	/**
	 * Возвращает признак незаполненности типа переменной.
	 *
	 * @param varDecl переменная.
	 * @return признак незаполненности типа переменной.
	 */
	static boolean isUntyped(FieldDeclaration varDecl) {
		return varDecl.getTypeExpr() == null;
	}

	String typeNamesString(Collection<? extends IQNamed> specs) {
		// Example: specs in namespaces A and B give 'A', 'B', each in the module's language.
		return StreamSupport.stream(specs)
			.map(named -> "'" + named.getQNames().getNamespace(langAlias) + "'")
			.collect(Collectors.joining(", "));
	}

	@Override
	G5TypeSet resolveTypeExpr(@Nullable TypeExpression typeExpr, boolean marked) {
		if (typeExpr == null) {
			return G5TypeSet.emptyTypeSet();
		}

		for (TypeUsage typeUsage : typeExpr.getTypeUsages()) {
			resolveTypeUsage(typeUsage, marked);
		}
		// The descriptor is computed once and cached on the expression, so later calls return it
		// without recomputing it.
		if (typeExpr.getTypeDescriptor() == null) {
			typeExpr.setTypeDescriptor(typeOfUsages(typeExpr));
		}

		return typeExpr.getTypeDescriptor().getTypeSet();
	}

	/** The union of the resolved usages; NONE when one of them did not resolve. */
	private static TypeDescriptor typeOfUsages(TypeExpression typeExpr) {
		List<IG5Type> types = new ArrayList<>(typeExpr.getTypeUsages().size());
		for (TypeUsage usage : typeExpr.getTypeUsages()) {
			IG5Type type = usageType(usage);
			if (type == null) {
				// Example: a union of Number and an unresolved name gives NONE, not the union of
				// the resolved part.
				return TypeDescriptor.NONE;
			}
			types.add(type);
		}
		return TypeDescriptor.ofTypes(types);
	}

	/** The type a written usage resolved to, or null. */
	@Nullable
	static IG5Type usageType(TypeUsage usage) {
		return usage instanceof FuncTypeUsage ? ((FuncTypeUsage) usage).getFuncType()
			: usage instanceof GenTypeUsage ? ((GenTypeUsage) usage).getGenType() : usage.getSpecifiedType();
	}

	@Override
	void resolveTypeUsage(TypeUsage typeUsage, boolean resolveGens) {
		IG5Type specifiedInstance = typeUsage.getSpecifiedType();
		// Resolved simple types are never redone; other resolved usages are redone only when
		// resolveGens is set.
		if (specifiedInstance instanceof G5SimpleType || (specifiedInstance != null && !resolveGens)) {
			return;
		}

		if (typeUsage instanceof FuncTypeUsage) {
			FuncTypeUsage fta = (FuncTypeUsage) typeUsage;
			List<G5TypeSet> argSets = new ArrayList<>(fta.getArgTypes().size());
			for (TypeExpression arg : fta.getArgTypes()) {
				argSets.add(resolveTypeExpr(arg, resolveGens));
			}
			G5TypeSet retSet = resolveTypeExpr(fta.getReturnType(), resolveGens);
			// A function type whose return type resolves exactly to the Undefined type set is
			// reported with a message naming the void term.
			if (resolveGens && retSet.equals(UndefinedG5Type.typeSet())) {
				reportError(
					IMessageList.Messages.use__0__as_func_return(
						VoidG5Type.VOID_TERM.inLang(langAlias)),
					fta.getReturnType()
				);
			}

			fta.setFuncType(FuncG5Type.func(argSets, retSet));
			return;
		}

		G5TypeSpec typeSpec = resolveSpec(typeUsage.getTypeName(), resolveGens);
		if (typeSpec == null) {
			return;
		}

		if (typeUsage instanceof GenTypeUsage) {
			GenTypeUsage gta = (GenTypeUsage) typeUsage;
			gta.setGenType((G5GenType) specializeType(typeSpec, gta.getTypeArgs(), typeUsage, resolveGens));
		} else {
			typeUsage.setSpecifiedType(specializeType(typeSpec, null, typeUsage, resolveGens));
		}
	}

	@Nullable
	protected IG5Type specializeType(G5TypeSpec spec, @Nullable List<TypeExpression> argTypeExprs,
									 ExpressionNode typeUsage,
									 boolean resolveGens
	) {
		if (spec instanceof G5GenTypeSpec) {
			G5GenTypeSpec rgts = (G5GenTypeSpec) spec;

			if (argTypeExprs != null) {
				// Argument count must equal the generic parameter count, and each argument must
				// satisfy its bound; any failure gives the raw type. Example: two parameters with
				// one argument written report the count and return raw.
				if (argTypeExprs.size() == rgts.genParamsCount()) {
					List<G5TypeSet> args = new ArrayList<>(argTypeExprs.size());

					for (TypeExpression argTypeExpr : argTypeExprs) {
						args.add(resolveTypeExpr(argTypeExpr, resolveGens));
					}

					for (int i = 0; i < argTypeExprs.size(); i++) {
						if (!rgts.checkBound(i, args)) {
							if (resolveGens) {
								reportError(
									IMessageList.Messages.type__0__not__satisfies_bound__1__of_type__2(
										typesName(args.get(i)),
										rgts.genParamName(i).inLang(langAlias),
										specName(rgts)
									),
									argTypeExprs.get(i), DiagnosticCode.GEN_TYPE_BOUND
								);
							}
							return G5GenType.makeRaw(rgts);
						}
					}

					return rgts.specialize(args);
				} else {
					if (resolveGens) {
						reportError(
							IMessageList.Messages.wrong_gen_type__0__count_exp__1__act__2(
								rgts.getSignature(context.alias),
								rgts.genParamsCount(),
								argTypeExprs.size()
							),
							typeUsage,
							DiagnosticCode.GEN_TYPE_PARAMS_COUNT
						);
					}
					return G5GenType.makeRaw(rgts);
				}
			} else {
				// A generic type written without arguments is raw, with a specific message for
				// collection and map types.
				if (resolveGens) {
					String typeName = specName(spec);

					if (rgts.hasBaseWithSpec(ReadableCollectionG5Type.INSTANCE)) {
						reportError(
							IMessageList.Messages.no_gen_type_params__0__of_collection(typeName),
							typeUsage, DiagnosticCode.RAW_TYPE
						);
					} else if (rgts.hasBaseWithSpec(ReadableMapG5Type.INSTANCE)) {
						reportError(
							IMessageList.Messages.no_gen_type_params__0__of_map(typeName),
							typeUsage, DiagnosticCode.RAW_TYPE
						);
					} else {
						reportError(
							IMessageList.Messages.no_gen_type_params__0(typeName),
							typeUsage, DiagnosticCode.RAW_TYPE
						);
					}
				}
				return G5GenType.makeRaw(rgts);
			}
		} else {
			G5SimpleType simpleType = (G5SimpleType) spec;
			// Type arguments on a non-generic type give null, reported when resolveGens is set.
			if (argTypeExprs != null) {
				if (resolveGens) {
					reportError(
						IMessageList.Messages.type__0__not_gen(simpleTypeName(simpleType)),
						typeUsage, DiagnosticCode.NOT_GEN_TYPE
					);
				}
				return null;
			}
			return simpleType;
		}
	}

	protected Set<G5TypeSpec> findTypeSpecs(@Nullable Name typeName, ExpressionNode declNode, boolean marked,
								Predicate<G5TypeSpec> filter
	) {
		if (typeName == null) {
			return Collections.emptySet();
		}

		// With marked true no local types are passed, so only environment types are found; lookups
		// here never report and never filter by availability.
		Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerRTypeInfos = marked
			? Collections.emptyMap()
			: innerTypeMetaObjects;

		return resolveTypeCandidates(typeName, declNode, false, innerRTypeInfos, filter, false);
	}

	protected Collection<G5TypeSpec> filterAccessible(@Nullable Name typeName, Set<G5TypeSpec> specs) {
		// Follows the visibility rules of resolveTypeCandidates without reporting: a qualified
		// name must be local or visible, and for a simple name local matches win over
		// unqualified-visible ones.
		if (typeName != null && !specs.isEmpty()) {
			if (typeName instanceof QName) {
				G5TypeSpec spec = Iterables.getOnlyElement(specs);
				if (!innerTypeMetaObjects.containsKey(spec) && !getImportContext().isVisible(spec)) {
					return Collections.emptySet();
				}
				return specs;
			}

			Sets.SetView<G5TypeSpec> localSpecs = Sets.intersection(specs, innerTypeMetaObjects.keySet());
			if (!localSpecs.isEmpty()) {
				return localSpecs;
			}

			return NameLookup.filter(specs, INamespaceContext.NsAvailability.Unqualified, getImportContext());
		} else {
			return Collections.emptySet();
		}
	}

	protected TypeDescriptor typeOfExpr(@Nullable Expression expr) {
		return inferType(expr);
	}


	protected void computeExprType(Expression expr) {
		typeOfExpr(expr);
	}


	protected TypeDescriptor typeOfTypeExpr(TypeExpression typeExpr) {
		if (typeExpr == null) {
			return TypeDescriptor.NONE;
		} else {
			return typeExpr.getTypeDescriptor();
		}
	}

	protected TypeDescriptor declaredType(FieldDeclaration decl) {
		return decl.getTypeInfo();
	}

	protected boolean isUntypedExpr(Expression expr) {
		return isNoValueType(typeOfExpr(expr));
	}

	protected boolean isUntypedTypeExpr(TypeExpression typeExpr) {
		return isNoValueType(typeOfTypeExpr(typeExpr));
	}

	protected boolean isNoValueType(@Nullable TypeDescriptor type) {
		// A null descriptor does not count as a no-value type.
		if (type == null) {
			return false;
		} else {
			// NONE is compared by identity and VOID by equals.
			return type == TypeDescriptor.NONE || type.equals(TypeDescriptor.VOID);
		}
	}

	@Override
	protected final ICompileTimeMetaObject getMetaObject(IG5Type type, ExpressionNode declNode) {
		return metaObjectOf(type.getSpec(), declNode);
	}

	@Override
	protected final ICompileTimeMetaObject metaObjectOf(G5TypeSpec spec, ExpressionNode declNode) {
		// Every meta-object request records the spec's usage without changing whether it is
		// enabled.
		markTypeSpec(spec, null);

		try {
			return CompilerTypeUtils.createMetaObject(
				spec,
				innerTypeMetaObjects,
				compileEnvironment,
				compileEnvironment,
				metaObjectsByType,
				secondaryMetaObjectsByType);
		} catch (GettingMetaObjectException e) {
			// A failure is reported once per spec, and a DynamicMetaObject stands in so checking
			// can go on.
			if (reportedSpecs.add(spec)) {
				reportError(e.getMessage(), declNode, DiagnosticCode.OTHER);
			}
			return new DynamicMetaObject(spec);
		}
	}

	String simpleTypeName(G5SimpleType type) {
		// Every presentation helper renders in the module's language alias through
		// TypePresentationUtils.
		return typeName(type);
	}

	String typeName(IG5Type type) {
		return TypePresentationUtils.typePres(type, langAlias, compileEnvironment);
	}

	String specName(G5TypeSpec typeSpec) {
		return TypePresentationUtils.typePres(typeSpec, langAlias, compileEnvironment);
	}

	String typeSetName(TypeDescriptor typeSet) {
		return typesName(typeSet.getTypeSet());
	}

	String typesName(Collection<? extends IG5Type> types) {
		return TypePresentationUtils.typePres(types, langAlias, compileEnvironment);
	}

}
