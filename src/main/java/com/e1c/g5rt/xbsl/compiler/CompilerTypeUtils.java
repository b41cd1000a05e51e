/*
 * Static compiler helpers that work on the parsed model tree and the type system. One group resets
 * compile results on a subtree so it can be recompiled. Another looks up type specs by name, first
 * among the current module's own types (the map from buildInnerSpecMap) and then through the
 * provider, and turns specs into meta objects. The rest check type sets for assignability,
 * equality and overlap, build qualified names from member access chains, compare return types of
 * signatures, and map element positions inside list blocks to spans for diagnostics. The class
 * keeps no mutable state.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5InnerTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.types.IGenericSpec;
import com.e1c.g5rt.types.base.BytesG5Type;
import com.e1c.g5rt.types.base.DateG5Type;
import com.e1c.g5rt.types.base.DateTimeG5Type;
import com.e1c.g5rt.types.base.EnumTypeG5Type;
import com.e1c.g5rt.types.base.InstantG5Type;
import com.e1c.g5rt.types.base.TimeG5Type;
import com.e1c.g5rt.types.base.TimeZoneG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.base.UuidG5Type;
import com.e1c.g5rt.types.base.VersionG5Type;
import com.e1c.g5rt.types.base.VoidG5Type;
import com.e1c.g5rt.types.serv.ITypeSpecByNameProvider;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutProvider;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.NamespaceUtils;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.TypePresentationUtils;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.collections.Pair;
import com.e1c.g5rt.xbsl.api.BslObjectType;
import com.e1c.g5rt.xbsl.api.IBslModuleType;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.IMeta;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.engine.runtime.GenericUtils;
import com.e1c.g5rt.xbsl.engine.runtime.MetaObjectFactory;
import com.e1c.g5rt.xbsl.engine.corelib.impl.CoreLibMetaFactory;
import com.e1c.g5rt.xbsl.engine.util.SignatureFormatter;
import com.e1c.g5rt.xbsl.language.G5NodeUtils;
import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.GenericNode;
import com.e1c.g5rt.xbsl.language.model.GenericRef;
import com.e1c.g5rt.xbsl.language.model.ListNode;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModelElement;
import com.e1c.g5rt.xbsl.language.model.ModelNode;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeDecl;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeMeta;
import com.e1c.g5rt.xbsl.language.model.NamedItem;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.LineAndColumn;

/**
 * Holds only static members and has a private constructor, so it is never instantiated.
 */
public final class CompilerTypeUtils
{
    /**
     * An immutable set of eight base simple type singletons; ImmutableSet rejects any change to
     * it.
     */
    public static final Set<G5SimpleType> SIMPLE_TYPES = ImmutableSet.of(
        UuidG5Type.INSTANCE,
        DateTimeG5Type.INSTANCE,
        DateG5Type.INSTANCE,
        TimeG5Type.INSTANCE,
        InstantG5Type.INSTANCE,
        TimeZoneG5Type.INSTANCE,
        BytesG5Type.INSTANCE,
        VersionG5Type.INSTANCE
    );

    /**
     * Tells whether the compiler has already stored its result on a declaration node: a meta
     * method, a module type, a declared type or a constant value.
     */
    public static boolean hasAssignedValue(ModelNode node)
    {
        if (node instanceof MethodDeclaration)
            return ((MethodDeclaration)node).getMetaMethod() != null;
        else if (node instanceof ModuleTypeMeta)
            return ((ModuleTypeMeta)node).getType() != null;
        else if (node instanceof ModuleTypeDecl)
            return ((ModuleTypeDecl)node).getModuleType() != null;
        else if (node instanceof ConstantDeclaration)
            return ((ConstantDeclaration)node).getValue() != null;

        // Any other node kind is a caller error; a null node also fails here, because no
        // instanceof test matches and getClass then throws.
        throw new IllegalArgumentException(node.getClass().toString());
    }

