/*
 * Infers static types for expression-model nodes and stores each result on its node, so later
 * calls for the same node return the stored descriptor. It works in two directions: inferType
 * dispatches on the node kind and works up from operands, members and literals, while
 * inferExpectedType works down from the parent (a field's declared type, an assignment target, a
 * return type, overload parameters, index keys, the enclosing literal). Operator results come from
 * static two-level tables keyed by the left and then the right operand type. Subclasses supply
 * constant evaluation, type-expression resolution, meta-object lookup and namespace contexts. The
 * frame stack and two guard sets are shared state; the guard sets stop recursion between a
 * collection literal's type and its elements' expected types.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.G5Types;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.base.BooleanG5Type;
import com.e1c.g5rt.types.base.DurationG5Type;
import com.e1c.g5rt.types.base.EnumTypeG5Type;
import com.e1c.g5rt.types.base.FuncG5Type;
import com.e1c.g5rt.types.base.IterableG5Type;
import com.e1c.g5rt.types.base.KeyAndValueG5Type;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.base.StdBaseNs;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.base.TypeG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.base.VoidG5Type;
import com.e1c.g5rt.types.collections.ArrayG5Type;
import com.e1c.g5rt.types.collections.CollectionG5Type;
import com.e1c.g5rt.types.collections.MapG5Type;
import com.e1c.g5rt.types.collections.ReadableArrayG5Type;
import com.e1c.g5rt.types.collections.ReadableMapG5Type;
import com.e1c.g5rt.types.collections.ReadableSetG5Type;
import com.e1c.g5rt.types.collections.SetG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.utils.common.collections.G5Collections;
import com.e1c.g5rt.xbsl.api.GettingMetaObjectException;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IMeta;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.IndexOperatorInfo;
import com.e1c.g5rt.xbsl.engine.runtime.GenericUtils;
import com.e1c.g5rt.xbsl.engine.runtime.MethodLookupResult;
import com.e1c.g5rt.xbsl.engine.runtime.MethodResolver;
import com.e1c.g5rt.xbsl.engine.runtime.OverloadResolver;
import com.e1c.g5rt.xbsl.engine.runtime.OverloadResult;
import com.e1c.g5rt.xbsl.engine.util.PropertyFilter;
import com.e1c.g5rt.xbsl.engine.util.TypeHelper;
import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.AssignmentStatement;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.BinaryOperator;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.AccessExpression;
import com.e1c.g5rt.xbsl.language.model.CollectionKind;
import com.e1c.g5rt.xbsl.language.model.CollectionLiteral;
import com.e1c.g5rt.xbsl.language.model.ConditionalExpression;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.ExpressionStatement;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.FunctionLikeDeclaration;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.GenericNode;
import com.e1c.g5rt.xbsl.language.model.GenericRef;
import com.e1c.g5rt.xbsl.language.model.IndexAccess;
import com.e1c.g5rt.xbsl.language.model.TypeInstantiation;
import com.e1c.g5rt.xbsl.language.model.MethodAccess;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.ListNode;
import com.e1c.g5rt.xbsl.language.model.PatternLiteral;
import com.e1c.g5rt.xbsl.language.model.TypedLiteral;
import com.e1c.g5rt.xbsl.language.model.ModelPackage;
import com.e1c.g5rt.xbsl.language.model.NamedItem;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.OperatorUtils;
import com.e1c.g5rt.xbsl.language.model.OrElseExpression;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.ArgumentList;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.CastExpression;
import com.e1c.g5rt.xbsl.language.model.ThisExpression;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.TypeCheckExpression;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.TypeReference;
import com.e1c.g5rt.xbsl.language.model.TypeUsage;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.NotExpression;
import com.e1c.g5rt.xbsl.language.model.UnknownNode;
import com.e1c.g5rt.xbsl.language.model.UntypedExpression;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.Maps;
import java8.util.function.BiFunction;
import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;

abstract class BaseEvaluator {

  /**
   * Gives the diagnostics sink, the global context, the data scope, the owner type and the module
   * name that the inference reads.
   */
  protected final CompileContextBuilder context;
  protected final DiagnosticReporter diagnostics;
  /**
   * Every meta-object attached to the global context; collectPermanentProperties and
   * collectMetaMethods search them by name.
   */
  protected final List<? extends ICompileTimeMetaObject> metaObjects;
  protected final Set<Namespace> registeredNames = new HashSet<>();
  /**
   * The scope of the bottom frame that the constructor pushes. It stays reachable after more
   * frames are pushed on top.
   */
  protected final Scope rootScope;

  /**
   * The last element is the current frame. The constructor seeds one frame, so currentFrame has a
   * frame to return from the start.
   */
  protected ArrayDeque<ScopeState> frameStack = new ArrayDeque<>();
  /**
   * Collection literals whose type is being built. While a literal is in this set, inferType does
   * not check or evaluate it, and buildContainerType returns a raw container type instead of
   * inferring from the elements.
   */
  protected final Set<CollectionLiteral> resolvingContainers = new HashSet<>(2);

  /**
   * Outer key is the left operand type and inner key the right; the value is the result type. For
   * example, additiveResultTypes maps DATE then DURATION to DATE.
   */
  static final Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> additiveResultTypes;
  /**
   * Derived from the additive table: each a + b = c gives c - b = a and c - a = b. So DATE +
   * DURATION = DATE yields DATE - DURATION = DATE and DATE - DATE = DURATION.
   */
  static final Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> reverseResultTypes;
  static final Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> multiplicativeResultTypes;
  static final Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> moduloResultTypes;
  static final Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> divisionResultTypes;

  /**
   * Simple types of the data scope, each stored under both its English and its Russian name. The
   * constructor rejects any type outside the Std namespace.
   */
  protected final Map<String, G5SimpleType> literalTypesByName;

  /**
   * A Guava union view over the built-in simple types plus these five base types; it is read-only.
   */
  protected static final Set<G5SimpleType> primitiveTypes = Sets.union(CompilerTypeUtils.SIMPLE_TYPES, ImmutableSet.of(
      BooleanG5Type.INSTANCE,
      DurationG5Type.INSTANCE,
      StringG5Type.INSTANCE,
      NumberG5Type.INSTANCE,
      TypeG5Type.INSTANCE));

  /**
   * Nodes whose expected type is being computed right now. If inferExpectedType is entered again
   * for one of them, it returns NONE, which ends the cycle.
   */
  private final Set<ExpressionNode> resolvingNodes = new HashSet<>(2);
  /**
   * Built once in the static block from CompilerTypeUtils.SIMPLE_TYPES, keyed by English and
   * Russian name. findSimpleType looks here before literalTypesByName.
   */
  private static final Map<String, G5SimpleType> typesByName;

  BaseEvaluator(CompileContextBuilder context) {
    this.context = context;
    this.diagnostics = context.diagnosticsSink;
    this.metaObjects = context.compileEnvironment.getGlobalContext().getAllAttached();
    // Capacity is twice the count because each type goes in under two names. If both names are
    // equal, the second put just replaces the same value.
    this.literalTypesByName = new HashMap<>(context.dataScope.getSimpleTypes().size() * 2);
    for (G5SimpleType t : context.dataScope.getSimpleTypes()) {
      // Fails construction with IllegalStateException as soon as a data-scope simple type lies
      // outside the Std namespace.
      if (!StdBaseNs.STD.isParentOrEquals(t.getQNames().enNamespace())) {
        throw new IllegalStateException("Not Std literal type " + t);
      }
      literalTypesByName.put(t.getQNames().getName().en(), t);
      literalTypesByName.put(t.getQNames().getName().ru(), t);
    }
    // The root frame has a null owner, so isStaticScope is false for it and `this` takes the owner
    // type there.
    this.frameStack.add(new ScopeState(null, null));
    this.rootScope = frameStack.getLast().scope;
  }

  /**
   * Выводит тип выражения и сохраняет его в узле.
   */
  final TypeDescriptor inferType(@Nullable Expression node) {
    // A missing node gets NONE, and nothing is stored or evaluated.
    if (node == null) {
      return TypeDescriptor.NONE;
    }
    // This branch returns before the store below, so a bare Type(...) expression never gets a
    // descriptor set by this method.
    if (node instanceof TypeExpression && ((TypeExpression) node).getTypeUsages().isEmpty()) {
      // A Type(...) expression keeps the type it names as its descriptor; its value is a Type.
      return TypeDescriptor.of(TypeG5Type.INSTANCE);
    }
    // A descriptor already stored on the node wins, including one put there by
    // resolveContainerType, so inference and evaluation run at most once per node.
    if (node.getTypeDescriptor() != null) {
      return node.getTypeDescriptor();
    }
    TypeDescriptor result = inferChainedType(node);
    // A literal still being built skips the operand check and evaluation, but the type it has so
    // far is still stored below.
    if (!resolvingContainers.contains(node)) {
      // This is the hook subclasses override to validate operands; the base version passes the
      // type through unchanged.
      result = checkOperands(node, result);
      // Called only for its effect on the node; the returned value is ignored here.
      evaluate(node);
    }
    node.setTypeDescriptor(result);
    return result;
  }

  /**
   * Checks the operand types of an operator before its value is folded; gives the type of the node.
   */
  TypeDescriptor checkOperands(Expression node, TypeDescriptor type) {
    // The base version accepts any operands and does not change the inferred type.
    return type;
  }

  /**
   * Выводит тип операции по таблице результатов.
   */
  static TypeDescriptor lookupResultType(Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> table, TypeDescriptor a,
          TypeDescriptor b) {
    // The table is compared by identity, so this rule applies only to PLUS. A STRING on the left
    // makes the result STRING whatever the right side is, for example STRING + NUMBER gives
    // STRING.
    if (table == additiveResultTypes && a.equals(TypeDescriptor.STRING)) {
      return TypeDescriptor.STRING;
    }
    // A missing pair gives NONE. For example, DURATION + DATE gives NONE, because the DURATION row
    // holds only DURATION, while DATE + DURATION gives DATE.
    TypeDescriptor specific = Maps.getOrDefault(Maps.getOrDefault(table, a, Collections.emptyMap()), b, TypeDescriptor.NONE);
    // When no entry exists and either side is exactly the ANY descriptor, the result is ANY, so
    // dynamic operands do not turn into NONE.
    if (specific == TypeDescriptor.NONE && (a == TypeDescriptor.ANY || b == TypeDescriptor.ANY)) {
      return TypeDescriptor.ANY;
    }
    return specific;
  }

  /**
   * Дополнительно учитывает безопасную навигацию по цепочке.
   */
  private TypeDescriptor inferChainedType(Expression node) {
    // The type of the chain's last member is computed first; safe navigation can only widen it by
    // adding null.
    TypeDescriptor baseType = inferNodeType(node);
    // Chains without any null-safe step keep their plain type.
    if (!(node instanceof AccessExpression) || !EcoreModelUtils.hasSafeNavigation((AccessExpression) node)) {
      return baseType;
    }
    Expression seg = node;
    // Walks the receivers from the outermost segment inward. The first null-safe segment whose
    // receiver is ANY or nullable makes the whole chain nullable. For example, a?.b with a of type
    // T|Null and b of type String gives String|Null.
    while (seg instanceof AccessExpression) {
      if (seg instanceof ValueExpression && ((ValueExpression) seg).isNullSafe()) {
        TypeDescriptor st = inferType(((ValueExpression) seg).getReceiver());
        if (st == TypeDescriptor.ANY || st.isNullable()) {
          return baseType.union(TypeDescriptor.NULL);
        }
      }
      seg = ((AccessExpression) seg).getReceiver();
    }
    return baseType;
  }

  /**
   * Определяет тип по содержимому узла.
   */
  private TypeDescriptor inferNodeType(Expression node) {
    // A node whose resolved value is itself a type takes that type before any dispatch by node
    // kind.
    // A constant whose value is a type (from Type(...)) is a value of type Type, typed as its declaration says.
    if (node.getConstantValue() != null
        && !(node instanceof NamedTypeRef && ((NamedTypeRef) node).getDeclaration() instanceof ConstantDeclaration)) {
      // A non-null result means the constant value is itself a type, and the node is typed as that
      // type.
      IG5Type t = TypeHelper.asType(node.getConstantValue());
      if (t != null) {
        return TypeDescriptor.of(t);
      }
    }
    // Each node kind has its own rule. Type checks give BOOLEAN, string templates and unknown
    // nodes give STRING, and untyped expressions and generic references give NONE.
    if (node instanceof BinaryExpression) {
      return inferOperatorType((BinaryExpression) node);
    } else if (node instanceof NamedTypeRef) {
      return inferPropertyType((NamedTypeRef) node);
    } else if (node instanceof CallExpression) {
      return inferCallType((CallExpression) node);
    } else if (node instanceof CollectionLiteral) {
      return TypeDescriptor.of(resolveContainerType((CollectionLiteral) node));
    } else if (node instanceof CastExpression) {
      return inferRefType((CastExpression) node);
    } else if (node instanceof NotExpression) {
      return inferNonNullType((NotExpression) node);
    } else if (node instanceof TypeCheckExpression) {
      return TypeDescriptor.BOOLEAN;
    } else if (node instanceof StringTemplate) {
      return TypeDescriptor.STRING;
    } else if (node instanceof UnknownNode) {
      return TypeDescriptor.STRING;
    } else if (node instanceof MethodAccess) {
      return inferMethodCallType((MethodAccess) node);
    } else if (node instanceof QualifiedAccess) {
      return inferMemberPropertyType((QualifiedAccess) node);
    } else if (node instanceof LiteralExpression) {
      return inferLiteralType((LiteralExpression) node);
    } else if (node instanceof UnaryExpression) {
      return inferUnaryType((UnaryExpression) node);
    } else if (node instanceof TypeInstantiation) {
      return inferInstantiationType((TypeInstantiation) node);
    } else if (node instanceof IndexAccess) {
      return inferIndexType((IndexAccess) node);
    } else if (node instanceof UntypedExpression) {
      return TypeDescriptor.NONE;
    } else if (node instanceof ConditionalExpression) {
      return inferUnionOfOperands((ConditionalExpression) node);
    } else if (node instanceof ParenthesizedExpression) {
      return inferParenthesizedType((ParenthesizedExpression) node);
    } else if (node instanceof OrElseExpression) {
      return inferOrElseType((OrElseExpression) node);
    } else if (node instanceof LambdaExpression) {
      return inferFunctionLiteralType((LambdaExpression) node);
    } else if (node instanceof ArgumentNode) {
      return inferClosureType((ArgumentNode) node);
    } else if (node instanceof ThisExpression) {
      return inferSelfType();
    } else if (node instanceof TypedLiteral || node instanceof ListNode || node instanceof PatternLiteral) {
      return inferLiteralType(node);
    } else if (node instanceof GenericRef) {
      return TypeDescriptor.NONE;
    } else {
      // Any node class not listed above is a programming error; the message carries the class.
      throw new IllegalStateException("" + node.getClass());
    }
  }

  private TypeDescriptor inferSelfType() {
    // `this` has a type only when the module has an owner type and the current frame is not
    // static; otherwise it gives NONE.
    if (hasCurrentTypeOnly()) {
      return TypeDescriptor.of(context.ownerType);
    }
    return TypeDescriptor.NONE;
  }

  private TypeDescriptor inferNonNullType(NotExpression node) {
    // Removes null from the operand type, so String|Null becomes String. An operand that is
    // exactly NULL gives NONE instead of an empty type.
    TypeDescriptor type = inferType(node.getOperand());
    if (type.equals(TypeDescriptor.NULL)) {
      return TypeDescriptor.NONE;
    }
    return type.withoutNull();
  }

  private TypeDescriptor inferParenthesizedType(ParenthesizedExpression node) {
    // If the inner expression evaluates to a type and is not a Type(...) expression, the
    // parentheses are typed as that type; otherwise the inner expression's own type is used.
    IG5Type explicit = TypeHelper.asType(evaluate(node.getExpression()));
    if (explicit != null && !(node.getExpression() instanceof TypeExpression)) {
      return TypeDescriptor.of(explicit);
    }
    return inferType(node.getExpression());
  }

  private TypeDescriptor inferRefType(CastExpression node) {
    // With no target type the cast gives NONE. Otherwise the target is resolved first so that its
    // descriptor is set before it is read.
    if (node.getTypeRef() == null) {
      return TypeDescriptor.NONE;
    } else {
      resolveTypeExpr(node.getTypeRef(), false);
      return node.getTypeRef().getTypeDescriptor();
    }
  }

  private static TypeDescriptor inferInstantiationType(TypeInstantiation node) {
    // A missing reference gives NONE, and so does an unresolved type, through wrapType.
    if (node.getTypeReference() == null) {
      return TypeDescriptor.NONE;
    } else {
      return wrapType(node.getTypeReference().getType());
    }
  }

  private TypeDescriptor inferCallType(CallExpression node) {
    ICompileTimeMetaMethod meta = node.getMetaMethod();
    // An unresolved method gives NONE, and so does a generic method called without generic
    // arguments, since its return type cannot be specialized.
    if (meta == null || (meta.isGeneric() && node.getGeneric() == null)) {
      return TypeDescriptor.NONE;
    }
    if (!meta.hasReturnValue()) {
      return TypeDescriptor.VOID;
    }
    // A static call resolves against the owner type. An EnumTypeG5Type method called from inside
    // an enum type resolves against that enum's EnumTypeG5Type.of specialization instead.
    if (node.isStatic()) {
      IG5Type receiver = context.ownerType;
      if (receiver instanceof G5EnumType && meta.owner() == EnumTypeG5Type.INSTANCE) {
        receiver = EnumTypeG5Type.of(context.ownerType);
      }
      return TypeDescriptor.ofTypes(GenericUtils.resolve(receiver, node.getGeneric(), meta, meta.getReturnTypes()));
    } else if (node.isOwnMember()) {
      return TypeDescriptor.ofTypes(GenericUtils.resolve(context.ownerType, node.getGeneric(), meta, meta.getReturnTypes()));
    } else {
      // Any other call maps its return types through GenericUtils.typesGC with only the call's
      // generic arguments and no receiver.
      return TypeDescriptor.ofTypes(GenericUtils.typesGC(node.getGeneric(), meta.getReturnTypes()));
    }
  }

  private TypeDescriptor inferPropertyType(NamedTypeRef node) {
    // An unresolved property gives NONE. An own property resolves against the owner type; any
    // other is mapped through typesGC with no generic arguments.
    ICompileTimeMetaProperty meta = node.getReferencedProperty();
    if (meta == null) {
      return TypeDescriptor.NONE;
    }
    if (node.isOwnMember()) {
      return TypeDescriptor.ofTypes(GenericUtils.resolve(context.ownerType, null, meta, meta.getTypes()));
    } else {
      return TypeDescriptor.ofTypes(GenericUtils.typesGC(null, meta.getTypes()));
    }
  }

  private TypeDescriptor inferMethodCallType(MethodAccess node) {
    ICompileTimeMetaMethod meta = node.getMetaMethod();
    // A resolved method gives VOID when it has no return value; otherwise its return types go
    // through CompilerTypeUtils.resolveGenericTypes.
    if (meta != null) {
      if (!meta.hasReturnValue()) {
        return TypeDescriptor.VOID;
      }
      return TypeDescriptor.ofTypes(CompilerTypeUtils.resolveGenericTypes(node, meta, meta.getReturnTypes()));
    } else {
      // For an unresolved method, an unknown receiver type is passed on as it is. A known one
      // gives ANY only if its meta-object allows dynamic methods, and NONE otherwise.
      TypeDescriptor etref = inferDefinedType(node.getReceiver());
      if (!etref.isKnown()) {
        return etref;
      }
      ICompileTimeMetaObject obj = getMetaObject(etref.getSingleType(), node.getReceiver());
      return obj.hasDynamicMethods() ? TypeDescriptor.ANY : TypeDescriptor.NONE;
    }
  }

  private TypeDescriptor inferMemberPropertyType(QualifiedAccess node) {
    if (node.getReferencedProperty() != null) {
      ICompileTimeMetaProperty meta = node.getReferencedProperty();
      return TypeDescriptor.ofTypes(CompilerTypeUtils.resolveGenericTypes(node, meta, meta.getTypes()));
    } else {
      // Same rule as for methods, but for dynamic properties. If the meta-object cannot be
      // obtained, the result is NONE.
      TypeDescriptor etref = inferDefinedType(node.getReceiver());
      if (!etref.isKnown()) {
        return etref;
      }
      ICompileTimeMetaObject obj;
      try {
        obj = getMetaObject(etref.getSingleType(), node.getReceiver());
      } catch (GettingMetaObjectException e) {
        return TypeDescriptor.NONE;
      }
      return obj.hasDynamicProperties() ? TypeDescriptor.ANY : TypeDescriptor.NONE;
    }
  }

  private TypeDescriptor inferIndexType(IndexAccess node) {
    // An unknown receiver type is passed on as it is. A receiver with no index-operator info is
    // indexed dynamically and gives ANY.
    TypeDescriptor etref = inferDefinedType(node.getReceiver());
    if (!etref.isKnown()) {
      return etref;
    }
    ICompileTimeMetaObject obj = getMetaObject(etref.getSingleType(), node.getReceiver());
    IndexOperatorInfo indexInfo = obj.getIndexOperatorInfo();
    if (indexInfo == null) {
      return TypeDescriptor.ANY;
    }
    // The value types of the index operator are resolved against the receiver type, so its generic
    // arguments fill in the type variables.
    return TypeDescriptor.ofTypes(GenericUtils.resolve(etref.getSingleType(), null, indexInfo, indexInfo.getValueTypes()));
  }

  private TypeDescriptor inferUnaryType(UnaryExpression node) {
    // Unary plus and minus keep the operand's unwrapped type, and NOT always gives BOOLEAN. Any
    // other operator throws.
    switch (node.getOperator()) {
      case MINUS:
      case PLUS:
        return inferDefinedType(node.getOperand());
      case NOT:
        return TypeDescriptor.BOOLEAN;
      default:
        throw new IllegalStateException("" + node.getOperator());
    }
  }

  private TypeDescriptor inferOperatorType(BinaryExpression node) {
    // Operators with a result table use it. For the rest, comparison, equality and logical
    // operators give BOOLEAN, other arithmetic operators give NUMBER, and any other category
    // throws.
    Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> resultTypes = resultTypesOf(node.getOperator());
    if (resultTypes != null) {
      return inferBinaryType(node, resultTypes);
    }
    OperatorUtils.OperatorCategory category = OperatorUtils.categoryOf(node.getOperator());
    switch (category) {
      case COMPARISON:
      case EQUALITY:
      case LOGICAL:
        return TypeDescriptor.BOOLEAN;
      case ARITHMETIC:
        return TypeDescriptor.NUMBER;
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * The result table of an arithmetic operator, null for another operator. Each has its own table: subtraction uses the
   * derived table, multiplication the one holding NUMBER*NUMBER and DURATION*NUMBER, modulo the NUMBER-only one, and
   * division the one holding NUMBER/NUMBER and DURATION/NUMBER.
   */
  @Nullable
  static Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> resultTypesOf(BinaryOperator operator) {
    switch (operator) {
      case PLUS:
        return additiveResultTypes;
      case MINUS:
        return reverseResultTypes;
      case MULTIPLY:
        return multiplicativeResultTypes;
      case MODULO:
        return moduloResultTypes;
      case DIVIDE:
        return divisionResultTypes;
      default:
        return null;
    }
  }

  private TypeDescriptor inferBinaryType(BinaryExpression node, Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> resultTypes) {
    // If the left type is unknown it is returned straight away, and the right operand is not
    // inferred by this call.
    TypeDescriptor left = inferDefinedType(node.getLeft());
    if (!left.isKnown()) {
      return left;
    }
    TypeDescriptor right = inferDefinedType(node.getRight());
    // For example, DATE - DATE looks up reverseResultTypes and gives DURATION.
    return lookupResultType(resultTypes, left, right);
  }

  /**
   * Gives the one function type the node is expected to have, or null when the expected type is
   * unknown or does not single out one. An argCount of -1 accepts any arity.
   */
  @Nullable
  protected final G5GenType resolveGenericType(ExpressionNode node, int argCount) {
    TypeDescriptor typeref = inferExpectedType(node);
    if (typeref.isKnown()) {
      Collection<? extends IG5Type> types = typeref.getTypeSet();
      return selectGenericType(types, argCount);
    }
    return null;
  }

  /**
   * Keeps only function types. For argCount n a function type needs n + 1 type parameters, the
   * parameters plus the result, so 2 arguments match a function type with 3. Zero or several
   * matches give null.
   */
  @Nullable
  private G5GenType selectGenericType(Collection<? extends IG5Type> types, int argCount) {
    List<? extends IG5Type> userFuncs = StreamSupport.stream(types)
        .filter(t -> t.getSpec() instanceof FuncG5Type)
        .filter(t -> argCount == -1 || ((G5GenType) t).getSpec().genParamsCount() == (argCount + 1))
        .collect(Collectors.toList());
    if (userFuncs.size() == 1) {
      return (G5GenType) userFuncs.get(0);
    }
    return null;
  }

  private TypeDescriptor inferFunctionLiteralType(LambdaExpression node) {
    // Parameter types come only from the lambda's parameter declarations, not from the expected
    // type.
    List<G5TypeSet> argTypes = new ArrayList<>(node.getParameters().size());
    for (ParameterDeclaration arg : node.getParameters()) {
      argTypes.add(arg.getTypeInfo().getTypeSet());
    }
    G5TypeSet returnType;
    // The return type is chosen as follows: an empty body is void; a first statement that is an
    // expression statement gives that expression's type; otherwise the declared return type; and
    // void when none is declared.
    if (node.getStatements().size() == 0) {
      returnType = VoidG5Type.typeSet();
    } else if (node.getStatements().get(0) instanceof ExpressionStatement) {
      returnType = inferType(((ExpressionStatement) node.getStatements().get(0)).getExpression()).getTypeSet();
    } else if (node.getReturnType() != null) {
      returnType = node.getReturnType().getTypeSet();
    } else {
      returnType = VoidG5Type.typeSet();
    }
    // normalizeVoidType turns an Undefined result into Void, so a lambda whose expression is
    // Undefined reads as returning nothing.
    return TypeDescriptor.of(FuncG5Type.func(argTypes, normalizeVoidType(returnType)));
  }

  private TypeDescriptor inferClosureType(ArgumentNode node) {
    // A closure over an unresolved method, or over a non-type receiver of unknown type other than
    // the module itself, has no type.
    if (node.getMethod() == null || (!node.isTypeReceiver() && !node.isOwnMember() && node.getReceiverType() == null)) {
      return TypeDescriptor.NONE;
    }
    // The expected function type, of any arity, sets how many parameters the reference takes when
    // none are written.
    G5GenType expected = resolveGenericType(node, -1);

    // A receiver that the reference takes becomes the first parameter of the function type.
    IG5Type receiver = CompilerTypeUtils.takesReceiver(node) ? node.getReceiverType() : null;
    Function<Collection<? extends IG5TypeRef>, Collection<? extends IG5Type>> typeMapper = selectTypeMapper(node);

    G5TypeSet returnTypes;
    // A constructor reference returns its receiver type instead of the method's return types.
    if (node.isConstructorReference()) {
      returnTypes = node.getReceiverType().asTypeSet();
    } else {
      returnTypes = resolveReturnTypes(node.getMethod(), typeMapper);
    }

    if (!node.hasExplicitParameters()) {
      // Without an expected type all of the method's parameters are used. With one, the count is
      // its type arguments minus the result.
      int paramCount = expected == null ? node.getMethod().getParametersCount() : expected.getTypeArgs().size() - 1;
      List<G5TypeSet> argTypes = new ArrayList<>(paramCount);
      // Only a count taken from the expected type already includes the receiver slot, so only that
      // count is reduced.
      if (receiver != null) {
        argTypes.add(receiver.asTypeSet());
        if (expected != null) {
          --paramCount;
        }
      }

      // Worked example: an expected type with 4 type arguments gives 3, and a receiver brings it
      // to 2; a method with 1 parameter then clamps it to 1, so the result is func(receiver, p0)
      // -> return.
      if (paramCount > node.getMethod().getParametersCount()) {
        paramCount = node.getMethod().getParametersCount();
      }

      for (int i = 0; i < paramCount; i++) {
        argTypes.add(G5TypeSet.typeSet(typeMapper.apply(node.getMethod().getParameterTypes(i))));
      }

      return TypeDescriptor.of(FuncG5Type.func(argTypes, returnTypes));
    } else {
      // With written parameters, their type expressions must already have descriptors; the
      // method's own parameters are not consulted.
      List<G5TypeSet> argTypes = new ArrayList<>(node.getExplicitParameters().size());
      if (receiver != null) {
        argTypes.add(receiver.asTypeSet());
      }
      for (TypeExpression a : node.getExplicitParameters()) {
        argTypes.add(a.getTypeDescriptor().getTypeSet());
      }

      return TypeDescriptor.of(FuncG5Type.func(argTypes, returnTypes));
    }
  }

  private static G5TypeSet resolveReturnTypes(IParameterCollection method,
      Function<Collection<? extends IG5TypeRef>, Collection<? extends IG5Type>> typeMapper) {
    // The cast requires that the collection is a compile-time meta method; any other kind fails
    // with ClassCastException.
    ICompileTimeMetaMethod m = (ICompileTimeMetaMethod) method;
    if (!m.hasReturnValue()) {
      return VoidG5Type.typeSet();
    }
    return normalizeVoidType(G5TypeSet.typeSet(typeMapper.apply(m.getReturnTypes())));
  }

  private static G5TypeSet normalizeVoidType(G5TypeSet type) {
    // Only a type set equal to Undefined's is replaced; every other set is returned unchanged.
    return type.equals(UndefinedG5Type.typeSet()) ? VoidG5Type.typeSet() : type;
  }

  private Function<Collection<? extends IG5TypeRef>, Collection<? extends IG5Type>> selectTypeMapper(ArgumentNode closure) {
    // Static references to enum-type members from inside an enum type resolve against this enum's
    // enum type, and those through a declared enum against that enum's. Own members use only the
    // generic arguments, and all others resolve against the receiver type.
    IG5Type enumType = closure.getReceiverType() instanceof G5EnumType ? closure.getReceiverType() : context.ownerType;
    if (closure.isStatic() && closure.isTypeReceiver() && enumType instanceof G5EnumType && closure.getMethod().owner() == EnumTypeG5Type.INSTANCE) {
      G5GenType en = EnumTypeG5Type.of(enumType);
      return a -> GenericUtils.resolve(en, closure.getGenericArgs(), closure.getMethod(), a);
    } else if (closure.isOwnMember()) {
      return a -> GenericUtils.typesGC(closure.getGenericArgs(), a);
    } else {
      return a -> GenericUtils.resolve(closure.getReceiverType(), closure.getGenericArgs(), closure.getMethod(), a);
    }
  }

  private TypeDescriptor inferLiteralType(Expression node) {
    // Evaluation comes first because it may set the descriptor. Without one, the runtime type of
    // the constant value is used, and NONE when that is unknown.
    evaluate(node);
    if (node.getTypeDescriptor() == null) {
      IG5Type valueType = G5Types.tryGetTypeFromObject(node.getConstantValue());
      if (valueType == null) {
        return TypeDescriptor.NONE;
      } else {
        return TypeDescriptor.of(valueType);
      }
    } else {
      return node.getTypeDescriptor();
    }
  }

  static {
    // Only the pairs listed here are defined; any other pair is looked up as NONE or ANY by
    // lookupResultType.
    additiveResultTypes = new HashMap<>();
    putNestedResult(additiveResultTypes, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER);
    putNestedResult(additiveResultTypes, TypeDescriptor.DURATION, TypeDescriptor.DURATION, TypeDescriptor.DURATION);
    putNestedResult(additiveResultTypes, TypeDescriptor.DATE, TypeDescriptor.DURATION, TypeDescriptor.DATE);
    putNestedResult(additiveResultTypes, TypeDescriptor.TIME, TypeDescriptor.DURATION, TypeDescriptor.TIME);
    putNestedResult(additiveResultTypes, TypeDescriptor.DATE_TIME, TypeDescriptor.DURATION, TypeDescriptor.DATE_TIME);
    putNestedResult(additiveResultTypes, TypeDescriptor.MOMENT, TypeDescriptor.DURATION, TypeDescriptor.MOMENT);
    multiplicativeResultTypes = new HashMap<>();
    putNestedResult(multiplicativeResultTypes, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER);
    putNestedResult(multiplicativeResultTypes, TypeDescriptor.DURATION, TypeDescriptor.NUMBER, TypeDescriptor.DURATION);
    moduloResultTypes = new HashMap<>();
    putNestedResult(moduloResultTypes, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER);
    divisionResultTypes = new HashMap<>();
    putNestedResult(divisionResultTypes, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER, TypeDescriptor.NUMBER);
    putNestedResult(divisionResultTypes, TypeDescriptor.DURATION, TypeDescriptor.NUMBER, TypeDescriptor.DURATION);
    // Must run after the additive table is complete, because it is derived entry by entry from it.
    reverseResultTypes = new HashMap<>();
    for (Map.Entry<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> leftEntry : additiveResultTypes.entrySet()) {
      TypeDescriptor fixedType = leftEntry.getKey();
      for (Map.Entry<TypeDescriptor, TypeDescriptor> rightEntry : leftEntry.getValue().entrySet()) {
        TypeDescriptor otherType = rightEntry.getKey();
        TypeDescriptor resultType = rightEntry.getValue();
        putNestedResult(reverseResultTypes, resultType, otherType, fixedType);
        putNestedResult(reverseResultTypes, resultType, fixedType, otherType);
      }
    }
    reverseResultTypes.remove(TypeDescriptor.STRING);
    typesByName = new HashMap<>(CompilerTypeUtils.SIMPLE_TYPES.size() * 2);
    for (G5SimpleType val : CompilerTypeUtils.SIMPLE_TYPES) {
      typesByName.put(val.getQNames().getName().en(), val);
      typesByName.put(val.getQNames().getName().ru(), val);
    }
  }

  protected G5SimpleType findSimpleType(String typeName) {
    // A built-in simple type wins over a data-scope type with the same name; a name in neither map
    // gives null.
    G5SimpleType val = typesByName.get(typeName);
    if (val != null) {
      return val;
    }
    return literalTypesByName.get(typeName);
  }

  private TypeDescriptor inferOrElseType(OrElseExpression node) {
    // Both sides are always inferred. A left side that is exactly NULL gives the right side's
    // type; otherwise null is dropped from the left and joined with the right, so String|Null and
    // Number give String|Number.
    TypeDescriptor leftType = inferType(node.getLeft());
    TypeDescriptor rightType = inferType(node.getRight());
    return (leftType.equals(TypeDescriptor.NULL)) ? rightType : leftType.withoutNull().union(rightType);
  }

  private TypeDescriptor inferUnionOfOperands(ConditionalExpression node) {
    // The type is the union of the two branch types; the condition is not inferred here.
    return inferType(node.getThenExpression()).union(inferType(node.getElseExpression()));
  }

  protected final G5GenType resolveContainerType(CollectionLiteral node) {
    // A stored descriptor is trusted to hold one generic container type, which is cast without a
    // check.
    if (node.getTypeDescriptor() != null) {
      return (G5GenType) node.getTypeDescriptor().getSingleType();
    }
    // Storing the computed type means the literal's element inference runs only once.
    G5GenType res = resolveContainerFor(node);
    node.setTypeDescriptor(TypeDescriptor.of(res));
    return res;
  }

  private G5GenType buildContainerType(CollectionLiteral node, Boolean mutable, TypeDescriptor expected) {
    // mutable is three-valued: null means not decided yet. With no known expected type the literal
    // becomes mutable.
    if (mutable == null && !expected.isKnown()) {
      mutable = true;
    }
    // With a known expected type the literal is mutable only if some expected type has a mutable
    // Map base (for map literals) or a Collection base (for other literals); otherwise it is
    // readable.
    if (mutable == null) {
      mutable = false;
      final G5GenTypeSpec kind = node.getKind() == CollectionKind.MAP ? MapG5Type.INSTANCE : CollectionG5Type.INSTANCE;
      for (IG5Type t : expected.getTypeSet()) {
        if (t.getGenericBase(kind) != null) {
          mutable = true;
          break;
        }
      }
    }
    G5GenTypeSpec pc = containerSpec(node, mutable);
    List<? extends Set<? extends IG5Type>> paramTypes = null;
    // Written type arguments are used only when their count matches the container's parameter
    // count; otherwise the container is raw, for example an array literal given two type
    // arguments.
    if (!node.getTypeArguments().isEmpty()) {
      List<G5TypeSet> types = new ArrayList<>(node.getTypeArguments().size());
      for (TypeExpression arg : node.getTypeArguments()) {
        types.add(arg.getTypeDescriptor().getTypeSet());
      }
      if (node.getTypeArguments().size() == pc.genParamsCount()) {
        return pc.specialize(types);
      } else {
        return G5GenType.makeRaw(pc);
      }
    }
    // Element types come from the expected type's Iterable base, but only when exactly one
    // distinct Iterable base is found among the expected types.
    if (expected.isKnown()) {
      Set<G5GenType> iterables = new HashSet<>();
      for (IG5Type et : expected.getTypeSet()) {
        G5GenType iterable = et.getGenericBase(IterableG5Type.INSTANCE);
        if (iterable != null) {
          iterables.add(iterable);
        }
      }
      if (iterables.size() == 1) {
        G5GenType iterable = Iterables.getOnlyElement(iterables);
        // For a map literal the Iterable element must be a single KeyAndValue type, whose two
        // arguments become the key and value types.
        if (node.getKind() == CollectionKind.MAP) {
          if (iterable.typeArg(0).size() == 1) {
            IG5Type entry = Iterables.getOnlyElement(iterable.typeArg(0));
            if (entry.getSpec() == KeyAndValueG5Type.INSTANCE) {
              paramTypes = ((G5GenType) entry).getTypeArgs();
            }
          }
        } else {
          paramTypes = iterable.getTypeArgs();
        }
      }
    }
    // A count mismatch drops the expected arguments, so the types are inferred from the elements
    // instead.
    if (paramTypes != null && pc.genParamsCount() != paramTypes.size()) {
      paramTypes = null;
    }
    // Elements are inferred when nothing usable came from the expected type, or when any argument
    // set is empty.
    if (paramTypes == null || StreamSupport.stream(paramTypes).anyMatch(x -> x.isEmpty())) {
      // A literal already being resolved gets a raw container, so inferring elements that ask for
      // this literal's type does not recurse forever.
      if (resolvingContainers.contains(node)) {
        return G5GenType.makeRaw(pc);
      }
      if (node.getKind() == CollectionKind.MAP) {
        boolean keysKnown = paramTypes != null && !paramTypes.get(0).isEmpty();
        boolean valuesKnown = paramTypes != null && !paramTypes.get(1).isEmpty();
        Set<TypeDescriptor> keyTypes = collectPendingTypes(node, expected);
        Set<TypeDescriptor> valueTypes = collectPendingTypes(node, expected);
        // Map elements alternate key and value: in [k1, v1, k2, v2], even indexes are keys and odd
        // ones are values. Only the side not taken from the expected type is inferred.
        for (int i = 0; i < node.getElements().size(); i++) {
          if (i % 2 == 0) {
            if (!keysKnown) {
              keyTypes.add(inferType(node.getElements().get(i)));
            }
          } else {
            if (!valuesKnown) {
              valueTypes.add(inferType(node.getElements().get(i)));
            }
          }
        }
        // Each inferred side is the normalized union of its element types; a side that was known
        // keeps its expected argument.
        paramTypes = Arrays.<Set<? extends IG5Type>>asList(
            keysKnown ? paramTypes.get(0) : unionTypes(keyTypes).normalized().getTypeSet(),
            valuesKnown ? paramTypes.get(1) : unionTypes(valueTypes).normalized().getTypeSet());
        // The flags record which type arguments came from the elements rather than from the
        // expected type.
        node.setElementTypeInferred(!keysKnown);
        node.setValueTypeInferred(!valuesKnown);
      } else {
        Set<TypeDescriptor> types = collectPendingTypes(node, expected);
        for (Expression expr : node.getElements()) {
          types.add(inferType(expr));
        }
        paramTypes = Collections.singletonList(unionTypes(types).normalized().getTypeSet());
        node.setElementTypeInferred(true);
      }
    }
    // A spec whose parameter count differs from the argument list is returned raw instead of
    // specialized.
    if (pc.genParamsCount() != paramTypes.size()) {
      return G5GenType.makeRaw(pc);
    }
    return pc.specialize(paramTypes);
  }

  private Set<TypeDescriptor> collectPendingTypes(CollectionLiteral node, TypeDescriptor expected) {
    // An empty literal with a known expected type starts from EMPTY, so its union is EMPTY rather
    // than ANY. The immutable singleton is never added to, because the literal has no elements.
    if (node.getElements().isEmpty() && expected.isKnown()) {
      return Collections.singleton(TypeDescriptor.EMPTY);
    }
    return new HashSet<>();
  }

  private TypeDescriptor unionTypes(Set<TypeDescriptor> types) {
    // No collected types at all means no elements and no expected type, which gives ANY. Otherwise
    // the types are folded by union, so {Number, String} gives Number|String.
    if (types.isEmpty()) {
      return TypeDescriptor.ANY;
    }
    TypeDescriptor t = null;
    for (TypeDescriptor type : types) {
      if (t == null) {
        t = type;
        continue;
      }
      t = t.union(type);
    }
    return t;
  }

  private static G5GenTypeSpec containerSpec(CollectionLiteral node, boolean mutable) {
    // Each kind has a mutable and a readable spec; any other kind throws IllegalArgumentException.
    switch (node.getKind()) {
      case ARRAY:
        return mutable ? ArrayG5Type.INSTANCE : ReadableArrayG5Type.INSTANCE;
      case SET:
        return mutable ? SetG5Type.INSTANCE : ReadableSetG5Type.INSTANCE;
      case MAP:
        return mutable ? MapG5Type.INSTANCE : ReadableMapG5Type.INSTANCE;
      default:
        throw new IllegalArgumentException("" + node.getKind());
    }
  }

  private static TypeDescriptor wrapType(@Nullable IG5Type t) {
    if (t == null) {
      return TypeDescriptor.NONE;
    }
    return TypeDescriptor.of(t);
  }

  private static void putNestedResult(Map<TypeDescriptor, Map<TypeDescriptor, TypeDescriptor>> table, TypeDescriptor from, TypeDescriptor with, TypeDescriptor to) {
    // The inner row is created on first use; putting the same pair again replaces its result.
    Maps.computeIfAbsent(table, from, key -> new HashMap<>()).put(with, to);
  }

  abstract void resolveTypeUsage(TypeUsage typeUsage, boolean resolveGens);

  private G5GenType resolveContainerFor(CollectionLiteral containerLiteral) {
    // The expected type comes from the parent. Anywhere inside a constant declaration the literal
    // is forced to be readable.
    TypeDescriptor expectedType = inferExpectedType(containerLiteral);
    Boolean mutability = null;
    if (EcoreModelUtils.findAncestor(containerLiteral, ConstantDeclaration.class) != null) {
      mutability = false;
    }
    return buildContainerType(containerLiteral, mutability, expectedType);
  }

  private TypeDescriptor inferExpectedType(ExpressionNode node) {
    // Re-entry for the same node gives NONE. The node is removed again once the parent-based
    // inference returns.
    if (resolvingNodes.contains(node)) {
      return TypeDescriptor.NONE;
    }
    resolvingNodes.add(node);
    TypeDescriptor result = inferNodeTypeFromParent(node);
    resolvingNodes.remove(node);
    return result;
  }

  /**
   * Вычисляет ожидаемый тип выражения по его позиции в родителе.
   */
  private TypeDescriptor inferNodeTypeFromParent(ExpressionNode node) {
    // The container is cast to ExpressionNode. One level of parentheses is looked through for the
    // instanceof checks, while the containment-feature checks below still use the node's own
    // feature.
    ExpressionNode parentNode = (ExpressionNode) node.eContainer();
    if (parentNode instanceof ParenthesizedExpression) {
      parentNode = (ExpressionNode) parentNode.eContainer();
    }
    if (parentNode instanceof FieldDeclaration) {
      FieldDeclaration field = (FieldDeclaration) parentNode;
      // The field's type expression is resolved first so its descriptor is set; a field with no
      // declared type gives NONE.
      resolveTypeExpr(field.getTypeExpr(), false);
      return field.getTypeExpr() != null ? field.getTypeExpr().getTypeDescriptor() : TypeDescriptor.NONE;
    } else if (node.eContainmentFeature() == ModelPackage.Literals.ASSIGNMENT_STATEMENT__RIGHT) {
      // The right side of an assignment is expected to have the type of the left side.
      return inferType(((AssignmentStatement) parentNode).getLeft());
    } else if (node.eContainmentFeature() == ModelPackage.Literals.RETURN_STATEMENT__EXPRESSION) {
      // Only method declarations give a return type. A return inside another function-like
      // declaration falls through to NONE.
      FunctionLikeDeclaration enclosing = EcoreModelUtils.findAncestor(node.eContainer(), FunctionLikeDeclaration.class);
      if (enclosing instanceof MethodDeclaration) {
        MethodDeclaration decl = (MethodDeclaration) enclosing;
        ICompileTimeMetaMethod meta = decl.getMetaMethod();
        if (meta == null) {
          return TypeDescriptor.NONE;
        }
        return TypeDescriptor.ofTypes(GenericUtils.typesUser(meta.getReturnTypes()));
      }
    } else if (node.eContainmentFeature() == ModelPackage.Literals.NAMED_ITEM__ARGUMENT_VALUE) {
      NamedItem item = (NamedItem) node.eContainer();
      ArgumentList list = (ArgumentList) item.eContainer();
      // The resolve mode is built from the number of arguments in the list, so overload candidates
      // are filtered by arity.
      OverloadResolver.ResolveMode mode = OverloadResolver.ResolveMode.of(list.getArgumentCount(), OverloadResolver.ResolveTarget.ARGUMENT);
      EObject ref = list.eContainer();
      if (ref instanceof CallExpression) {
        CallExpression invokeRef = (CallExpression) ref;
        if (EcoreModelUtils.isMissing(invokeRef.getTarget())) {
          return TypeDescriptor.NONE;
        }
        Name methodName = invokeRef.getTarget().getReferencedName();
        // For a plain call, candidates are found by name and explicit type arguments, without the
        // static check.
        OverloadResult<ICompileTimeMetaMethod> res = findMethodsForCall(methodName, collectArgTypes(invokeRef), mode, false);
        // With no method of that name, a single visible property or local of function type
        // supplies the parameter types, but only for a positional argument.
        if (res.isNotFound()) {
          ICompileTimeMetaProperty prop = findPropertyByName(methodName);
          if (prop != null && item.getName() == null) {
            G5GenType fun = selectGenericType(GenericUtils.typesGC(null, prop.getTypes()), invokeRef.getArguments().getArgumentCount());
            if (fun == null) {
              return TypeDescriptor.NONE;
            }
            return TypeDescriptor.ofTypes(FuncG5Type.extractParamTypes(fun, OperatorUtils.positionOf(list, item)));
          }
          return TypeDescriptor.NONE;
        }
        BiFunction<IMeta, Collection<? extends IG5TypeRef>, Collection<? extends IG5Type>> t;
        // Without a receiver type, only each candidate's generic arguments fill in the parameter
        // types; with one, the receiver type is also used.
        if (res.getReceiverType() == null) {
          t = (meta, refs) -> GenericUtils.typesGC(res.getGenericArgs(meta), refs);
        } else {
          t = (meta, refs) -> GenericUtils.resolve(res.getReceiverType(), res.getGenericArgs(meta), meta, refs);
        }
        return resolveOverloadTypes(res, list, item, t);
      } else if (ref instanceof TypeInstantiation) {
        TypeInstantiation instantiation = (TypeInstantiation) ref;
        if (instantiation.getTypeReference() == null) {
          return TypeDescriptor.NONE;
        }
        // An argument is typed (a lambda in it, say) before the instantiation is linked: its type is looked up here.
        if (instantiation.getTypeReference().getType() == null) {
          resolveTypeReference(instantiation.getTypeReference(), false);
        }
        IG5Type refType = instantiation.getTypeReference().getType();
        if (refType == null) {
          return TypeDescriptor.NONE;
        }
        // The expected argument type is gathered from every constructor candidate of the
        // instantiated type and resolved against that type.
        return resolveOverloadTypes(OverloadResolver.resolveConstructors(refType, getMetaObject(refType, instantiation.getTypeReference()), mode), list, item,
            (meta, refs) -> GenericUtils.resolve(refType, null, meta, refs));
      } else if (ref instanceof MethodAccess) {
        MethodAccess member = (MethodAccess) ref;
        if (EcoreModelUtils.isMissing(member.getTarget())) {
          return TypeDescriptor.NONE;
        }
        Name methodName = member.getTarget().getReferencedName();
        List<G5TypeSet> types = collectArgTypes(member);
        OverloadResult<ICompileTimeMetaMethod> res;
        IG5Type receiverType;
        // A generic-reference receiver searches the permanent methods of the global meta-objects,
        // with no receiver type.
        if (member.getReceiver() instanceof GenericRef) {
          res = findPermanentMethods(methodName, types, mode);
          receiverType = null;
        } else {
          if (member.isStatic()) {
            // For a static access the receiver's constant value is taken to be the type, and its
            // static methods are the candidates.
            receiverType = (IG5Type) member.getReceiver().getConstantValue();
            ICompileTimeMetaObject obj = getMetaObject(receiverType, member.getReceiver());
            res = OverloadResolver.resolveCandidates(receiverType, obj, obj.findStaticMetaMethod(methodName),
                methodName, types, mode, context.ownerType, namespaceFor(receiverType));
            // If no static method matches, a property of function type with that name can supply
            // the parameter types instead.
            TypeDescriptor paramTypes = res.isNotFound() ? functionPropertyParamTypes(obj, receiverType, member, item) : null;
            if (paramTypes != null) {
              return paramTypes;
            }
          } else {
            TypeDescriptor etref = inferDefinedType(member.getReceiver());
            // An instance receiver must have exactly one type; otherwise no expected type can be
            // found.
            if (!etref.isSingle()) {
              return TypeDescriptor.NONE;
            }
            receiverType = etref.getSingleType();
            ICompileTimeMetaObject obj = getMetaObject(receiverType, member.getReceiver());
            res = OverloadResolver.resolveByName(receiverType, obj, methodName, types, mode, context.ownerType, namespaceFor(receiverType));
            // A call of a property of function type, likewise.
            TypeDescriptor paramTypes = res.isNotFound() ? functionPropertyParamTypes(obj, receiverType, member, item) : null;
            if (paramTypes != null) {
              return paramTypes;
            }
          }
        }
        return resolveOverloadTypes(res, list, item,
            (meta, refs) -> GenericUtils.resolve(receiverType, res.getGenericArgs(meta), meta, refs));
      }
    } else if (node.eContainmentFeature() == ModelPackage.Literals.INDEX_ACCESS__INDEX) {
      // An index expression is expected to have the key types of the receiver's index operator,
      // resolved against the receiver type.
      IndexAccess member = (IndexAccess) parentNode;
      TypeDescriptor etref = inferDefinedType(member.getReceiver());
      if (!etref.isSingle()) {
        return TypeDescriptor.NONE;
      }
      IG5Type receiverType = etref.getSingleType();
      ICompileTimeMetaObject obj = getMetaObject(receiverType, member.getReceiver());
      IndexOperatorInfo indexInfo = obj.getIndexOperatorInfo();
      if (indexInfo == null) {
        return TypeDescriptor.NONE;
      }
      return TypeDescriptor.ofTypes(GenericUtils.resolve(receiverType, null, indexInfo, indexInfo.getKeyTypes()));
    } else if (node.eContainmentFeature() == ModelPackage.Literals.COLLECTION_LITERAL__ELEMENTS) {
      CollectionLiteral col = (CollectionLiteral) parentNode;
      // The enclosing literal's own type gives the element type. For a map, the element's position
      // picks the argument, so index 3 is a value and uses typeArg(1).
      TypeDescriptor etref = inferType(col);
      if (!etref.isSingle()) {
        return TypeDescriptor.NONE;
      }
      G5GenType iterator = (G5GenType) etref.getSingleType();
      if (col.getKind() == CollectionKind.ARRAY || col.getKind() == CollectionKind.SET) {
        return TypeDescriptor.ofTypes(iterator.typeArg(0));
      } else if (col.getKind() == CollectionKind.MAP) {
        return TypeDescriptor.ofTypes(iterator.typeArg(col.getElements().indexOf(node) % 2));
      } else {
        throw new IllegalStateException(col.getKind().toString());
      }
    } else if (parentNode instanceof ConditionalExpression) {
      // Branches of a conditional and both operands of an or-else take the expected type of the
      // whole expression.
      return inferExpectedType(parentNode);
    } else if (node.eContainmentFeature() == ModelPackage.Literals.OR_ELSE_EXPRESSION__LEFT || node.eContainmentFeature() == ModelPackage.Literals.OR_ELSE_EXPRESSION__RIGHT) {
      return inferExpectedType(parentNode);
    } else if (node.eContainmentFeature() == ModelPackage.Literals.CAST_EXPRESSION__OPERAND) {
      // The operand of a cast is expected to have the cast's target type.
      return inferRefType((CastExpression) parentNode);
    }
    return TypeDescriptor.NONE;
  }

  /**
   * The parameter types a single visible permanent property of function type, called as a member, gives a positional
   * argument (NONE for a named one); null without such a property.
   */
  @Nullable
  private TypeDescriptor functionPropertyParamTypes(ICompileTimeMetaObject obj, IG5Type receiverType, MethodAccess member,
      NamedItem item) {
    // Properties are filtered for visibility from the owner type within the receiver's namespace;
    // anything other than exactly one match gives null.
    Name methodName = member.getTarget().getReferencedName();
    List<ICompileTimeMetaProperty> filteredProps = PropertyFilter.filter(context.ownerType,
        obj.findPermanentMetaProperty(methodName), methodName.getNsAvailability(), namespaceFor(receiverType), false);
    if (filteredProps.size() != 1) {
      return null;
    }
    ICompileTimeMetaProperty meta = filteredProps.get(0);
    Collection<? extends IG5Type> typesResolved = GenericUtils.resolve(receiverType, null, meta, meta.getTypes());
    G5GenType fun = selectGenericType(typesResolved, member.getArguments().getArgumentCount());
    // The property's function type must match the argument count. A named argument gives NONE,
    // because function types have no parameter names.
    return fun == null || item.getName() != null ? TypeDescriptor.NONE
        : TypeDescriptor.ofTypes(FuncG5Type.extractParamTypes(fun, OperatorUtils.positionOf(member.getArguments(), item)));
  }

  private int findParamIndex(IParameterCollection meta, ArgumentList args, NamedItem arg) {
    // A named argument uses the method's index for that name, which can be -1; a positional
    // argument uses its position in the list.
    if (arg.getName() != null) {
      return meta.getParamIndex(arg.getName());
    } else {
      return OperatorUtils.positionOf(args, arg);
    }
  }

  /**
   * Ищет свойство по имени: сначала переменную текущей области, затем постоянные свойства.
   */
  @Nullable
  private ICompileTimeMetaProperty findPropertyByName(Name methodName) {
    // An unqualified name, or one qualified with this module's namespace, is looked up as a local
    // variable first.
    if (!(methodName instanceof QName) || context.moduleName.namespace.hasValue(((QName) methodName).getNamespace())) {
      FieldDeclaration var = currentScope().lookup(methodName.getName());
      if (var != null) {
        return var.getMetaProperty();
      }
    }
    // Otherwise, permanent properties with that name are filtered for visibility, and only a
    // single survivor is returned.
    List<ICompileTimeMetaProperty> props = filterPropertiesByNs(collectPermanentProperties(methodName),
        methodName.getNsAvailability());
    if (props.size() == 1) {
      return props.get(0);
    }
    return null;
  }

  /**
   * Вычисляет типы параметра, соответствующего аргументу, по всем кандидатам перегрузки.
   */
  private TypeDescriptor resolveOverloadTypes(OverloadResult<? extends IParameterCollection> res, ArgumentList list,
      NamedItem arg,
      BiFunction<IMeta, Collection<? extends IG5TypeRef>, Collection<? extends IG5Type>> t) {
    // The selected overload is added to the candidates, so its parameter types are part of the
    // union too.
    Collection<? extends IParameterCollection> anyMeths = res.getCandidates();
    if (res.getSelected() != null) {
      anyMeths = G5Collections.concat(res.getCandidates(), Collections.singletonList(res.getSelected().getMethod()));
    }
    G5TypeSet.G5TypeSetBuilder types = G5TypeSet.builder();
    boolean found = false;
    // Each overload with a parameter at the argument's index adds that parameter's types. For
    // example, f(Number) and f(String) give Number|String for the first argument.
    for (IParameterCollection meta : anyMeths) {
      int i = findParamIndex(meta, list, arg);
      if (i != -1 && meta.getParametersCount() > i) {
        found = true;
        types.addAll(t.apply(meta, meta.getParameterTypes(i)));
      }
    }
    // When no overload has such a parameter, the builder is empty and ofCandidates gets an empty
    // set.
    if (found) {
      return TypeDescriptor.ofTypes(types.build());
    }
    return TypeDescriptor.ofCandidates(types.build());
  }

  private TypeDescriptor inferDefinedType(Expression node) {
    // When unwrapSingle gives null, the result is NONE.
    TypeDescriptor etref = inferType(node);
    etref = CompilerTypeUtils.unwrapSingle(etref);
    if (etref == null) {
      return TypeDescriptor.NONE;
    }
    return etref;
  }

  /**
   * Возвращает результат фильтрации однофамильных свойств по признаку видимости.
   */
  protected List<ICompileTimeMetaProperty> filterPropertiesByNs(List<ICompileTimeMetaProperty> props, INamespaceContext.NsAvailability predNS) {
    return PropertyFilter.filter(context.ownerType, props, predNS, getImportContext(), true);
  }

  /**
   * Собирает постоянные свойства с заданным именем из всех метаобъектов.
   */
  protected List<ICompileTimeMetaProperty> collectPermanentProperties(Name name) {
    // Properties are gathered from every meta-object in order, and duplicates are kept for the
    // filter to handle.
    List<ICompileTimeMetaProperty> allProps = new ArrayList<>(1);
    for (ICompileTimeMetaObject obj : metaObjects) {
      allProps.addAll(obj.findPermanentMetaProperty(name));
    }
    return allProps;
  }

  protected OverloadResult<ICompileTimeMetaMethod> findPermanentMethods(Name methodName, List<G5TypeSet> refs, OverloadResolver.ResolveMode resolveMode) {
    return collectMetaMethods(metaObjects, methodName, refs, resolveMode, getImportContext());
  }

  abstract INamespaceContext getImportContext();

  protected OverloadResult<ICompileTimeMetaMethod> collectMetaMethods(List<? extends ICompileTimeMetaObject> initialObjects, Name methodName,
      List<G5TypeSet> refs, OverloadResolver.ResolveMode mode, INamespaceContext nsCtx) {

    // Permanent methods are pooled from all the given objects and resolved as one overload set,
    // with no receiver type or meta-object.
    List<ICompileTimeMetaMethod> allMethods = new ArrayList<>(1);
    for (ICompileTimeMetaObject obj : initialObjects) {
      allMethods.addAll(obj.findPermanentMetaMethod(methodName));
    }

    return OverloadResolver.resolveCandidates(null, null, allMethods, methodName, refs, mode, context.ownerType, nsCtx);
  }

  protected List<G5TypeSet> collectArgTypes(GenericNode<?> node) {
    // Without type arguments the result is an immutable empty list; otherwise each type expression
    // is resolved, which also sets its descriptor.
    if (node.getTypeArguments().isEmpty()) {
      return Collections.emptyList();
    }
    List<G5TypeSet> refs = new ArrayList<>(node.getTypeArguments().size());
    for (TypeExpression ae : node.getTypeArguments()) {
      refs.add(resolveTypeExpr(ae, false));
    }
    return refs;
  }

  /**
   * The code here calls this with marked false and then reads the expression's descriptor, so the
   * resolution is relied on to set it.
   */
  abstract G5TypeSet resolveTypeExpr(@Nullable TypeExpression typeExpr, boolean marked);

  /**
   * Called when an instantiation's reference has no type yet; inferNodeTypeFromParent reads
   * getType right after this call.
   */
  abstract void resolveTypeReference(TypeReference ref, boolean marked);

  protected boolean hasCurrentTypeOnly() {
    // With no owner type there is never a current type, whatever the frame.
    if (context.ownerType == null) {
      return false;
    }
    return !isStaticScope();
  }

  protected boolean isStaticScope() {
    // A frame without an owner, such as the root frame, is never static. Otherwise the frame is
    // static only when its owner is static and the module has an owner type.
    if (currentFrame().owner == null) {
      return false;
    }
    return currentFrame().owner.isStatic() && context.ownerType != null;
  }

  /**
   * Выводит ошибку.
   *
   * @param msg сообщение
   * @param n   объект
   */
  protected void reportError(String msg, ExpressionNode n) {
    diagnostics.addError(msg, n);
  }

  /**
   * The overloads add a diagnostic code and, optionally, a separate error node; they pass
   * everything to the sink as given.
   */
  protected void reportError(String msg, ExpressionNode n, DiagnosticCode code) {
    diagnostics.addError(msg, n, code);
  }

  protected void reportError(String msg, ExpressionNode n, INode errorNode, DiagnosticCode code) {
    diagnostics.addError(msg, n, errorNode, code);
  }

  protected void reportWarning(String msg, ExpressionNode n) {
    diagnostics.addWarning(msg, n);
  }

  protected void reportWarning(String msg, ExpressionNode n, DiagnosticCode code) {
    diagnostics.addWarning(msg, n, code);
  }

  protected void reportWarning(String msg, ExpressionNode n, INode errorNode, DiagnosticCode id) {
    diagnostics.addWarning(msg, n, errorNode, id);
  }

  protected ScopeState currentFrame() {
    // The most recently pushed frame is the current one; it holds the owner and the scope used for
    // local lookups.
    return frameStack.getLast();
  }

  protected Scope currentScope() {
    return currentFrame().scope;
  }

  /**
   * Computes a node's constant value. inferType and inferLiteralType call it for its effect, and
   * inferParenthesizedType checks whether its result is a type.
   */
  @Nullable
  abstract Object evaluate(Expression node);

  abstract MethodLookupResult<ICompileTimeMetaMethod> lookupMethod(Name ref, List<G5TypeSet> types, MethodResolver.CallFilter filter,
      boolean checkStatic);

  /**
   * For a plain call, inferNodeTypeFromParent calls this with checkStatic false; a not-found
   * result leads to the lookup of a function-type property.
   */
  abstract OverloadResult<ICompileTimeMetaMethod> findMethodsForCall(Name ref, List<G5TypeSet> types, OverloadResolver.ResolveMode mode,
      boolean checkStatic);

  /**
   * Every receiver lookup here goes through this; only the property path catches
   * GettingMetaObjectException, and the other paths let it propagate.
   */
  abstract ICompileTimeMetaObject getMetaObject(IG5Type type, ExpressionNode ctx);

  abstract ICompileTimeMetaObject metaObjectOf(G5TypeSpec type, ExpressionNode ctx);

  /**
   * Gives the namespace context used when filtering the receiver's members for visibility; the
   * parameter may be null.
   */
  abstract INamespaceContext namespaceFor(@Nullable IG5Type t);

}