    /**
     * Walks the module tree and removes cross links and cached transient values. A module that was
     * never resolved has nothing cached and is left as is.
     */
    public static void clearModuleModel(ModuleNode moduleNode)
    {
        if (!moduleNode.isResolved())
            return;

        // With resolve set to false, proxies are not resolved during the walk. The iterator does
        // not yield the root, so the module itself is cleared after the loop.
        TreeIterator<EObject> allProperContents = EcoreUtil.getAllProperContents(moduleNode, false);
        while (allProperContents.hasNext())
        {
            EObject next = allProperContents.next();
            clearModelLinks(next);
        }

        clearModelLinks(moduleNode);
    }

    /**
     * Same walk as clearModuleModel, but for a single declaration. The hasAssignedValue guard
     * limits it to the four declaration kinds that method accepts, and it skips nodes with no
     * compile result.
     */
    public static void clearNodeModel(ModelNode node)
    {
        if (!hasAssignedValue(node))
            return;

        TreeIterator<EObject> allProperContents = EcoreUtil.getAllProperContents(node, false);
        while (allProperContents.hasNext())
        {
            EObject next = allProperContents.next();
            clearModelLinks(next);
        }

        clearModelLinks(node);
    }

    /**
     * Удалить все ссылки из дерева модели на элементы вне дерева и удалить все кэшированные в транзиентных
     * полях значения.
     */
    static void clearSubtreeModel(EObject modelNode)
    {
        // Unlike the two public variants, this one has no guard and accepts any EObject.
        TreeIterator<EObject> allProperContents = EcoreUtil.getAllProperContents(modelNode, false);
        while (allProperContents.hasNext())
        {
            EObject next = allProperContents.next();
            clearModelLinks(next);
        }

        clearModelLinks(modelNode);
    }

    /**
     * Clears one object without touching its children. Containment references are kept so the tree
     * shape survives, and the later walk still reaches every descendant.
     */
    static void clearModelLinks(EObject object)
    {
        // Model elements are left alone unless they are expression nodes; only objects outside
        // that exception lose their links.
        if (object instanceof ModelElement && !(object instanceof ExpressionNode))
            return;

        EList<EReference> eAllReferences = object.eClass().getEAllReferences();
        for (EReference reference : eAllReferences)
        {
            // Non-containment references point outside the subtree, so each one is unset.
            if (!reference.isContainment())
                object.eUnset(reference);
        }

        EList<EStructuralFeature> allFeatures = object.eClass().getEAllStructuralFeatures();
        for (EStructuralFeature feature : allFeatures)
        {
            // Transient values are compile-time caches; only changeable ones are reset, whether
            // they are attributes or references.
            if (feature.isTransient() && feature.isChangeable())
                object.eUnset(feature);
        }
    }

    /**
     * Найти все спецификации типов с указанным именем: как в текущем модуле, так и в окружении компиляции.
     */
    public static Set<G5TypeSpec> findTypeSpecs(
        Name name, Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerSpecs, ModuleName moduleName,
        ITypeSpecByNameProvider provider)
    {
        // A qualified name can match at most one spec, so it goes through findTypeSpec and yields
        // an empty set or a single spec.
        if (name instanceof QName)
        {
            G5TypeSpec spec = findTypeSpec((QName)name, innerSpecs, moduleName, provider);
            return spec == null ? Collections.emptySet() : Collections.singleton(spec);
        }

        // For a plain name the result holds at most one inner spec, plus every spec the provider
        // finds. A HashSet merges duplicates.
        Set<G5TypeSpec> specs = new HashSet<>();
        // The module prefix is stripped only for the inner search. For example, with module name
        // Sales, the name Sales.Order is looked up as Order, while the provider still receives
        // Sales.Order.
        String nameSimple = relativeName(name, moduleName);
        for (Map.Entry<IG5InnerTypeSpec, ICompileTimeMetaObject> entry : innerSpecs.entrySet())
        {
            if (entry.getKey().getOwnName().hasValue(nameSimple))
            {
                // The first matching inner type ends the scan. The break also happens when its
                // spec is null, in which case addIfPresent adds nothing.
                addIfPresent(specs, entry.getKey().getSpec());
                break;
            }
        }

        specs.addAll(provider.findByName(new Name(name.getName())));
        return specs;
    }

    /**
     * Найти спецификацию типа с указанным квалифицированным именем: сначала в текущем модуле, затем в
     * окружении компиляции.
     */
    @Nullable
    public static G5TypeSpec findTypeSpec(
        QName name, Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerSpecs, ModuleName moduleName,
        ITypeSpecByNameProvider provider)
    {
        // Inner types are searched only when the name's namespace is the current module's
        // namespace. Names from any other namespace go straight to the provider.
        if (moduleName.namespace.hasValue(name.getNamespace()))
        {
            for (Map.Entry<IG5InnerTypeSpec, ICompileTimeMetaObject> entry : innerSpecs.entrySet())
            {
                // If several inner types list the name, the map's iteration order decides which
                // one is returned.
                QNames qNames = entry.getKey().getSpec().getQNames();
                if (qNames.hasQName(name))
                    return entry.getKey().getSpec();
            }
        }

        return provider.findByQName(name);
    }

    /** Убрать из имени имя модуля или пакета модуля, перед предыдущим поиском в модуле. */
    @Nullable
    private static String relativeName(Name name, ModuleName moduleName)
    {
        // A module without a name has no prefix to strip, so the name is returned unchanged.
        if (moduleName.name == null)
        {
            return name.getName();
        }

        String result = name.getName();
        String nameEn = moduleName.name.en();
        String nameRu = moduleName.name.ru();
        // The English prefix is tried before the Russian one, and at most one prefix is removed.
        // For example, with module name Sales, Sales.Sales.X becomes Sales.X, and Other.X stays as
        // it is.
        if (result.startsWith(nameEn + '.'))
            result = result.substring(nameEn.length() + 1);
        else if (result.startsWith(nameRu + '.'))
            result = result.substring(nameRu.length() + 1);
        return result;
    }

    public static Map<IG5InnerTypeSpec, ICompileTimeMetaObject> buildInnerSpecMap(ModuleNode module)
    {
        // The capacity is the combined count of declarations and metas, so the map does not rehash
        // while it is filled.
        Map<IG5InnerTypeSpec, ICompileTimeMetaObject> specMap =
               new HashMap<>(module.getTypeDecls().size() + module.getTypeMetas().size());

        for (ModuleTypeDecl decl: module.getTypeDecls())
        {
            // Declarations whose type is not resolved yet are skipped, so every key is non-null.
            if (decl.getModuleType() == null)
                continue;

            // Keys are cast to IBslModuleType. The stored meta object may be null, and
            // resolveMetaObject handles that case.
            specMap.put((IBslModuleType)decl.getModuleType(), decl.getMetaObject());
        }

        for (ModuleTypeMeta meta: module.getTypeMetas())
        {
            if (meta.getType() == null)
                continue;

            // Metas are added after declarations, so a meta for the same type replaces the
            // declaration's entry.
            specMap.put((IBslModuleType)meta.getType(), meta.getMetaObject());
        }

        return specMap;
    }

    public static ICompileTimeMetaObject createMetaObject(
        G5TypeSpec spec,
        Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerSpecMap,
        ICompileEnvironment compileEnv,
        IStructureLayoutProvider structureProvider,
        Map<G5TypeSpec, ICompileTimeMetaObject> realSpecMap,
        Map<G5TypeSpec, ICompileTimeMetaObject> calcSpecMap)
    {
        // Same as createMetaObjectFlagged with innerReuse set to true.
        return createMetaObjectFlagged(spec, innerSpecMap, compileEnv, structureProvider, realSpecMap, calcSpecMap, true);
    }

    public static ICompileTimeMetaObject createMetaObjectFlagged(
        G5TypeSpec spec,
        Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerSpecMap,
        ICompileEnvironment compileEnv,
        IStructureLayoutProvider structureProvider,
        Map<G5TypeSpec, ICompileTimeMetaObject> realSpecMap,
        Map<G5TypeSpec, ICompileTimeMetaObject> calcSpecMap,
        boolean innerReuse)
    {
        // Each spec met while building the meta object is resolved through resolveMetaObject, so
        // the current module's own types take priority over the compile environment.
        return createMetaObjectWithFactory(spec,
            _spec -> resolveMetaObject(_spec, innerSpecMap, compileEnv, structureProvider), structureProvider,
            innerSpecMap, realSpecMap, calcSpecMap, innerReuse);
    }

    public static ICompileTimeMetaObject createMetaObjectWithFactory(
        G5TypeSpec spec,
        Function<G5TypeSpec,ICompileTimeMetaObject> specMetaFactory,
        IStructureLayoutProvider structureProvider,
        Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerSpecMap,
        Map<G5TypeSpec, ICompileTimeMetaObject> realSpecMap,
        Map<G5TypeSpec, ICompileTimeMetaObject> calcSpecMap,
        boolean innerReuse)
    {
        // The lookup maps and the reuse flag are passed through unchanged to MetaObjectFactory. A
        // new MetaMemberLookup is created for each context the factory supplies.
        return MetaObjectFactory.create(spec, specMetaFactory,
                _ctx -> new MetaMemberLookup(_ctx), realSpecMap, calcSpecMap, innerReuse);
    }

    /**
     * The generic parameter TYPE exists only so a spec can be cast to a type that is both a
     * G5TypeSpec and an IG5StructuralType.
     */
    public static <TYPE extends G5TypeSpec & IG5StructuralType> ICompileTimeMetaObject resolveMetaObject(
        G5TypeSpec spec, Map<IG5InnerTypeSpec, ICompileTimeMetaObject> innerSpecMap,
        ICompileEnvironment compileEnv, IStructureLayoutProvider structureProvider)
    {
        // Because && binds tighter than ||, this means: any BslObjectType, or a module type that
        // has a non-null meta in the inner map.
        if (spec instanceof BslObjectType || spec instanceof IBslModuleType && innerSpecMap.get(spec) != null)
        {
            for (Map.Entry<IG5InnerTypeSpec, ICompileTimeMetaObject> entry : innerSpecMap.entrySet())
            {
                // The scan uses equals. A BslObjectType that is not in the map falls through to
                // the compile environment.
                if (entry.getKey().equals(spec))
                {
                    if (entry.getValue() != null)
                        return entry.getValue();
                    else
                        return CoreLibMetaFactory.create(spec);
                }
            }
        }

        ICompileTimeMetaObject meta = compileEnv.getMetaObject(spec);
        // A structural type for which the environment offers only a generic core-lib meta object
        // gets a StructureMetaObject, built from the layout the provider gives.
        if (spec instanceof IG5StructuralType
                && meta instanceof CoreLibMetaFactory.CoreLibMetaObject)
        {
            // The instanceof check above guarantees the structural side of the TYPE intersection
            // for this cast.
            @SuppressWarnings("unchecked")
            TYPE structurType = (TYPE)spec;
            return new StructureMetaObject(structurType, structureProvider.getLayout(structurType));
        }

        return meta;
    }

    /**
     * Возвращает одиночный тип выражения либо {@code null}, если его нельзя выделить.
     */
    @Nullable
    public static TypeDescriptor unwrapSingle(TypeDescriptor type)
    {
        // NONE and VOID are singletons that pass through unchanged so callers can compare them by
        // identity.
        if (type == TypeDescriptor.NONE)
            return TypeDescriptor.NONE;
        if (type == TypeDescriptor.VOID)
            return TypeDescriptor.VOID;

        // A single type is wrapped again as a one-type descriptor.
        if (type.typeCount() == 1)
            return TypeDescriptor.of(type.getSingleType());

        // Three or more types cannot reduce to a single type.
        if (type.typeCount() >= 3)
            return null;

        // A nullable pair, such as a type plus null, reduces to the non-null type. Any other
        // remaining case gives null.
        if (type.isNullable())
            return type.withoutNull();

        return null;
    }

    public static Collection<? extends IG5Type> resolveGenericTypes(ValueExpression callee,
            IMeta calleeMetaObject, Collection<? extends IG5TypeRef> explicitTypes)
    {
        // Only a GenericNode callee carries explicit generic arguments. For any other callee the
        // generic stays null.
        @Nullable
        IGeneric generic = null;

        if (callee instanceof GenericNode)
            generic = ((GenericNode)callee).getGeneric();

        // A call directly on a generic reference has no receiver type, so the types come from the
        // generic and the explicit types alone.
        if (callee.getReceiver() instanceof GenericRef)
            return GenericUtils.typesGC(generic, explicitTypes);

        IG5Type calleeType;
        if (callee.isStatic())
        {
            // A static receiver holds the referenced type as its constant value.
            IG5Type receiverType = (IG5Type)callee.getReceiver().getConstantValue();

            // For a static call on an enum type, the receiver type is wrapped with
            // EnumTypeG5Type.of before generics are resolved.
            if (receiverType instanceof G5EnumType)
                calleeType = EnumTypeG5Type.of(receiverType);
            else
                calleeType = receiverType;
        }
        else
        {
            // Relies on the receiver's descriptor reducing to a single type. If unwrapSingle gives
            // null, this line throws.
            calleeType = unwrapSingle(callee.getReceiver().getTypeDescriptor()).getSingleType();
        }

        return GenericUtils.resolve(calleeType, generic, calleeMetaObject, explicitTypes);
    }

    @Nullable
    public static Name qualifiedNameOf(Expression expr)
    {
        // With qualifiedMethod set to false, a chain whose root is a generic reference yields
        // null.
        return buildQualifiedName(expr, false);
    }

    @Nullable
    static Name buildQualifiedName(Expression expr, boolean qualifiedMethod)
    {
        // Segments are collected from the outermost member inward. For example, A.B.C collects C,
        // then B, then A, and is reversed into A.B.C at the end.
        List<String> ids = new ArrayList<>();
        List<String> namespace = Collections.emptyList();
        Expression current = expr;

        while (current instanceof QualifiedAccess)
        {
            QualifiedAccess access = (QualifiedAccess)current;

            // Names with an explicit namespace on a member (other than the one right on a generic
            // reference), a missing feature or null-safe access are not plain qualified names, so no
            // name is built.
            if (access.getNameNode() == null
                    || !access.getNameNode().getNamespace().isEmpty() && !(access.getReceiver() instanceof GenericRef)
                    || access.isNullSafe())
            {
                return null;
            }

            ids.add(access.getNameNode().getName());
            current = access.getReceiver();

            // The namespace written on the member applied directly to a generic reference becomes
            // the namespace of the whole name.
            if (current instanceof GenericRef)
                namespace = access.getNameNode().getNamespace();
        }

        // A named type root adds the first segment, and its own namespace replaces any namespace
        // found earlier.
        if (current instanceof NamedTypeRef)
        {
            NamedTypeRef ref = (NamedTypeRef)current;
            ids.add(ref.getName());
            namespace = ref.getNamespace();
        }
        else if (!(current instanceof GenericRef && qualifiedMethod))
        {
            return null;
        }

        String qualifiedName = StreamSupport.stream(Lists.reverse(ids)).collect(Collectors.joining("."));
        // With a namespace the result is a QName; otherwise it is an unqualified Name.
        if (!namespace.isEmpty())
        {
            return QName.create(namespace, qualifiedName);
        }
        else
        {
            return new Name(qualifiedName);
        }
    }

    /**
     * Может ли типо-множество right быть присвоено типо-множеству left.
     * <p>
     * Специальный тип TypeDescriptor.NONE считается совместимым с любым типом, TypeDescriptor.VOID - ни с
     * каким.
     */
    static boolean canAssign(TypeDescriptor left, TypeDescriptor right)
    {
        // NONE is checked before VOID, so NONE paired with VOID counts as assignable.
        if (left == TypeDescriptor.NONE || right == TypeDescriptor.NONE)
            return true;

        if (left == TypeDescriptor.VOID || right == TypeDescriptor.VOID)
            return false;

        G5TypeSet leftSet;
        // When the right side is a union that includes Undefined, the left set is first extended
        // with TypeDescriptor.NULL, and only then checked for whether it can hold the right set.
        if (right.isUnion() && right.contains(UndefinedG5Type.INSTANCE))
            leftSet = left.union(TypeDescriptor.NULL).getTypeSet();
        else
            leftSet = left.getTypeSet();

        return IG5Type.canHoldValue(leftSet, right.getTypeSet());
    }

    static boolean haveSameType(TypeDescriptor type1, TypeDescriptor type2)
    {
        // NONE matches anything. Otherwise the two descriptors must be equal.
        if (type1 == TypeDescriptor.NONE || type2 == TypeDescriptor.NONE)
            return true;
        return type1.equals(type2);
    }

    static boolean typesOverlap(TypeDescriptor lhsType, TypeDescriptor rhsType)
    {
        if (lhsType == TypeDescriptor.NONE || rhsType == TypeDescriptor.NONE)
            return true;

        // A type counts as open when its spec is not final. If both sides contain an open type,
        // overlap is assumed without comparing members.
        boolean lhsHasOpen =
                StreamSupport.stream(lhsType.getTypeSet()).anyMatch(t -> !t.getSpec().isFinal());
        boolean rhsHasOpen =
            StreamSupport.stream(rhsType.getTypeSet()).anyMatch(t -> !t.getSpec().isFinal());

        if (lhsHasOpen && rhsHasOpen)
            return true;

        // Otherwise each single type on one side is tried against the whole other set, in both
        // directions. For example, lhs {Number} and rhs {String, Number} overlap because Number
        // from rhs fits lhs.
        for (IG5Type type : rhsType.getTypeSet())
        {
            if (IG5Type.canHoldValue(lhsType.getTypeSet(), type.asTypeSet()))
                return true;
        }
        for (IG5Type type : lhsType.getTypeSet())
        {
            if (IG5Type.canHoldValue(rhsType.getTypeSet(), type.asTypeSet()))
                return true;
        }

        return false;
    }

    @Nullable
    static NamedItem findByName(Iterable<NamedItem> items, String name)
    {
        // Items with a null name are skipped. The first item whose name is exactly equal, case
        // included, is returned.
        for (NamedItem item: items)
        {
            if (item.getName() == null)
                continue;

            if (item.getName().equals(name))
                return item;
        }

        return null;
    }

    static NamedItem getByName(Iterable<NamedItem> items, String name)
    {
        NamedItem item = findByName(items, name);
        if (item != null)
            return item;

        // A missing name is a caller error; the message lists the name and all items searched.
        throw new IllegalArgumentException(name + "\n" + items);
    }

    /** Возвращает полное имя {@link Name} с учетом {@link QName}. */
    static String fullNameOf(Name name)
    {
        return name instanceof QName ? ((QName)name).getFullName() : name.getName();
    }

    /**
     * Возвращает тип модуля, содержащего узел {@link ExpressionNode}.
     */
    @Nullable
    public static IG5Type typeOfNode(ExpressionNode node)
    {
        // The node must lie inside a ModuleNode. The result is null while that module's type is
        // not set.
        return EcoreModelUtils.findAncestor(node, ModuleNode.class).getModuleType();
    }

    /**
     * Возвращает спецификацию типа модуля, содержащего узел {@link ExpressionNode}.
     */
    @Nullable
    public static G5TypeSpec specOfNode(ExpressionNode node)
    {
        IG5Type moduleType = typeOfNode(node);
        return moduleType == null ? null : moduleType.getSpec();
    }

    public static QNames createQNames(
            @Nullable G5TypeSpec owner,
            ModuleName moduleName, String ownName)
    {
        // A type with an owner, in a module whose namespace is not nested in the system one, is
        // named in the standard namespace. Every other case uses the module's namespace. Neither
        // case caches the result.
        if (owner != null && !NamespaceUtils.isNestedInSys(moduleName.namespace))
            return QNames.inStdNoCache(ownName);

        return QNames.createNoCache(moduleName.namespace, ownName);
    }

    /**
     * Result of compareSignatures. It keeps both resolved return type lists so messages can show
     * them in the chosen language.
     */
    public static final class ReturnTypeComparison
    {
        private final boolean compatible;
        private final Collection<? extends IG5Type> leftTypes;
        private final Collection<? extends IG5Type> rightTypes;

        ReturnTypeComparison(boolean compatible, Collection<? extends IG5Type> leftTypes,
                Collection<? extends IG5Type> rightTypes)
        {
            super();
            this.compatible = compatible;
            this.leftTypes = leftTypes;
            this.rightTypes = rightTypes;
        }

        public boolean isCompatible()
        {
            return this.compatible;
        }

        /**
         * A missing or empty list is shown as the void term.
         */
        public String leftTypeNames(ITypeSpecByNameProvider provider, LangAlias alias)
        {
            return presentTypes(this.leftTypes, provider, alias);
        }

        public String rightTypeNames(ITypeSpecByNameProvider provider, LangAlias alias)
        {
            return presentTypes(this.rightTypes, provider, alias);
        }
    }

    public static ReturnTypeComparison compareSignatures(ICompileTimeMetaMethod left,
            ICompileTimeMetaMethod right)
    {
        // Only non-generic methods owned by simple types are accepted. For any other pair the
        // method throws before doing any work.
        if (left.isGeneric() || right.isGeneric() || !(left.owner() instanceof G5SimpleType
                && right.owner() instanceof G5SimpleType))
            throw new IllegalArgumentException("Generic type and generic methods are not supported");

        // After the check above both methods are non-generic, so genericOf gives null for each.
        // Return types are then resolved with no receiver type and no generic binding.
        IGeneric leftGeneric = genericOf(left);
        IGeneric rightGeneric = genericOf(right);

        Collection<? extends IG5Type> leftGenericTypes =
                GenericUtils.resolve(null, leftGeneric, left, left.getReturnTypes());
        Collection<? extends IG5Type> rightGenericTypes =
                GenericUtils.resolve(null, rightGeneric, right, right.getReturnTypes());

        // A method that returns a value and one that does not are incompatible whatever their
        // types are.
        if (left.hasReturnValue() && !right.hasReturnValue())
            return new ReturnTypeComparison(false, leftGenericTypes, rightGenericTypes);
        if (right.hasReturnValue() && !left.hasReturnValue())
            return new ReturnTypeComparison(false, leftGenericTypes, rightGenericTypes);

        // The left return types must be able to hold every right return type.
        boolean compatible = IG5Type.canHoldValue(leftGenericTypes, rightGenericTypes);

        return new ReturnTypeComparison(compatible, leftGenericTypes, rightGenericTypes);
    }

    public static String incompatibleReturnMessage(String klass, String method,
            String requiredType, String actualType)
    {
        return IMessageList.Messages.incompatible_impl_method_return_type(klass, method,
                requiredType, actualType);
    }

    public static int countElements(ExpressionNode block)
    {
        // Only a ListNode has countable elements; any other block counts as 0.
        if (block instanceof ListNode)
            return ((ListNode)block).getExpressions().size();
        return 0;
    }

    /**
     * Вернуть диапазон интересующего элемента: позицию сдвига
     * относительно начала блока и длину.
     */
    public static Pair<Integer, Integer> findElementSpan(ExpressionNode block, int index)
    {
        if (block instanceof ListNode)
        {
            // The block's text excludes its first visible token and one more character. That total
            // is the preamble subtracted below.
            ICompositeNode rootNodeModel = NodeModelUtils.getNode(block);
            int preamble = G5NodeUtils.getFirstNotHidden(rootNodeModel).getLength() + 1;
            ICompositeNode compositeNode =
                    NodeModelUtils.findActualNodeFor(((ListNode)block).getExpressions().get(index));
            String text = ((ListNode)block).getText();
            // Converts the element's document offset into an offset within the block text. For
            // example, an element at 120 in a block starting at 100 with a 2-character preamble
            // gives 18.
            int offset = compositeNode.getOffset() - preamble - rootNodeModel.getOffset();
            // Walks back to the nearest opening brace or percent sign. The text must contain one
            // before the element, and index must be a valid element index.
            while (!(text.charAt(offset) == '{' || text.charAt(offset) == '%'))
                offset--;
            int length = compositeNode.getLength();
            // For a braced element the span starts one character before the brace and grows until
            // it reaches the closing brace.
            if (text.charAt(offset) == '{')
            {
                offset--;
                while (!(text.charAt(offset + length) == '}'))
                    length++;
            }
            // The extra 1 counts the final character, which is the closing brace in the braced
            // case.
            return new Pair<>(offset, length + 1);
        }
        else
            throw new UnsupportedOperationException();
    }

    /** Cоздает{@link CompileDiagnostic} с указанием позиции относительно эементов блока. */
    public static CompileDiagnostic newDiagnostic(ExpressionNode block, int offset, int length,
            String message, CompileDiagnostic.Severity severity, DiagnosticCode code)
    {
        // A zero length gives a diagnostic on the whole block, with no position computed.
        if (length == 0)
            return CompileDiagnostic.create(message, block, code, severity);

        ICompositeNode rootNodeModel = NodeModelUtils.getNode(block);

        int preamble = G5NodeUtils.getFirstNotHidden(rootNodeModel).getLength() + 1;
        // Reverses the mapping used in findElementSpan: adding the block start and the preamble
        // turns a block-relative offset back into a document offset.
        int adjustedOffset = rootNodeModel.getOffset() + preamble + offset;

        LineAndColumn start =
                NodeModelUtils.getLineAndColumn(rootNodeModel, adjustedOffset);
        // The end position is computed from the offset just past the span.
        LineAndColumn end =
                NodeModelUtils.getLineAndColumn(rootNodeModel, adjustedOffset + length);

        return CompileDiagnostic.createWithPositions(adjustedOffset, length, start, end, message, block,
                code, severity);
    }

    public static String methodNotFoundMessage(IG5Type klass, ICompileTimeMetaMethod lookupMethod,
            ITypeSpecByNameProvider typeSpecProvider, LangAlias lang)
    {
        String methodSignature = SignatureFormatter.format(
                klass, lookupMethod, lang, typeSpecProvider);

        // The interface is named by the full name, in the given language, of the type that owns
        // the method.
        String interfaceName = lookupMethod.owner().getQNames().getFullName(lang);

        return IMessageList.Messages.method_implementation_not_found(methodSignature, interfaceName);
    }

    private static String presentTypes(Collection<? extends IG5Type> types,
            ITypeSpecByNameProvider typeSpecProvider, LangAlias lang)
    {
        // A null or empty list of types means no return value and is shown as the void term.
        if (types == null || types.isEmpty())
            return VoidG5Type.VOID_TERM.inLang(lang);
        else
            return TypePresentationUtils.typePres(types, lang, typeSpecProvider);
    }

    private static boolean isGenericMethod(IParameterCollection method)
    {
        return method instanceof ICompileTimeMetaMethod && ((ICompileTimeMetaMethod)method).isGeneric();
    }

    private static IGeneric genericOf(IParameterCollection method)
    {
        // Binds every generic parameter of a generic method to an empty type set; non-generic
        // methods get null. A generic method must also implement IGenericSpec for the cast.
        return isGenericMethod(method)
                ? IGeneric.fromSpecAndArgs((IGenericSpec)method,
                        Collections.nCopies(((IGenericSpec)method).genParamsCount(), G5TypeSet.emptyTypeSet()))
                : null;
    }

    private static void addIfPresent(Set<G5TypeSpec> specs, @Nullable G5TypeSpec spec)
    {
        if (spec == null)
            return;
        specs.add(spec);
    }

    private CompilerTypeUtils()
    {
        // empty
    }

    /** См. {@link ArgumentNode#isMultiple()}. */
    static boolean requiresConversion(ArgumentNode argument)
    {
        // Multiple-value arguments always need conversion.
        if (argument.isMultiple())
            return true;
        // The ancestor lookup happens for every argument. Its result is used only when the
        // argument is variadic and not static, and in that case it must exist.
        MethodDeclaration method = EcoreModelUtils.findAncestor(argument, MethodDeclaration.class);
        if (argument.isVariadic()
            && !argument.isStatic()
            && method.isStatic())
        {
            return true;
        }
        return false;
    }

    /** A reference to an instance method through its type takes the receiver as its first argument. */
    static boolean takesReceiver(ArgumentNode argument)
    {
        return argument.isTypeReceiver() && !argument.isStatic() && !argument.isConstructorReference();
    }
}
