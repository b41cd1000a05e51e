/*
 * Checks each method body of one module after checkModule has handled its members, then reports
 * module-wide warnings. A body is checked statement by statement under a ScopeState frame pushed
 * on frameStack. Each expression goes through checkExpression, which hands it to the
 * ExprEvaluator; its Linker callbacks come back here to resolve written types, check lambda bodies
 * and link names, calls, properties, indexes and constructors against the current frame and scope.
 * Linking records lambda captures and used namespaces in registeredNames, so the import warnings
 * must come after all bodies. Return completeness, body warnings and block slot counts are then
 * derived from the linked tree.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.types.IGenericSpec;
import com.e1c.g5rt.types.base.BooleanG5Type;
import com.e1c.g5rt.types.base.BytesG5Type;
import com.e1c.g5rt.types.base.CloseableG5Type;
import com.e1c.g5rt.types.base.FuncG5Type;
import com.e1c.g5rt.types.base.IterableG5Type;
import com.e1c.g5rt.types.base.TimeZoneG5Type;
import com.e1c.g5rt.types.base.TypeG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.collections.ArrayG5Type;
import com.e1c.g5rt.types.collections.MapG5Type;
import com.e1c.g5rt.types.collections.SetG5Type;
import com.e1c.g5rt.types.utils.IQNamed;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.types.vals.G5EnvAnnotation;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.CompileMetaObjectBase;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IMeta;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.IndexOperatorInfo;
import com.e1c.g5rt.xbsl.api.LambdaCallMethod;
import com.e1c.g5rt.xbsl.compiler.internal.ast.util.ExprEvaluator;
import com.e1c.g5rt.xbsl.engine.runtime.ArgumentTypes;
import com.e1c.g5rt.xbsl.engine.runtime.GenericUtils;
import com.e1c.g5rt.xbsl.engine.runtime.MethodLookupResult;
import com.e1c.g5rt.xbsl.engine.runtime.MethodResolver;
import com.e1c.g5rt.xbsl.engine.util.PropertyFilter;
import com.e1c.g5rt.xbsl.language.model.AccessExpression;
import com.e1c.g5rt.xbsl.language.model.ArgumentList;
import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.AssignOperator;
import com.e1c.g5rt.xbsl.language.model.AssignmentStatement;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.BinaryOperator;
import com.e1c.g5rt.xbsl.language.model.BlockStatement;
import com.e1c.g5rt.xbsl.language.model.BreakStatement;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.CastExpression;
import com.e1c.g5rt.xbsl.language.model.CatchClause;
import com.e1c.g5rt.xbsl.language.model.CompoundStatement;
import com.e1c.g5rt.xbsl.language.model.CollectionKind;
import com.e1c.g5rt.xbsl.language.model.CollectionLiteral;
import com.e1c.g5rt.xbsl.language.model.ConditionalExpression;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.ContinueStatement;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.model.ElseIfClause;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.ExpressionStatement;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.FinallyClause;
import com.e1c.g5rt.xbsl.language.model.ForEachStatement;
import com.e1c.g5rt.xbsl.language.model.ForStatement;
import com.e1c.g5rt.xbsl.language.model.FunctionLikeDeclaration;
import com.e1c.g5rt.xbsl.language.model.GenericNode;
import com.e1c.g5rt.xbsl.language.model.GenericRef;
import com.e1c.g5rt.xbsl.language.model.IfClause;
import com.e1c.g5rt.xbsl.language.model.IfStatement;
import com.e1c.g5rt.xbsl.language.model.ImportNode;
import com.e1c.g5rt.xbsl.language.model.IndexAccess;
import com.e1c.g5rt.xbsl.language.model.InvocationNode;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.LocalDeclaration;
import com.e1c.g5rt.xbsl.language.model.LoopStatement;
import com.e1c.g5rt.xbsl.language.model.MethodAccess;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModelNode;
import com.e1c.g5rt.xbsl.language.model.Modifier;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.NamedItem;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.NotExpression;
import com.e1c.g5rt.xbsl.language.model.OmittedArgument;
import com.e1c.g5rt.xbsl.language.model.OperatorUtils;
import com.e1c.g5rt.xbsl.language.model.OrElseExpression;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.ReturnStatement;
import com.e1c.g5rt.xbsl.language.model.Statement;
import com.e1c.g5rt.xbsl.language.model.SwitchCase;
import com.e1c.g5rt.xbsl.language.model.SwitchStatement;
import com.e1c.g5rt.xbsl.language.model.ThisExpression;
import com.e1c.g5rt.xbsl.language.model.ThrowStatement;
import com.e1c.g5rt.xbsl.language.model.TryStatement;
import com.e1c.g5rt.xbsl.language.model.TypeCheckExpression;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.TypeInstantiation;
import com.e1c.g5rt.xbsl.language.model.TypeResolution;
import com.e1c.g5rt.xbsl.language.model.TypeUsage;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryOperator;
import com.e1c.g5rt.xbsl.language.model.UseBlock;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;
import com.e1c.g5rt.xbsl.language.model.VariableLoop;
import com.e1c.g5rt.xbsl.language.model.WhileStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

/**
 * Checks one parsed module: its members, then the bodies of its methods. It records diagnostics and leaves resolved
 * types, meta members and constant values on the nodes.
 */
public final class SourceCompiler extends AbstractModuleChecker {

    public SourceCompiler(ModuleNode module, CompileContextBuilder context) {
        super(module, context);
        // The callbacks run while the evaluator walks an expression, so they see whatever frame
        // and scope checkBody or checkLambdaBody has pushed at that moment.
        exprEvaluator = new ExprEvaluator(new ExprEvaluator.Linker() {
            @Override
            public void resolveType(TypeExpression type) {
                resolveWrittenType(type);
            }

            @Override
            public void checkLambda(LambdaExpression lambda) {
                checkLambdaBody(lambda);
            }

            @Override
            public void link(Expression node) {
                linkNode(node);
            }
        });
    }

    public DiagnosticsSource compile() {
        // A method still without a meta method after checkModule is not body-checked, so none of
        // its statements are linked.
        DiagnosticsSource result = checkModule();
        for (MethodDeclaration method : module.getMethods()) {
            if (method.getMetaMethod() != null) {
                checkBody(method);
            }
        }
        // Runs after every body because the unused-import test reads registeredNames, which
        // markUsed fills while the bodies are linked.
        reportModuleWarnings();
        return result;
    }

    /**
     * Reports the warnings of the checked module: imports whose namespace no name resolved into, visibility modifiers
     * that repeat or say the default, and members of a written compound type that another member includes.
     */
    private void reportModuleWarnings() {
        // A namespace the registry does not know gives a null term and no warning; imported.add
        // lets a namespace imported twice be judged only at its first import, so it is reported at
        // most once.
        Set<NamespaceTerm> imported = new HashSet<>();
        for (ImportNode nsImport : module.getImports()) {
            NamespaceTerm term = getNamespaceRegistry().contains(nsImport.getNamespace())
                ? getNamespaceRegistry().getTerm(nsImport.getNamespace()) : null;
            if (term != null && imported.add(term) && !registeredNames.contains(term.en())) {
                reportWarning(IMessageList.Messages.unused_import__0(nsImport.getNamespace().asString()), nsImport,
                    DiagnosticCode.UNUSED_IMPORT);
            }
        }
        // Visibility is checked only on direct children of the module, and not at all in an
        // abstract contract. Constants and methods default to LOCAL, other members to the module's
        // scope; writing two scopes, or one equal to that default, is redundant, so a method
        // written with LOCAL alone gets the warning.
        for (EObject node : (Iterable<EObject>) module::eAllContents) {
            if (node instanceof ModelNode && node.eContainer() == module && !isAbstractContract()) {
                List<VisibilityScope> scopes = ((ModelNode) node).getVisibilityScopes();
                VisibilityScope byDefault = node instanceof ConstantDeclaration || node instanceof MethodDeclaration
                    ? VisibilityScope.LOCAL : scope;
                if (scopes.size() > 1 || scopes.size() == 1 && scopes.get(0) == byDefault) {
                    reportWarning(IMessageList.Messages.redundant_modifier(), (ModelNode) node,
                        DiagnosticCode.REDUNDANT_SCOPE);
                }
            } else if (node instanceof TypeExpression) {
                // Type expressions are checked wherever they appear in the module, method bodies
                // included.
                reportExcessTypes(((TypeExpression) node).getTypeUsages());
            }
        }
    }

    /** Reports each member of a compound type that is, or is included by, a member written before it. */
    private void reportExcessTypes(List<TypeUsage> usages) {
        // Each member from the second on is compared with every member before it; the first
        // earlier one related in either direction is reported and the inner loop stops, so a
        // member yields at most one warning. The wider type comes first in the message: for A, B
        // where B is assignable to A, wider is true and the message gets A then B. Members whose
        // type did not resolve are skipped on either side.
        for (int j = 1; j < usages.size(); j++) {
            IG5Type type = usageType(usages.get(j));
            for (int i = 0; type != null && i < j; i++) {
                IG5Type before = usageType(usages.get(i));
                if (before != null && (type.canBeAssignedTo(before) || before.canBeAssignedTo(type))) {
                    boolean wider = type.canBeAssignedTo(before);
                    reportWarning(IMessageList.Messages.type__0__is_same_or_supertype_for__1(
                        typeName(wider ? before : type), typeName(wider ? type : before)), usages.get(j),
                        DiagnosticCode.COMPOUND_TYPE_EXCESS);
                    break;
                }
            }
        }
    }

    /** Whether the compile annotations include the method. */
    public boolean isIncluded(MethodDeclaration method) {
        return isIncludedByAnnotations(method);
    }

    private void checkBody(MethodDeclaration method) {
        // The method's frame hangs off rootScope, and the parameters are declared into it before
        // any statement is checked, so statements can name them.
        frameStack.add(new ScopeState(method, rootScope));
        for (ParameterDeclaration parameter : method.getParameters()) {
            declareVariable(parameter, false);
        }
        checkStatements(method.getStatements());
        frameStack.removeLast();
        // The end of a function's body must not be reachable: a body ending in if c { return 1 }
        // with no else can complete, because canComplete treats an if without else as completing,
        // and is reported.
        if (method.getMetaMethod().hasReturnValue() && completes(method.getStatements())) {
            reportError(IMessageList.Messages.function_has_no_return(), method, DiagnosticCode.FUNCTION_HAS_NO_RETURN);
        }
        reportBodyWarnings(method);
        // Parameters take the first slots, so the body's blocks count after them. Lambdas are
        // counted on their own because countSlots does not enter expressions; their slots start
        // after their parameters and captured properties, which linkVariable has recorded while
        // the body was checked.
        countSlots(method.getStatements(), method.getParameters().size());
        for (EObject node : (Iterable<EObject>) method::eAllContents) {
            if (node instanceof LambdaExpression) {
                LambdaExpression lambda = (LambdaExpression) node;
                countSlots(lambda.getStatements(), lambda.getParameters().size() + lambda.getCapturedProperties().size());
            }
        }
    }

    /**
     * Reports the warnings of a checked body: locals and parameters never named, locals that hide a module constant or
     * a property of the owner type, blocks that declare nothing, and the warnings of its expressions.
     */
    private void reportBodyWarnings(MethodDeclaration method) {
        // used collects every declaration a name resolved to anywhere in the method, lambdas
        // included; locals lists the declared locals other than use resources, which are never
        // warned about as unused.
        Set<FieldDeclaration> used = new HashSet<>();
        List<FieldDeclaration> locals = new ArrayList<>();
        for (EObject node : (Iterable<EObject>) method::eAllContents) {
            if (node instanceof NamedTypeRef) {
                used.add(((NamedTypeRef) node).getDeclaration());
            } else if (node instanceof FieldDeclaration && !(node instanceof ParameterDeclaration)) {
                FieldDeclaration local = (FieldDeclaration) node;
                if (node instanceof LocalDeclaration && ((LocalDeclaration) node).getModifier() != Modifier.USE) {
                    locals.add(local);
                }
                // The shadowing test covers every non-parameter field declaration, loop and catch
                // variables included: a name found in rootScope, or a property of the owner type
                // when there is one.
                if (local.getName() != null && (rootScope.lookup(local.getName()) != null || hasCurrentTypeOnly()
                    && !typeMetaObject.findPermanentMetaProperty(new Name(local.getName())).isEmpty())) {
                    reportWarning(IMessageList.Messages.local_var__0__shadowing_object_prop(local.getName()), local,
                        DiagnosticCode.VAR_SHADOWING);
                }
            } else if (node instanceof BlockStatement && node.eContainingFeature().getName().equals("statements")
                && ((BlockStatement) node).getStatements().stream()
                .noneMatch(s -> s instanceof LocalDeclaration || s instanceof UseBlock)) {
                // Only a block that stands in a statement list counts; bodies held under other
                // features are not warned here. A block with neither a local nor a use block
                // scopes nothing.
                reportWarning(IMessageList.Messages.redundant_scope(), (BlockStatement) node,
                    DiagnosticCode.REDUNDANT_SCOPE);
            } else if (node instanceof Expression) {
                // Every expression in the body, at any depth, is checked for needless parts.
                reportValueWarnings((Expression) node);
            }
        }
        for (FieldDeclaration local : locals) {
            // A local counts as used when some name resolved to its declaration; an assignment
            // target is such a name too, so a local that is only assigned is not reported.
            if (!used.contains(local)) {
                reportWarning(IMessageList.Messages.unused_variable__0(local.getName()), local,
                    DiagnosticCode.UNUSED_VARIABLE);
            }
        }
        // The parameters of an empty body or of an override are fixed by what the method stands for.
        if (method.getStatements().isEmpty() || ((MetaMethod) method.getMetaMethod()).isOverride()) {
            return;
        }
        // Only the method's own parameters are checked here; lambda parameters are not.
        for (ParameterDeclaration parameter : method.getParameters()) {
            if (!used.contains(parameter)) {
                reportWarning(IMessageList.Messages.unused_param__0(parameter.getName()), parameter,
                    DiagnosticCode.UNUSED_PARAM);
            }
        }
    }

    /**
     * Reports what the values and types of an expression's parts make needless: a condition whose value is known, a
     * cast to the type it has, a type check or an Undefined test whose result is known, an equality that holds only
     * for two Undefined values, a non-Undefined assertion or access on a value that can't be Undefined, a constructor
     * of a collection that a literal makes.
     */
    private void reportValueWarnings(Expression node) {
        // A literal true or false written as a condition is left alone; an expression folded to a
        // Boolean constant is reported with the value it always has.
        if (node.eContainingFeature().getName().equals("condition") && !(node instanceof LiteralExpression)
            && node.getConstantValue() instanceof Boolean) {
            reportWarning(IMessageList.Messages.value_always__0(booleanName((Boolean) node.getConstantValue())), node,
                DiagnosticCode.ALWAYS_KNOWN_VALUE);
        } else if (node instanceof CastExpression) {
            CastExpression cast = (CastExpression) node;
            // The operand's inferred type must be definite and equal as a set to the cast's
            // target: casting a Number-typed value to Number warns, casting a Number-or-String
            // value to Number does not.
            TypeDescriptor type = inferType(cast.getOperand());
            if (isDefinite(type) && type.getTypeSet().equals(cast.getTypeRef().getTypeDescriptor().getTypeSet())) {
                reportWarning(IMessageList.Messages.redundant_type_cast(), cast, DiagnosticCode.REDUNDANT_TYPE_CAST);
            }
        } else if (node instanceof TypeCheckExpression && ((TypeCheckExpression) node).getOperand() != null) {
            // Only a check with an operand is judged; the operand-less predicate form of a when
            // clause is left to checkCase.
            reportKnownTypeCheck((TypeCheckExpression) node);
        } else if (node instanceof BinaryExpression && (((BinaryExpression) node).getOperator() == BinaryOperator.EQUAL
            || ((BinaryExpression) node).getOperator() == BinaryOperator.NOT_EQUAL)) {
            reportUndefinedEquality((BinaryExpression) node);
        } else if (node instanceof NotExpression) {
            reportNotUndefinable(((NotExpression) node).getOperand());
        } else if (node instanceof OrElseExpression) {
            reportNotUndefinable(((OrElseExpression) node).getLeft());
        } else if (node instanceof ValueExpression && ((ValueExpression) node).isNullSafe()) {
            reportNotUndefinable(((ValueExpression) node).getReceiver());
        } else if (node instanceof TypeInstantiation
            && ((TypeInstantiation) node).getArguments().getArgumentCount() == 0) {
            IG5Type type = ((TypeInstantiation) node).getTypeReference().getType();
            // Matched by spec, so an Array, Set or Map of any element type counts; a constructor
            // call with arguments is not reported.
            if (type != null && Arrays.asList(ArrayG5Type.INSTANCE, SetG5Type.INSTANCE, MapG5Type.INSTANCE)
                .contains(type.getSpec())) {
                reportWarning(IMessageList.Messages.ctor_call_can_be_replaced_with_literal(typeName(type)), node,
                    DiagnosticCode.CAN_BE_REPLACED_WITH_LITERAL);
            }
        }
    }

    /** Reports a type check whose operand's types all pass it, or none of which can. */
    private void reportKnownTypeCheck(TypeCheckExpression check) {
        TypeDescriptor type = inferType(check.getOperand());
        G5TypeSet target = check.getTypeRef().getTypeDescriptor().getTypeSet();
        if (!isDefinite(type) || target.isEmpty()) {
            return;
        }
        // alwaysTrue holds when the target can take every type the operand may have; when it can't
        // but no operand type relates to a target type, the check can never pass. A negated check
        // flips the message: operand Number, is String gives not always true and unrelated, and
        // false != false picks the always-false message; with the negation, false != true picks
        // always-true.
        boolean alwaysTrue = IG5Type.canHoldValue(target, type.getTypeSet());
        if (alwaysTrue || !related(type.getTypeSet(), target)) {
            reportWarning(alwaysTrue != check.isNegated()
                ? IMessageList.Messages.is_allways_true_expression_has__0__type(typeSetName(type))
                : IMessageList.Messages.is_allways_false_expression_has__0__type(typeSetName(type)), check,
                DiagnosticCode.ALWAYS_KNOWN_VALUE);
        }
    }

    /**
     * Reports a comparison with Undefined of a value that can't be Undefined, whose result is known, and an equality
     * of two values that can both be Undefined and have no other type in common.
     */
    private void reportUndefinedEquality(BinaryExpression equality) {
        TypeDescriptor left = inferType(equality.getLeft());
        TypeDescriptor right = inferType(equality.getRight());
        if (!isDefinite(left) || !isDefinite(right)) {
            return;
        }
        // Exactly one side is the bare Undefined type and the other can't be Undefined, so the
        // result is fixed: true for not-equal, false for equal.
        if (left.equals(TypeDescriptor.NULL) != right.equals(TypeDescriptor.NULL)
            && !(left.equals(TypeDescriptor.NULL) ? right : left).isNullable()) {
            boolean value = equality.getOperator() == BinaryOperator.NOT_EQUAL;
            reportWarning(IMessageList.Messages.value_always__0(booleanName(value)), equality,
                DiagnosticCode.ALWAYS_KNOWN_VALUE);
        } else if (left.isNullable() && right.isNullable() && !left.equals(TypeDescriptor.NULL)
            && !right.equals(TypeDescriptor.NULL)
            && !related(left.withoutNull().getTypeSet(), right.withoutNull().getTypeSet())) {
            // Here both sides can be Undefined, neither is only Undefined, and their other types
            // are unrelated: Number-or-Undefined against String-or-Undefined can be equal only
            // when both are Undefined.
            reportWarning(IMessageList.Messages.eq_undefined_only(), equality, DiagnosticCode.EQ_ONLY_UNDEFINED);
        }
    }

    /** Whether a type of one set is assignable to or from a type of the other. */
    private static boolean related(G5TypeSet types, G5TypeSet others) {
        // Assignability is tried in both directions on every pair, so one related pair suffices:
        // Number-or-String against String is related.
        return types.stream().anyMatch(t -> others.stream().anyMatch(u -> t.canBeAssignedTo(u) || u.canBeAssignedTo(t)));
    }

    private void reportNotUndefinable(Expression value) {
        TypeDescriptor type = inferType(value);
        // Used for not-tests, orElse left sides and null-safe receivers, all of which are needless
        // on a value whose definite type excludes Undefined.
        if (isDefinite(type) && !type.isNullable()) {
            reportWarning(IMessageList.Messages.expression_value_can_not_be_Undefined_0(
                simpleTypeName(UndefinedG5Type.INSTANCE)), value, DiagnosticCode.NOT_UNDEFINABLE);
        }
    }

    private String booleanName(boolean value) {
        // The language alias picks the word used in messages: the Russian keyword under the
        // Russian alias, else the Java text true or false.
        return langAlias == LangAlias.Russian ? (value ? "Истина" : "Ложь") : String.valueOf(value);
    }

    /** Whether the type is known and names at least one type of value. */
    private boolean isDefinite(TypeDescriptor type) {
        return type.isKnown() && !type.getTypeSet().isEmpty() && !isNoValueType(type);
    }

    private void checkStatements(List<? extends Statement> statements) {
        // Only return, throw, break and continue set the flag; a compound statement whose every
        // branch jumps does not. After one report the flag is cleared without testing that
        // statement, so only the statement right after a jump is reported.
        boolean jumped = false;
        for (Statement statement : statements) {
            if (jumped) {
                reportError(IMessageList.Messages.unreachable_statement(), statement, DiagnosticCode.UNREACHABLE_STATEMENT);
                jumped = false;
            } else {
                jumped = isJump(statement);
            }
            // Unreachable statements are still checked, so their names get linked and their own
            // errors found.
            checkStatement(statement);
        }
    }

    /** Whether the end of the statements can be reached: no jump leaves them on every path. */
    private static boolean completes(List<? extends Statement> statements) {
        // An empty list of statements completes.
        return statements.stream().allMatch(SourceCompiler::canComplete);
    }

    private static boolean canComplete(@Nullable EObject statement) {
        if (statement instanceof CompoundStatement) {
            return completes(((CompoundStatement) statement).getStatements());
        } else if (statement instanceof IfStatement) {
            IfStatement ifStatement = (IfStatement) statement;
            // Without else some path skips every clause, so the if completes; with one, any clause
            // that completes is enough. if a { return } else { throw e } has neither, so the code
            // after it is unreachable.
            return ifStatement.getElseBlock() == null || canComplete(ifStatement.getIfClause())
                || ifStatement.getElseIfClauses().stream().anyMatch(SourceCompiler::canComplete)
                || canComplete(ifStatement.getElseBlock());
        } else if (statement instanceof SwitchStatement) {
            SwitchStatement switchStatement = (SwitchStatement) statement;
            // A switch without default completes even when every case jumps; with a default, the
            // default or any case completing suffices.
            return switchStatement.getDefaultBlock() == null || canComplete(switchStatement.getDefaultBlock())
                || switchStatement.getCases().stream().anyMatch(SourceCompiler::canComplete);
        } else if (statement instanceof TryStatement) {
            TryStatement tryStatement = (TryStatement) statement;
            // A missing finally counts as completing, since canComplete(null) is !isJump(null),
            // which is true; a finally that can't complete makes the whole try unable to, whatever
            // its body and catches do.
            return canComplete(tryStatement.getFinallyBlock()) && (canComplete(tryStatement.getBody())
                || tryStatement.getCatchClauses().stream().anyMatch(SourceCompiler::canComplete));
        } else if (statement instanceof WhileStatement) {
            // A loop whose condition is always true ends only through a break of its own.
            return !Boolean.TRUE.equals(((WhileStatement) statement).getCondition().getConstantValue())
                || hasBreak((WhileStatement) statement);
        }
        // Every other statement, for and for-each loops included even when their bodies always
        // return, completes unless it is itself a jump.
        return !isJump(statement);
    }

    private static boolean isJump(@Nullable EObject statement) {
        return statement instanceof ReturnStatement || statement instanceof ThrowStatement
            || statement instanceof BreakStatement || statement instanceof ContinueStatement;
    }

    private static boolean hasBreak(LoopStatement loop) {
        for (EObject node : (Iterable<EObject>) loop::eAllContents) {
            // A break counts only when its nearest enclosing loop is this one; a break inside a
            // nested loop leaves only the inner loop.
            if (node instanceof BreakStatement && EcoreModelUtils.findAncestor(node, LoopStatement.class) == loop) {
                return true;
            }
        }
        return false;
    }

    private void checkBlock(@Nullable CompoundStatement block) {
        // Each block opens its own scope around its statements, so declarations in it are not
        // visible after it; a null block, such as a missing else, default or finally, is skipped.
        if (block != null) {
            enterBlock();
            checkStatements(block.getStatements());
            exitBlock();
        }
    }

    private void checkStatement(Statement statement) {
        if (statement instanceof LocalDeclaration) {
            LocalDeclaration local = (LocalDeclaration) statement;
            // The initializer is checked first, so its type is known by the time checkVariable
            // takes the local in.
            checkExpression(local.getInitExpression());
            checkVariable(local, true, true);
            if (local.getModifier() == Modifier.USE) {
                // The type info of a use local must be closeable, with Undefined set aside.
                checkCloseable(local.getTypeInfo(), local.getInitExpression());
            }
        } else if (statement instanceof AssignmentStatement) {
            checkAssignment((AssignmentStatement) statement);
        } else if (statement instanceof IfStatement) {
            IfStatement ifStatement = (IfStatement) statement;
            checkClause(ifStatement.getIfClause());
            for (ElseIfClause clause : ifStatement.getElseIfClauses()) {
                checkClause(clause);
            }
            checkBlock(ifStatement.getElseBlock());
        } else if (statement instanceof WhileStatement) {
            checkCondition(((WhileStatement) statement).getCondition());
            checkLoopBody(((WhileStatement) statement).getBody());
        } else if (statement instanceof ForStatement) {
            ForStatement loop = (ForStatement) statement;
            // The loop variable takes the start value's type; the end bound is only checked.
            TypeDescriptor start = checkExpression(loop.getStart());
            checkExpression(loop.getEnd());
            checkLoop(loop, start);
        } else if (statement instanceof ForEachStatement) {
            ForEachStatement loop = (ForEachStatement) statement;
            // A for-each variable takes the element type from the collection's Iterable base, or
            // NONE when there is none.
            checkLoop(loop, elementType(checkExpression(loop.getCollection()), loop.getCollection()));
        } else if (statement instanceof SwitchStatement) {
            SwitchStatement switchStatement = (SwitchStatement) statement;
            checkExpression(switchStatement.getSelector());
            // handled is shared by every case of this switch and holds both constant values and
            // the TypeDescriptors of type-check predicates, so a later case can be found
            // unreachable by an earlier one.
            List<Object> handled = new ArrayList<>();
            for (SwitchCase switchCase : switchStatement.getCases()) {
                checkCase(switchCase, switchStatement.getSelector() != null, handled);
                // A case is a compound statement, so its body is checked in a scope of its own.
                checkBlock(switchCase);
            }
            checkBlock(switchStatement.getDefaultBlock());
        } else if (statement instanceof TryStatement) {
            TryStatement tryStatement = (TryStatement) statement;
            checkBlock(tryStatement.getBody());
            if (tryStatement.getCatchClauses().isEmpty() && tryStatement.getFinallyBlock() == null) {
                reportError(IMessageList.Messages.try_has_no_except_and_finally(), statement,
                    DiagnosticCode.TRY_NO_CATCH_OR_FINALLY);
            }
            // caught keeps the type of each catch in order, null for one without a written type,
            // for checkCatch to compare against.
            List<TypeDescriptor> caught = new ArrayList<>();
            for (CatchClause clause : tryStatement.getCatchClauses()) {
                // Each catch opens its own scope for its variable, which takes the EMPTY type when
                // none is written.
                enterBlock();
                declareLocal(clause.getVariable(), TypeDescriptor.EMPTY);
                checkCatch(clause, caught);
                checkStatements(clause.getStatements());
                exitBlock();
            }
            checkBlock(tryStatement.getFinallyBlock());
        } else if (statement instanceof BreakStatement || statement instanceof ContinueStatement) {
            checkFinallyLeft(statement);
            // isInLoop is raised by checkLoopBody only while a loop body is being checked.
            if (!currentFrame().isInLoop) {
                reportError(statement instanceof BreakStatement ? IMessageList.Messages.break_may_be_used_only_within_loop()
                    : IMessageList.Messages.continue_may_be_used_only_within_loop(), statement,
                    DiagnosticCode.BREAK_CONTINUE_NOT_IN_LOOP);
            }
        } else if (statement instanceof ReturnStatement) {
            Expression value = ((ReturnStatement) statement).getExpression();
            // A bare return yields VOID.
            TypeDescriptor type = value == null ? TypeDescriptor.VOID : checkExpression(value);
            // The nearest function-like ancestor decides: a lambda's return type grows as the
            // union of the types of all its returns, starting from the first; a method's return is
            // checked against its declared return type.
            FunctionLikeDeclaration function = EcoreModelUtils.findAncestor(statement, FunctionLikeDeclaration.class);
            if (function instanceof LambdaExpression) {
                LambdaExpression lambda = (LambdaExpression) function;
                lambda.setReturnType(lambda.getReturnType() == null ? type : lambda.getReturnType().union(type));
            } else {
                checkReturn((ReturnStatement) statement, (MethodDeclaration) function, type);
            }
            // Runs for lambdas and methods alike, after the value has been checked.
            checkFinallyLeft(statement);
        } else if (statement instanceof ThrowStatement) {
            checkExpression(((ThrowStatement) statement).getExpression());
        } else if (statement instanceof UseBlock) {
            checkCloseable(checkExpression(((UseBlock) statement).getExpression()), ((UseBlock) statement).getExpression());
        } else if (statement instanceof BlockStatement) {
            checkBlock((BlockStatement) statement);
        }
    }

    /** Checks the returned value against the method's return type; a used resource is closed once returned. */
    private void checkReturn(ReturnStatement statement, MethodDeclaration method, TypeDescriptor type) {
        Expression value = statement.getExpression();
        // A value is required exactly when the meta method has a return value; isAssignable
        // reports a returned type the declared return type can't take.
        if (value == null && method.getMetaMethod().hasReturnValue()) {
            reportError(IMessageList.Messages.return_value_expected(), statement, DiagnosticCode.FUNCTION_RETURN_NO_VALUE);
        } else if (value != null && !method.getMetaMethod().hasReturnValue()) {
            reportError(IMessageList.Messages.return_value_is_not_expected(), value, DiagnosticCode.PROCEDURE_RETURN_VALUE);
        } else if (value != null) {
            isAssignable(typeOfTypeExpr(method.getReturnType()), type, value);
        }
        // Only a return whose value is a plain name of a use local is caught; an expression built
        // from such a local is not.
        FieldDeclaration variable = value instanceof NamedTypeRef ? ((NamedTypeRef) value).getDeclaration() : null;
        if (variable instanceof LocalDeclaration && ((LocalDeclaration) variable).getModifier() == Modifier.USE) {
            reportError(IMessageList.Messages.return_used_resource(), value, DiagnosticCode.RETURN_USED_RESOURCE);
        }
    }

    /** Reports a return, break or continue in a finally block that leaves it. */
    private void checkFinallyLeft(Statement statement) {
        // The walk stops at the nearest function-like declaration, so a return in a lambda written
        // inside a finally is not reported. For break and continue a loop met first keeps the jump
        // inside the finally: finally { while c { break } } passes, while finally { while c {
        // return } } is reported because return passes loops by.
        for (EObject node = statement.eContainer(); !(node instanceof FunctionLikeDeclaration); node = node.eContainer()) {
            if (node instanceof LoopStatement && !(statement instanceof ReturnStatement)) {
                return;
            } else if (node instanceof FinallyClause) {
                reportError(IMessageList.Messages.finally_must_not_contains_return_break_continue(), statement,
                    DiagnosticCode.FINALLY_INTERRUPT);
                return;
            }
        }
    }

    /** Reports a catch block for a type, or for any exception, that an earlier block of the try already catches. */
    private void checkCatch(CatchClause clause, List<TypeDescriptor> caught) {
        // An untyped catch is recorded as null and a second untyped one is reported. A typed catch
        // is reported when an earlier typed catch can hold all its types, such as a catch of A
        // followed by a catch of a subtype of A; an earlier untyped catch is not compared with
        // typed ones. Every clause is added to caught, reported or not.
        TypeDescriptor type = clause.getVariable().getTypeExpr() == null ? null : clause.getVariable().getTypeInfo();
        if (type == null ? caught.contains(null) : !type.getTypeSet().isEmpty() && caught.stream()
            .anyMatch(earlier -> earlier != null && IG5Type.canHoldValue(earlier.getTypeSet(), type.getTypeSet()))) {
            reportError(type == null ? IMessageList.Messages.try_has_several_catch_blocks_with_unknown_type()
                : IMessageList.Messages.try_has_several_catch_blocks_with_same_type(typeSetName(type)),
                clause.getVariable(), DiagnosticCode.TRY_MULTIPLE_CATCH);
        }
        caught.add(type);
    }

    private void checkCloseable(TypeDescriptor type, Expression value) {
        // An unknown type gives an empty loop and no report; Undefined is removed first, so a
        // resource that may be Undefined passes when its other types are closeable. Only the first
        // type that is not closeable is reported.
        for (IG5Type resource : type.isKnown() ? type.withoutNull().getTypeSet() : G5TypeSet.emptyTypeSet()) {
            if (!resource.canBeAssignedTo(CloseableG5Type.INSTANCE)) {
                reportError(IMessageList.Messages.type__0__not__1(typeName(resource), simpleTypeName(CloseableG5Type.INSTANCE)),
                    value, DiagnosticCode.NOT_CLOSEABLE_TYPE);
                return;
            }
        }
    }

    /**
     * Checks the conditions of a when clause: the predicate form and several values need the selector; a value or
     * type that an earlier clause handles is never reached.
     */
    private void checkCase(SwitchCase switchCase, boolean hasSelector, List<Object> handled) {
        // Without a selector each condition is a Boolean test of its own, so a list of several is
        // rejected.
        if (!hasSelector && switchCase.getConditions().size() > 1) {
            reportError(IMessageList.Messages.multiple_values_allowed_only_with_case_expression(), switchCase,
                DiagnosticCode.EXPECTED_BOOL_EXPR);
        }
        for (Expression condition : switchCase.getConditions()) {
            TypeDescriptor type = checkExpression(condition);
            // The predicate form has no left operand of its own: > 5 is a binary expression
            // without left, is T a type check without operand.
            boolean predicate = condition instanceof BinaryExpression && ((BinaryExpression) condition).getLeft() == null
                || condition instanceof TypeCheckExpression && ((TypeCheckExpression) condition).getOperand() == null;
            if (!hasSelector && predicate) {
                reportError(IMessageList.Messages.predicate_form_allowed_only_with_case_expression(), condition,
                    DiagnosticCode.EXPECTED_BOOL_EXPR);
            } else if (!hasSelector) {
                checkBoolean(type, condition);
            } else if (condition instanceof TypeCheckExpression && predicate
                && !((TypeCheckExpression) condition).isNegated()) {
                // Positive type predicates are tracked; negated ones are not, and neither are
                // conditions whose value is not a constant.
                checkHandledType(typeOfTypeExpr(((TypeCheckExpression) condition).getTypeRef()), condition, handled);
            } else if (!predicate && condition.getConstantValue() != null) {
                // Constant values are compared with equals across all earlier cases: when 1, 2
                // followed by when 2 reports the second 2. A repeated value is still added.
                if (handled.contains(condition.getConstantValue())) {
                    reportError(IMessageList.Messages.value_has_been_handled(), condition, DiagnosticCode.UNREACHABLE_WHEN);
                }
                handled.add(condition.getConstantValue());
            }
        }
    }

    private void checkHandledType(TypeDescriptor type, Expression condition, List<Object> handled) {
        // The first earlier type that can hold every type of this one makes the case unreachable;
        // the message says handled when the types are equal and names the wider one otherwise. An
        // empty type set is never found handled, and only a type not reported is added.
        for (Object earlier : handled) {
            if (earlier instanceof TypeDescriptor && !type.getTypeSet().isEmpty()
                && IG5Type.canHoldValue(((TypeDescriptor) earlier).getTypeSet(), type.getTypeSet())) {
                reportError(earlier.equals(type) ? IMessageList.Messages.type__0__has_been_handled(typeSetName(type))
                    : IMessageList.Messages.type__0__is_same_or_supertype_for__1(typeSetName((TypeDescriptor) earlier),
                    typeSetName(type)), condition, DiagnosticCode.UNREACHABLE_WHEN);
                return;
            }
        }
        handled.add(type);
    }

    private void checkCondition(Expression condition) {
        checkBoolean(checkExpression(condition), condition);
    }

    private void checkBoolean(TypeDescriptor type, Expression condition) {
        // Unknown or empty types pass; a compound type passes when Boolean is one of its members.
        if (type.isKnown() && !type.getTypeSet().isEmpty() && !type.contains(BooleanG5Type.INSTANCE)) {
            reportError(IMessageList.Messages.boolean_expression_is_expected(), condition, DiagnosticCode.EXPECTED_BOOL_EXPR);
        }
    }

    private void checkAssignment(AssignmentStatement assignment) {
        TypeDescriptor target = checkExpression(assignment.getLeft());
        // Without a right side the statement is an expression statement: a left side that is not a
        // call and has a known value type computes a value only to drop it.
        if (assignment.getRight() == null) {
            if (!(assignment.getLeft() instanceof InvocationNode) && target.isKnown() && !isNoValueType(target)) {
                reportError(IMessageList.Messages.unused_value(), assignment.getLeft(), DiagnosticCode.UNUSED_VALUE);
            }
            return;
        }
        TypeDescriptor value = checkExpression(assignment.getRight());
        FieldDeclaration variable = assignment.getLeft() instanceof NamedTypeRef
            ? ((NamedTypeRef) assignment.getLeft()).getDeclaration() : null;
        // When the variable is writable, the capture check runs first; isWritable runs, and may
        // report, only when there is no variable or the capture check passed, so these steps add
        // at most one error.
        if (variable != null && !variable.isWritable()) {
            reportError(IMessageList.Messages.variable__0__is_read_only(variable.getName()), assignment.getLeft(),
                DiagnosticCode.READONLY_PROPERTY);
        } else if (variable != null && !checkCapturedAssignment(assignment, variable) || !isWritable(assignment.getLeft())) {
            return;
        } else if (assignment.getOperator() == AssignOperator.ASSIGN) {
            // x = x is rejected only when both sides are plain names of the same declaration; x =
            // x + 0 is not.
            if (variable != null && assignment.getRight() instanceof NamedTypeRef
                && ((NamedTypeRef) assignment.getRight()).getDeclaration() == variable) {
                reportError(IMessageList.Messages.self_assignment_prohibited(), assignment, DiagnosticCode.SELF_ASSIGNMENT);
            }
            isAssignable(target, value, assignment.getRight());
        } else {
            checkCompoundAssignment(assignment, target, value);
        }
    }

    /**
     * A local of an enclosing method or lambda is not changed inside a lambda, nor after a lambda before the assignment
     * has captured it. Gives whether the assignment may change the variable.
     */
    private boolean checkCapturedAssignment(AssignmentStatement assignment, FieldDeclaration variable) {
        // A variable not inside any method or lambda, or a constant, has no capture rule.
        FunctionLikeDeclaration owner = EcoreModelUtils.findAncestor(variable, FunctionLikeDeclaration.class);
        if (owner == null || variable instanceof ConstantDeclaration) {
            return true;
        } else if (EcoreModelUtils.findAncestor(assignment, FunctionLikeDeclaration.class) != owner) {
            // The assignment's nearest function-like declaration differs from the variable's
            // owner, so it sits in a lambda assigning a local of an enclosing method or lambda.
            reportError(IMessageList.Messages.can_not_change_external_local_var_in_lambda(), assignment.getLeft());
            return false;
        }
        // Captures are recorded by linkVariable as lambdas are checked in body order, so only
        // lambdas checked before this assignment count: an assignment before the first lambda that
        // names the variable passes, one after it is reported.
        for (EObject node : (Iterable<EObject>) owner::eAllContents) {
            if (node instanceof LambdaExpression && ((LambdaExpression) node).getCapturedProperties().contains(
                variable.getMetaProperty())) {
                reportError(IMessageList.Messages.can_not_change_local_var_after_lambda_captured(), assignment.getLeft());
                return false;
            }
        }
        return true;
    }

    /** A compound assignment needs a result of its operator for the operand types, one the target takes. */
    private void checkCompoundAssignment(AssignmentStatement assignment, TypeDescriptor target, TypeDescriptor value) {
        // Operands of several types (null) or not of a single type skip the check.
        TypeDescriptor left = operandType(assignment.getLeft());
        TypeDescriptor right = operandType(assignment.getRight());
        if (left == null || right == null || !left.isSingle() || !right.isSingle()) {
            return;
        }
        // Each compound operator maps to its binary operator; any other, divide-assign included,
        // maps to DIVIDE.
        BinaryOperator operator = switch (assignment.getOperator()) {
            case PLUS_ASSIGN -> BinaryOperator.PLUS;
            case MINUS_ASSIGN -> BinaryOperator.MINUS;
            case MULTIPLY_ASSIGN -> BinaryOperator.MULTIPLY;
            default -> BinaryOperator.DIVIDE;
        };
        // The operator's result type for the two operand types must be known and assignable to the
        // target: for x += y the PLUS rules are looked up with the types of x and y.
        TypeDescriptor result = lookupResultType(resultTypesOf(operator), left, right);
        if (result.isUnknown() || !CompilerTypeUtils.canAssign(target, result)) {
            reportError(IMessageList.Messages.incompatible_types__0__and__1(typeSetName(target), typeSetName(value)),
                assignment, DiagnosticCode.INCOMPATIBLE_TYPES);
        }
    }

    /** Reports a left side of an assignment that can't be written; tells whether it can. */
    private boolean isWritable(Expression left) {
        // The property the left side names, if any, decides read-only-ness below; an index access
        // has none and is judged by its indexer.
        ICompileTimeMetaProperty property = left instanceof QualifiedAccess ? ((QualifiedAccess) left).getReferencedProperty()
            : left instanceof NamedTypeRef ? ((NamedTypeRef) left).getReferencedProperty() : null;
        // Only names, member accesses and index accesses can be written, and none that folded to a
        // constant, such as a type name.
        if (!(left instanceof NamedTypeRef || left instanceof QualifiedAccess || left instanceof IndexAccess)
            || left.getConstantValue() != null) {
            reportError(IMessageList.Messages.cannot_assign_to_the_left_expr(), left, DiagnosticCode.NOT_LEFT_EXPR);
        } else if (left instanceof AccessExpression && EcoreModelUtils.hasSafeNavigation((AccessExpression) left)) {
            reportError(IMessageList.Messages.safe_access_op_can_not_be_used_in_left_of_assign_op(), left,
                DiagnosticCode.NOT_LEFT_EXPR);
        } else if (property != null && !property.isWriteable()) {
            reportError(IMessageList.Messages.property__0__is_read_only(property.getQNames().getName(langAlias)), left,
                DiagnosticCode.READONLY_PROPERTY);
        } else if (left instanceof IndexAccess && isReadOnlyIndex((IndexAccess) left)) {
            reportError(IMessageList.Messages.index_access_is_readonly(), left, DiagnosticCode.READONLY_INDEX);
        } else {
            return true;
        }
        return false;
    }

    private boolean isReadOnlyIndex(IndexAccess access) {
        IG5Type type = singleType(inferType(access.getReceiver()));
        // A receiver of several types gives no indexer and counts as writable here; linkIndex
        // reports it.
        IndexOperatorInfo indexer = type == null ? null : getMetaObject(type, access.getReceiver()).getIndexOperatorInfo();
        return indexer != null && indexer.isReadOnly();
    }

    private void checkClause(IfClause clause) {
        checkCondition(clause.getCondition());
        checkBlock(clause);
    }

    private void checkLoop(VariableLoop loop, TypeDescriptor variableType) {
        enterBlock();
        declareLocal(loop.getVariable(), variableType);
        checkLoopBody(loop.getBody());
        exitBlock();
    }

    private void checkLoopBody(BlockStatement body) {
        // The previous flag is restored afterwards, so leaving a loop nested in another still
        // leaves the outer body marked as in a loop.
        boolean wasInLoop = currentFrame().isInLoop;
        currentFrame().isInLoop = true;
        checkBlock(body);
        currentFrame().isInLoop = wasInLoop;
    }

    /** Declares a loop or catch variable, which takes {@code type} when none is written. */
    private void declareLocal(FieldDeclaration variable, TypeDescriptor type) {
        if (variable.getTypeExpr() == null) {
            // A written type is kept; only an untyped variable takes the given one.
            variable.setTypeInfo(type);
        }
        checkVariable(variable, false, true);
    }

    private TypeDescriptor elementType(TypeDescriptor collection, Expression node) {
        IG5Type type = singleType(collection);
        // The generic base is the Iterable instantiation the type derives from, and its first type
        // argument is the element type. A compound or unknown collection gives NONE without an
        // error, and a no-value type is not reported either.
        G5GenType iterable = type == null ? null : type.getGenericBase(IterableG5Type.INSTANCE);
        if (type != null && iterable == null && !isNoValueType(collection)) {
            reportError(IMessageList.Messages.type__0__is_not_iterable(typeName(type), specName(IterableG5Type.INSTANCE)),
                node, DiagnosticCode.NOT_ITERABLE_TYPE);
        }
        return iterable == null ? TypeDescriptor.NONE : TypeDescriptor.ofTypes(iterable.typeArg(0));
    }

    /**
     * Checks the operand types of an operator: a pair no rule of the operator takes, or an operand of several types, is
     * reported and leaves the node without a type or value.
     */
    @Override
    TypeDescriptor checkOperands(Expression node, TypeDescriptor type) {
        boolean fits = true;
        if (node instanceof UnaryExpression) {
            fits = checkUnaryOperand((UnaryExpression) node);
        } else if (node instanceof BinaryExpression && leftOperand((BinaryExpression) node) != null) {
            fits = checkBinaryOperands((BinaryExpression) node, type);
        } else if (node instanceof CastExpression) {
            // A value is cast only to a type it may have: one both types have in common.
            TypeDescriptor operand = inferType(((CastExpression) node).getOperand());
            // The cast passes when either side is unknown or empty or the operand is VOID; two
            // known single types with nothing in common are reported with NO_COMMON_INHERITOR.
            fits = !operand.isKnown() || !type.isKnown() || operand.typeCount() == 0 || type.typeCount() == 0
                || operand.equals(TypeDescriptor.VOID) || CompilerTypeUtils.typesOverlap(operand, type)
                || operandsError(node, IMessageList.Messages.incompatible_types__0__and__1(typeSetName(operand),
                    typeSetName(type)), DiagnosticCode.NO_COMMON_INHERITOR);
        }
        // On a mismatch the node's result type is replaced by NONE.
        return fits ? type : TypeDescriptor.NONE;
    }

    private boolean checkUnaryOperand(UnaryExpression node) {
        TypeDescriptor operand = operandType(node.getOperand());
        if (operand == null) {
            return operandsError(node, IMessageList.Messages.compound_type_operation_not_supported(),
                DiagnosticCode.COMPOUND_MEMBER_ACCESS);
        }
        // An operand that is not a single type passes; not takes only Boolean, the other unary
        // operators Number or Duration.
        return !operand.isSingle() || (node.getOperator() == UnaryOperator.NOT ? operand.equals(TypeDescriptor.BOOLEAN)
            : operand.equals(TypeDescriptor.NUMBER) || operand.equals(TypeDescriptor.DURATION))
            || operandsError(node, IMessageList.Messages.unary_operator_operand_bad_type(),
                DiagnosticCode.INCOMPATIBLE_TYPES);
    }

    /** The left operand of a binary expression; that of a when clause's predicate form is the switch's selector. */
    @Nullable
    private static Expression leftOperand(BinaryExpression node) {
        // In when > 5 the binary expression sits directly in the SwitchCase, whose container is
        // the switch, so the switch's selector stands in as the left operand.
        return node.getLeft() != null || !(node.eContainer() instanceof SwitchCase) ? node.getLeft()
            : ((SwitchStatement) node.eContainer().eContainer()).getSelector();
    }

    private boolean checkBinaryOperands(BinaryExpression node, TypeDescriptor type) {
        BinaryOperator operator = node.getOperator();
        OperatorUtils.OperatorCategory category = OperatorUtils.categoryOf(operator);
        if (category == OperatorUtils.OperatorCategory.EQUALITY) {
            TypeDescriptor left = inferType(leftOperand(node));
            TypeDescriptor right = inferType(node.getRight());
            // Equality is judged on the whole inferred types: it passes when either side is
            // unknown, empty, may be Undefined or is VOID, or when the two share a type.
            return !left.isKnown() || !right.isKnown() || left.typeCount() == 0 || right.typeCount() == 0
                || left.isNullable() || right.isNullable() || left.equals(TypeDescriptor.VOID)
                || right.equals(TypeDescriptor.VOID) || CompilerTypeUtils.typesOverlap(left, right)
                || operandsError(node, IMessageList.Messages.incompatible_types__0__and__1(typeSetName(left),
                    typeSetName(right)), DiagnosticCode.INCOMPATIBLE_TYPES);
        }
        TypeDescriptor left = operandType(leftOperand(node));
        TypeDescriptor right = operandType(node.getRight());
        // A String on the left of + means concatenation, which fits whatever the right side is,
        // even a compound one.
        if (operator == BinaryOperator.PLUS && TypeDescriptor.STRING.equals(left)) {
            return true;
        } else if (left == null || right == null) {
            return operandsError(node, IMessageList.Messages.compound_type_operation_not_supported(),
                DiagnosticCode.COMPOUND_MEMBER_ACCESS);
        } else if (!left.isSingle() || !right.isSingle()) {
            return true;
        } else if (category == OperatorUtils.OperatorCategory.LOGICAL) {
            return left.equals(TypeDescriptor.BOOLEAN) && right.equals(TypeDescriptor.BOOLEAN)
                || operandsError(node, IMessageList.Messages.logical_operator_operands_bad_types(),
                    DiagnosticCode.INCOMPATIBLE_TYPES);
        } else if (category == OperatorUtils.OperatorCategory.COMPARISON) {
            // Values of one kind are ordered when the language orders that kind.
            IG5Type single = left.getSingleType();
            // Ordering needs both sides of the same primitive type other than Type, TimeZone or
            // Bytes: Number < Number fits, Bytes < Bytes gets NOT_COMPARABLE_TYPE and Number <
            // String INCOMPATIBLE_TYPES.
            return left.equals(right) && primitiveTypes.contains(single) && single != TypeG5Type.INSTANCE
                && single != TimeZoneG5Type.INSTANCE && single != BytesG5Type.INSTANCE
                || operandsError(node, IMessageList.Messages.comparation_operator_operands_bad_types(typeSetName(left),
                    typeSetName(right)), left.equals(right) ? DiagnosticCode.NOT_COMPARABLE_TYPE
                    : DiagnosticCode.INCOMPATIBLE_TYPES);
        } else if (operator == BinaryOperator.POWER
            ? left.equals(TypeDescriptor.NUMBER) && right.equals(TypeDescriptor.NUMBER) : type.isKnown()) {
            return true;
        }
        // The remaining arithmetic operators fit when the result type passed in as type is known,
        // and power needs two Numbers; otherwise + gets its own message and the rest the numeric
        // one.
        return operandsError(node, operator == BinaryOperator.PLUS ? IMessageList.Messages.operator__0__operands_bad_types("+")
            : IMessageList.Messages.numeric_operator_operands_bad_types(), DiagnosticCode.INCOMPATIBLE_TYPES);
    }

    /** Reports operands an operator does not take; the node is left without a value to fold. Gives false. */
    private boolean operandsError(Expression node, String message, DiagnosticCode code) {
        reportError(message, node, code);
        node.setEvaluated(true);
        return false;
    }

    /** The type of an operand: its one type (Undefined aside), NONE when it is not known, null when it has several. */
    @Nullable
    private TypeDescriptor operandType(Expression operand) {
        TypeDescriptor type = inferType(operand);
        // A type count of zero or VOID becomes NONE; unwrapSingle strips Undefined, so
        // Number-or-Undefined gives Number and Number-or-String gives null.
        return type.typeCount() == 0 || type.equals(TypeDescriptor.VOID) ? TypeDescriptor.NONE
            : CompilerTypeUtils.unwrapSingle(type);
    }

    /** Links, types and folds the expression and everything in it; gives its type. */
    private TypeDescriptor checkExpression(@Nullable Expression expression) {
        if (expression == null) {
            return TypeDescriptor.NONE;
        }
        // prepare lets the evaluator link and fold the tree, calling back into linkNode,
        // resolveWrittenType and checkLambdaBody as it goes.
        exprEvaluator.prepare(expression);
        TypeDescriptor type = inferType(expression);
        // Every nested expression other than type expressions is then typed, so nodes the
        // evaluator did not reach still carry a type for the later warnings; omitted arguments are
        // set to NONE.
        for (EObject node : (Iterable<EObject>) expression::eAllContents) {
            if (node instanceof OmittedArgument) {
                ((Expression) node).setTypeDescriptor(TypeDescriptor.NONE);
            } else if (node instanceof Expression && !(node instanceof TypeExpression)) {
                inferType((Expression) node);
            }
        }
        checkValues(expression);
        return type;
    }

    /**
     * Reports a condition that is not boolean and a procedure called for its value, in the expression and the nodes
     * in it outside its lambdas (their bodies are checked on their own).
     */
    private void checkValues(Expression expression) {
        // owner is the lambda the expression sits in, or null in a method body; nodes whose
        // nearest lambda is another one lie in a nested lambda and are skipped.
        LambdaExpression owner = EcoreModelUtils.findAncestor(expression.eContainer(), LambdaExpression.class);
        List<EObject> nodes = new ArrayList<>(Collections.singletonList(expression));
        expression.eAllContents().forEachRemaining(nodes::add);
        for (EObject node : nodes) {
            if (EcoreModelUtils.findAncestor(node.eContainer(), LambdaExpression.class) != owner) {
                continue;
            } else if (node instanceof ConditionalExpression) {
                Expression condition = ((ConditionalExpression) node).getCondition();
                checkBoolean(inferType(condition), condition);
            } else if (node instanceof GenericNode && ((GenericNode<?>) node).getMetaMethod() != null
                && !((GenericNode<?>) node).getMetaMethod().hasReturnValue() && !EcoreModelUtils.isResultDiscarded(node)
                && !(node.eContainer() instanceof ExpressionStatement)) {
                // A procedure may stand where its result is discarded or as the whole expression
                // statement; anywhere else its missing value would be used.
                reportError(IMessageList.Messages.proc_as_func_call(), (Expression) node, DiagnosticCode.PROC_AS_FUNC);
            } else if (node instanceof CollectionLiteral) {
                checkElements((CollectionLiteral) node);
            }
        }
    }

    /** Checks the elements of a collection literal against its element types (a map's keys and values in turn). */
    private void checkElements(CollectionLiteral literal) {
        IG5Type type = singleType(inferType(literal));
        if (!(type instanceof G5GenType)) {
            return;
        }
        List<Expression> elements = literal.getElements();
        for (int i = 0; i < elements.size(); i++) {
            // A map literal lists keys and values alternately, so i % 2 picks argument 0 for keys
            // and 1 for values: in {k: v, k2: v2} element 3 is v2 and is checked against the value
            // type. Other literals use argument 0 for every element, and checking stops at the
            // first element that does not fit.
            G5TypeSet expected = ((G5GenType) type).typeArg(literal.getKind() == CollectionKind.MAP ? i % 2 : 0);
            if (!isAssignable(TypeDescriptor.ofTypes(expected), inferType(elements.get(i)), elements.get(i))) {
                return;
            }
        }
    }

    private void checkLambdaBody(LambdaExpression lambda) {
        // The expected function type comes from the lambda's context, matched by its parameter
        // count; null when there is none.
        G5GenType expected = resolveGenericType(lambda, lambda.getParameters().size());
        checkLambdaParameters(lambda, expected);
        // The lambda's frame keeps the enclosing owner and hangs off the current scope, so
        // enclosing locals stay visible and linkVariable records them as captures.
        frameStack.add(new ScopeState(currentFrame().owner, currentScope()));
        for (int i = 0; i < lambda.getParameters().size(); i++) {
            ParameterDeclaration parameter = lambda.getParameters().get(i);
            // An untyped parameter takes the i-th parameter types of the expected function type,
            // or NONE without one; a written type stays as written.
            declareLocal(parameter, expected == null ? TypeDescriptor.NONE
                : TypeDescriptor.ofTypes(FuncG5Type.extractParamTypes(expected, i)));
        }
        List<Statement> body = lambda.getStatements();
        if (body.size() == 1 && body.get(0) instanceof ExpressionStatement) {
            TypeDescriptor type = checkExpression(((ExpressionStatement) body.get(0)).getExpression());
            // An expression body returns its value's type, and a value of bare Undefined type
            // counts as no value, VOID.
            lambda.setReturnType(type.equals(TypeDescriptor.NULL) ? TypeDescriptor.VOID : type);
        } else {
            checkStatements(body);
            // A block body gets its return type from its return statements; with none it is VOID.
            if (lambda.getReturnType() == null) {
                lambda.setReturnType(TypeDescriptor.VOID);
            }
        }
        frameStack.removeLast();
    }

    /** The parameters of a lambda are all typed, or all untyped and typed by the function type the lambda is expected as. */
    private void checkLambdaParameters(LambdaExpression lambda, @Nullable G5GenType expected) {
        // Mixing typed and untyped parameters is an error, and all untyped parameters with no
        // expected type can't be typed; a lambda without parameters passes both.
        long typed = lambda.getParameters().stream().filter(parameter -> parameter.getTypeExpr() != null).count();
        if (typed > 0 && typed < lambda.getParameters().size()) {
            reportError(IMessageList.Messages.can_not_mix_lambda_params_typing(), lambda, DiagnosticCode.LAMBDA_PARAM_TYPING);
        } else if (typed == 0 && !lambda.getParameters().isEmpty() && expected == null) {
            reportError(IMessageList.Messages.can_not_inference_lambda_param_types(), lambda,
                DiagnosticCode.LAMBDA_PARAM_TYPING);
        }
    }

    private void resolveWrittenType(TypeExpression type) {
        // A compound type, with usages and no single reference, is resolved member by member; any
        // other type expression is evaluated and must give a type value, else it becomes NONE.
        if (type.getTypeReference() == null && !type.getTypeUsages().isEmpty()) {
            resolveTypeExpr(type, true);
        } else {
            Object value = evaluate(type);
            type.setTypeDescriptor(value instanceof IG5Type ? TypeDescriptor.of((IG5Type) value) : TypeDescriptor.NONE);
        }
        // The resolution follows the descriptor set just above, in both cases.
        type.setResolution(TypeResolution.ofTypes(type.getTypeDescriptor().getTypeSet()));
    }

    private void linkNode(Expression node) {
        // The member a method reference names is linked with the reference.
        if (node instanceof ArgumentNode) {
            linkReference((ArgumentNode) node);
        } else if (node.eContainer() instanceof ArgumentNode
            || node instanceof InvocationNode && !checkArgumentOrder(((InvocationNode) node).getArguments())) {
            // A node directly inside a method reference is left to linkReference, and an
            // invocation with a positional argument after a named one stays unlinked once
            // checkArgumentOrder has reported it.
            return;
        } else if (node instanceof NamedTypeRef) {
            linkName((NamedTypeRef) node);
        } else if (node instanceof CallExpression) {
            linkCall((CallExpression) node);
        } else if (node instanceof MethodAccess) {
            linkMethodAccess((MethodAccess) node);
        } else if (node instanceof QualifiedAccess) {
            linkProperty((QualifiedAccess) node);
        } else if (node instanceof IndexAccess) {
            linkIndex((IndexAccess) node);
        } else if (node instanceof TypeInstantiation) {
            linkInstantiation((TypeInstantiation) node);
        } else if (node instanceof ThisExpression) {
            checkThis((ThisExpression) node);
        }
    }

    /** {@code this} is the instance of the owner type: there is none in a static method, nor without an owner type. */
    private void checkThis(ThisExpression node) {
        // A static method has no this even inside a type; otherwise hasCurrentTypeOnly decides.
        if (currentFrame().owner != null && currentFrame().owner.isStatic()) {
            reportError(IMessageList.Messages.this_is_not_defined_in_static_methods(), node,
                DiagnosticCode.THIS_NOT_ALLOWED_IN_STATIC);
        } else if (!hasCurrentTypeOnly()) {
            reportError(IMessageList.Messages.this_is_not_defined(), node, DiagnosticCode.THIS_NOT_DEFINED);
        }
    }

    /** Links a name to a variable in scope, a member of the owner type, a global property or a type. */
    private void linkName(NamedTypeRef name) {
        // The target name of a call is left to linkCall; a name missing from the source, or one
        // found in scope, ends here.
        if (name.eContainer() instanceof CallExpression && ((CallExpression) name.eContainer()).getTarget() == name
            || EcoreModelUtils.isMissing(name) || linkVariable(name)) {
            return;
        } else if (checkNamedConstant(name)) {
            // When checkNamedConstant accepts the name, the scope lookup is run once more to link
            // it.
            linkVariable(name);
            return;
        }
        Name referenced = name.getReferencedName();
        // The owner type's own properties come before globals, but only when exactly one survives
        // the namespace filter; several fall through to the global lookup.
        if (hasCurrentTypeOnly()) {
            List<ICompileTimeMetaProperty> own = filterPropertiesByNs(
                new ArrayList<>(typeMetaObject.findPermanentMetaProperty(referenced)), referenced.getNsAvailability());
            if (own.size() == 1) {
                name.setReferencedProperty(own.get(0));
                name.setOwnMember(true);
                return;
            }
        }
        List<ICompileTimeMetaProperty> global = filterPropertiesByNs(collectPermanentProperties(referenced),
            referenced.getNsAvailability());
        // One global property links and marks its namespace used; several are ambiguous.
        if (global.size() == 1) {
            name.setReferencedProperty(global.get(0));
            name.setGlobal(true);
            markUsed(global.get(0));
            return;
        } else if (global.size() > 1) {
            reportAmbiguous(name, global);
            return;
        }
        Collection<G5TypeSpec> specs = filterAccessible(referenced, findTypeSpecs(referenced, name, false, null));
        // A name that finds exactly one accessible type spec which is itself a type folds to that
        // type, as a type name used as a receiver does.
        if (specs.size() == 1 && specs.iterator().next() instanceof IG5Type) {
            name.setConstantValue(specs.iterator().next());
            return;
        }
        // Only module constants are searched for an excluded environment before the generic
        // not-defined error.
        if (reportOtherEnvironment(name.getName(), module.getConstants(), name)) {
            return;
        }
        reportError(IMessageList.Messages.variable__0__is_not_defined(name.getName()), name,
            DiagnosticCode.UNKNOWN_PROPERTY);
    }

    /**
     * Reports a name that only members of the module have that their environment annotations leave out of this build;
     * gives whether there was one.
     */
    private boolean reportOtherEnvironment(String name, List<? extends ModelNode> members, ExpressionNode node) {
        for (ModelNode member : members) {
            boolean method = member instanceof MethodDeclaration;
            // A member that is not a method is taken as a field declaration; the first member with
            // the name that the build's annotations exclude is reported, as method or property.
            if (name.equals(method ? ((MethodDeclaration) member).getName() : ((FieldDeclaration) member).getName())
                && !isIncludedByAnnotations(member)) {
                if (method) {
                    reportError(IMessageList.Messages.method__0__in_other_env(name), node, DiagnosticCode.OTHER_ENV_METHOD);
                } else {
                    reportError(IMessageList.Messages.property__0__in_other_env(name), node, DiagnosticCode.OTHER_ENV_PROPERTY);
                }
                return true;
            }
        }
        return false;
    }

    /** Reports a name that several global properties or constants of the imported namespaces have. */
    private void reportAmbiguous(NamedTypeRef name, List<ICompileTimeMetaProperty> found) {
        List<String> namespaces = new ArrayList<>();
        for (ICompileTimeMetaProperty property : found) {
            // Each candidate is listed as namespace::name in the message language, so properties X
            // from namespaces A and B give A::X, B::X.
            namespaces.add(property.getQNames().getNamespace(langAlias).asString() + "::" + name.getName());
        }
        // Constants get their own code only when every candidate is one.
        if (found.stream().allMatch(IMetaConstant.class::isInstance)) {
            reportError(IMessageList.Messages.const__0__is_ambiguous_possible_namespaces__1(name.getName(),
                String.join(", ", namespaces)), name, DiagnosticCode.AMBIGUOUS_CONST);
        } else {
            reportError(IMessageList.Messages.var__0__is_ambiguous_possible_vars__1(name.getName(),
                String.join(", ", namespaces)), name, DiagnosticCode.AMBIGUOUS_PROPERTY);
        }
    }

    /** Links a simple name to the local, parameter or constant it names in scope; lambdas between capture it. */
    private boolean linkVariable(NamedTypeRef name) {
        // Only unqualified names are looked up in scope.
        FieldDeclaration declaration = name.getNamespace().isEmpty() ? currentScope().lookup(name.getName()) : null;
        if (declaration == null) {
            return false;
        }
        ICompileTimeMetaProperty property = declaration.getMetaProperty();
        name.setDeclaration(declaration);
        name.setReferencedProperty(property);
        if (!(declaration instanceof ConstantDeclaration)) {
            FunctionLikeDeclaration owner = EcoreModelUtils.findAncestor(declaration, FunctionLikeDeclaration.class);
            // From the innermost lambda around the name outward, every lambda until the
            // declaration's own function-like one captures the property once. A method local used
            // in L2 nested in L1 is captured by both; a parameter of L1 used in L2 is captured by
            // L2 only, as the walk stops at L1. Constants are not captured.
            for (LambdaExpression lambda = EcoreModelUtils.findAncestor(name, LambdaExpression.class);
                 lambda != null && lambda != owner;
                 lambda = EcoreModelUtils.findAncestor(lambda.eContainer(), LambdaExpression.class)) {
                if (!lambda.getCapturedProperties().contains(property)) {
                    lambda.getCapturedProperties().add(property);
                }
            }
        }
        return true;
    }

    /** Counts the namespace of a global member that a name resolved to as used. */
    private void markUsed(IQNamed member) {
        // The English namespace name is what reportModuleWarnings looks up for each import.
        registeredNames.add(member.getQNames().getNamespace().en());
    }

    private void linkCall(CallExpression call) {
        NamedTypeRef target = call.getTarget();
        // Initializers of members are checked before the module's methods are known.
        if (EcoreModelUtils.isMissing(target) || methodsMetaObject == null) {
            return;
        }
        Name name = target.getReferencedName();
        // The lookup takes the argument types and names; its result decides whether the call is
        // linked, and otherwise why it failed.
        MethodLookupResult<ICompileTimeMetaMethod> found = lookupMethod(name, collectArgTypes(call),
            argumentFilter(call.getArguments()), false);
        if (found.isFound()) {
            ICompileTimeMetaMethod method = found.getMethod();
            setMetaMethod(call, method);
            checkStaticCall(call, method);
            checkMethodEnvironment(method, name.getName(), call);
            // A callee that is not a MetaMethod is classed by where it lives: a static method of
            // the owner type, an instance method of it, or else a global one, whose namespace then
            // counts as used.
            if (!(method instanceof MetaMethod)) {
                call.setStatic(typeMetaObject != null && typeMetaObject.findStaticMetaMethod(name).contains(method));
                call.setOwnMember(typeMetaObject != null && typeMetaObject.findPermanentMetaMethod(name).contains(method));
                call.setGlobal(!call.isStatic() && !call.isOwnMember());
                markUsed(method);
            }
            return;
        }
        // Only when the lookup reports no method of the name and the name is a variable of
        // function type is the call a call of that value.
        if (found.isAbsent() && linkVariable(target)) {
            IG5Type type = singleType(inferType(target));
            if (type != null && type.getSpec() instanceof FuncG5Type) {
                linkFunctionCall(call, target.getReferencedProperty(), (G5GenType) type, name.getName(), call.getArguments());
                return;
            }
        }
        // For the failure report, candidates gather the module's methods and every global meta
        // object's methods of the name.
        List<ICompileTimeMetaMethod> candidates = new ArrayList<>(methodsMetaObject.findPermanentMetaMethod(name));
        for (ICompileTimeMetaObject object : metaObjects) {
            candidates.addAll(object.findPermanentMetaMethod(name));
        }
        // With no candidates, a module method left out of this build by its annotations is
        // reported in place of the generic failure.
        if (!candidates.isEmpty() || !reportOtherEnvironment(name.getName(), module.getMethods(), call)) {
            reportCallFailure(found, name.getName(), candidates, null, call.getArguments(), call);
        }
    }

    /** A method of the module called or referenced from a static one must be static itself. */
    private void checkStaticCall(Expression call, ICompileTimeMetaMethod method) {
        // Only methods declared in this module have a declaration in methodsByMeta; other callees
        // are not checked here.
        MethodDeclaration declaration = methodsByMeta.get(method);
        if (declaration != null && !declaration.isStatic() && currentFrame().owner != null
            && currentFrame().owner.isStatic()) {
            reportError(IMessageList.Messages.method__0__is_not_static(declaration.getName()), call,
                DiagnosticCode.METHOD_NOT_STATIC);
        }
    }

    private void linkMethodAccess(MethodAccess access) {
        Expression receiver = access.getReceiver();
        if (EcoreModelUtils.isMissing(access.getTarget())) {
            return;
        } else if (receiver instanceof GenericRef) {
            linkGlobalCall(access);
            return;
        }
        // A receiver folded to a type value makes a static call on that type; otherwise the
        // receiver's single type is used.
        boolean isStatic = receiver.getConstantValue() instanceof IG5Type;
        IG5Type type = isStatic ? (IG5Type) receiver.getConstantValue() : singleType(inferType(receiver));
        // A receiver of unknown type is resolved at run time; one of several types has no members to reach.
        if (type == null) {
            checkCompoundReceiver(receiver, access, IMessageList.Messages.can_not_access_members_of_compound_type());
            return;
        }
        access.setStatic(isStatic);
        ICompileTimeMetaObject object = getMetaObject(type, receiver);
        Name name = access.getTarget().getReferencedName();
        // A type receiver sees static methods only, this.Name(...) prefers the module's instance
        // methods, and any other receiver sees the permanent ones.
        Collection<? extends ICompileTimeMetaMethod> candidates = isStatic ? object.findStaticMetaMethod(name)
            : receiver instanceof ThisExpression ? thisMethods(object, name) : object.findPermanentMetaMethod(name);
        MethodLookupResult<ICompileTimeMetaMethod> found = MethodResolver.findMethodOf(type, object, candidates, name,
            collectArgTypes(access), argumentFilter(access.getArguments()), context.ownerType, namespaceFor(type));
        if (found.isFound()) {
            setMetaMethod(access, found.getMethod());
            checkMethodEnvironment(found.getMethod(), name.getName(), access);
            return;
        }
        if (found.isAbsent() && !isStatic) {
            // A missing instance method is not an error on a type with dynamic methods; otherwise
            // a property of function type with that name is called instead.
            if (object.hasDynamicMethods()) {
                return;
            }
            ICompileTimeMetaProperty property = findProperty(object, type, name);
            IG5Type function = property == null ? null : singleType(TypeDescriptor.ofTypes(property.getTypes()));
            if (function != null && function.getSpec() instanceof FuncG5Type) {
                access.getTarget().setReferencedProperty(property);
                linkFunctionCall(access, property, (G5GenType) function, name.getName(), access.getArguments());
                return;
            }
        }
        // A member hidden by its scope is reported only when the method is absent; other failures
        // go to reportCallFailure.
        if (!found.isAbsent() || !reportInvisible(candidates, name, access.getTarget())) {
            reportCallFailure(found, name.getName(), candidates, type, access.getArguments(), access);
        }
    }

    /** Links a call of a function value; arguments its function type does not take are reported as for a method. */
    private void linkFunctionCall(GenericNode<?> call, ICompileTimeMetaProperty property, G5GenType function, String name,
        ArgumentList arguments) {
        // The meta method is set before the checks, so the call stays linked even when its
        // arguments are reported.
        LambdaCallMethod method = new LambdaCallMethod(property, function);
        call.setMetaMethod(method);
        NamedItem named = firstNamed(arguments);
        if (named != null) {
            reportError(IMessageList.Messages.can_not_call_func_type_with_named_params(), named,
                DiagnosticCode.UNKNOWN_PARAM);
            return;
        }
        // The arguments are matched against the function type's parameters as if it were a single
        // overload.
        MethodLookupResult<ICompileTimeMetaMethod> found = MethodResolver.findMethod(null, null,
            Collections.singletonList(method), Collections.emptyList(), argumentFilter(arguments));
        if (found.isNotFound()) {
            reportCallFailure(found, name, Collections.singletonList(method), null, arguments, call);
        }
    }

    /** The instance methods {@code this.Name(...)} reaches: the module's own, else the owner type's. */
    private Collection<? extends ICompileTimeMetaMethod> thisMethods(ICompileTimeMetaObject object, Name name) {
        List<ICompileTimeMetaMethod> own = new ArrayList<>();
        // Initializers of members are checked before the module's methods are known.
        for (ICompileTimeMetaMethod method : methodsMetaObject == null ? Collections.<ICompileTimeMetaMethod>emptyList()
            : methodsMetaObject.findPermanentMetaMethod(name)) {
            MethodDeclaration declaration = methodsByMeta.get(method);
            if (declaration != null && !declaration.isStatic()) {
                own.add(method);
            }
        }
        // The module's instance methods win as a whole; with none, the owner type's permanent
        // methods of the name are used.
        return own.isEmpty() ? object.findPermanentMetaMethod(name) : own;
    }

    /**
     * Links {@code ::Name(...)} among the permanent methods of the global context's meta objects; a method of the
     * module named so is not one of them.
     */
    private void linkGlobalCall(MethodAccess access) {
        Name name = access.getTarget().getReferencedName();
        // Candidates come only from the global meta objects; a module method of the name is
        // reported as needing a global item rather than matched.
        List<ICompileTimeMetaMethod> candidates = new ArrayList<>();
        for (ICompileTimeMetaObject object : metaObjects) {
            candidates.addAll(object.findPermanentMetaMethod(name));
        }
        MethodLookupResult<ICompileTimeMetaMethod> found = MethodResolver.findMethodOf(null, null, candidates, name,
            collectArgTypes(access), argumentFilter(access.getArguments()), context.ownerType, getImportContext());
        if (found.isFound()) {
            setMetaMethod(access, found.getMethod());
        } else if (candidates.isEmpty() && methodsMetaObject != null
            && !methodsMetaObject.findPermanentMetaMethod(name).isEmpty()) {
            reportError(IMessageList.Messages.global_context_item_expected(), access.getTarget(),
                DiagnosticCode.UNKNOWN_METHOD);
        } else {
            reportCallFailure(found, name.getName(), candidates, null, access.getArguments(), access);
        }
    }

    /** Links the call to the method; the explicit type arguments of a generic method become its generic arguments. */
    private void setMetaMethod(GenericNode<?> call, ICompileTimeMetaMethod method) {
        call.setMetaMethod(method);
        // Type arguments are recorded only when they pass checkTypeArguments, which reports count
        // and bound problems itself.
        if (method.isGeneric() && !call.getTypeArguments().isEmpty() && checkTypeArguments(call, (IGenericSpec) method)) {
            call.setGeneric(IGeneric.fromSpecAndArgs((IGenericSpec) method, collectArgTypes(call)));
        } else if (method.isGeneric() && call.getTypeArguments().isEmpty()) {
            // Type arguments of a generic method are taken only as written.
            reportError(IMessageList.Messages.gen_meth_type_params_inference_error(), call, DiagnosticCode.TYPE_INFERENCE_ERROR);
        } else if (!method.isGeneric() && !call.getTypeArguments().isEmpty()) {
            reportError(IMessageList.Messages.not_generic_method(), call, DiagnosticCode.NOT_GEN_METHOD);
        }
    }

    /** Whether the explicit type arguments of a generic method's call are as many as it has and meet their bounds. */
    private boolean checkTypeArguments(GenericNode<?> call, IGenericSpec method) {
        List<G5TypeSet> arguments = collectArgTypes(call);
        String name = ((ICompileTimeMetaMethod) method).getQNames().getName().inLang(langAlias);
        // A generic method with two type parameters called with one is reported with expected 2
        // and actual 1.
        if (arguments.size() != method.genParamsCount()) {
            reportError(IMessageList.Messages.wrong_gen_meth__0__type_params_count_exp__1__act__2(name,
                method.genParamsCount(), arguments.size()), call, DiagnosticCode.GEN_METHOD_PARAMS_COUNT);
            return false;
        }
        for (int i = 0; i < arguments.size(); i++) {
            // Bounds are checked in order against the whole argument list; the first failing one
            // is reported at its own type argument.
            if (!method.checkBound(i, arguments)) {
                reportError(IMessageList.Messages.type__0__not__satisfies_bound__1__of_meth__2(typesName(arguments.get(i)),
                    method.genParamName(i).inLang(langAlias), name), call.getTypeArguments().get(i),
                    DiagnosticCode.GEN_METHOD_BOUND);
                return false;
            }
        }
        return true;
    }

    private void linkProperty(QualifiedAccess access) {
        Expression receiver = access.getReceiver();
        if (EcoreModelUtils.isMissing(access.getNameNode())) {
            return;
        }
        Name name = access.getNameNode().getReferencedName();
        if (receiver instanceof GenericRef) {
            linkGlobalProperty(access, name);
            return;
        }
        Object value = receiver.getConstantValue();
        // An enum type receiver with the item folds to the item itself, typed by the enum.
        if (value instanceof G5EnumType && ((G5EnumType) value).getByName(name.getName()) != null) {
            access.setConstantValue(((G5EnumType) value).getByName(name.getName()));
            access.setTypeDescriptor(TypeDescriptor.of((IG5Type) value));
            return;
        } else if (value instanceof IG5Type && !(value instanceof G5EnumType)) {
            // Any other type receiver names a constant of that type.
            linkTypeConstant(access, (IG5Type) value, name);
            return;
        }
        // An enum receiver without the item leaves type, object and property null and so reaches
        // the unknown-enum-item report below.
        IG5Type type = value instanceof IG5Type ? null : singleType(inferType(receiver));
        ICompileTimeMetaObject object = type == null ? null : getMetaObject(type, receiver);
        ICompileTimeMetaProperty property = object == null ? null : findProperty(object, type, name);
        // No constant value and no single type: a receiver of several types, or of unknown type.
        if (value == null && type == null) {
            checkCompoundReceiver(receiver, access, IMessageList.Messages.can_not_access_members_of_compound_type());
        } else if (property != null) {
            access.setReferencedProperty(property);
        } else if (value instanceof G5EnumType) {
            reportError(IMessageList.Messages.unknown_enum_item__0(name.getName()), access.getNameNode(),
                DiagnosticCode.UNKNOWN_ENUM_ITEM);
        } else if (object != null && reportInvisible(object.findPermanentMetaProperty(name), name, access.getNameNode())) {
            // A property hidden by its scope is reported as such and nothing more.
            return;
        } else if (value instanceof IG5Type || object != null && !object.hasDynamicProperties()) {
            // An unknown name is reported unless the receiver's type has dynamic properties.
            reportError(IMessageList.Messages.unknown_property__0(name.getName()), access.getNameNode(),
                DiagnosticCode.UNKNOWN_PROPERTY);
        }
    }

    /** Links {@code ::Name} among the permanent properties of the global context's meta objects. */
    private void linkGlobalProperty(QualifiedAccess access, Name name) {
        List<ICompileTimeMetaProperty> found = filterPropertiesByNs(collectPermanentProperties(name),
            name.getNsAvailability());
        // Exactly one global property links; for none or several, a local of that name gets a
        // message asking for a global-context item, and any other name is unknown.
        if (found.size() == 1) {
            access.setReferencedProperty(found.get(0));
        } else if (currentScope().lookup(name.getName()) != null) {
            reportError(IMessageList.Messages.global_context_item_expected(), access.getNameNode(),
                DiagnosticCode.UNKNOWN_PROPERTY);
        } else {
            reportError(IMessageList.Messages.unknown_property__0(name.getName()), access.getNameNode(),
                DiagnosticCode.UNKNOWN_PROPERTY);
        }
    }

    private void linkIndex(IndexAccess access) {
        IG5Type type = singleType(inferType(access.getReceiver()));
        ICompileTimeMetaObject object = type == null ? null : getMetaObject(type, access.getReceiver());
        IndexOperatorInfo indexer = object == null ? null : object.getIndexOperatorInfo();
        // Without an indexer, a receiver of several types is reported as compound, a single type
        // without dynamic properties as having no suitable index operator, and a dynamic type
        // passes.
        if (indexer == null) {
            if (object == null) {
                checkCompoundReceiver(access.getReceiver(), access, IMessageList.Messages.compound_type_operation_not_supported());
            } else if (!object.hasDynamicProperties()) {
                reportError(IMessageList.Messages.no_sutable_index_operator_for_index_type(
                    typeSetName(inferType(access.getIndex()))), access, DiagnosticCode.NO_SUITABLE_INDEX_OPERATOR);
            }
            return;
        }
        // Key types are resolved against the receiver's type arguments, so a generic type whose
        // indexer keys are its first argument, instantiated with String, takes String keys and a
        // Number index is reported. An index of unknown type passes.
        G5TypeSet keyTypes = G5TypeSet.typeSet(GenericUtils.resolve(type, null, indexer, indexer.getKeyTypes()));
        G5TypeSet indexTypes = inferType(access.getIndex()).getTypeSet();
        if (!indexTypes.isEmpty() && !IG5Type.canHoldValue(keyTypes, indexTypes)) {
            reportError(IMessageList.Messages.no_sutable_index_operator_for_index_type(typesName(indexTypes)),
                access.getIndex(), DiagnosticCode.NO_SUITABLE_INDEX_OPERATOR);
            return;
        }
        access.setIndexType(TypeDescriptor.ofTypes(keyTypes));
    }

    /** Reports the access to a member of a receiver of several types (Undefined aside). */
    private void checkCompoundReceiver(Expression receiver, Expression access, String message) {
        TypeDescriptor type = inferType(receiver);
        // Undefined with one other type unwraps to a single type and is not reported, and unknown
        // types are not either.
        if (type.isKnown() && type.typeCount() > 1 && CompilerTypeUtils.unwrapSingle(type) == null) {
            reportError(message, access, DiagnosticCode.COMPOUND_MEMBER_ACCESS);
        }
    }

    /** Links a constant named through its type; one the type does not have, or hides, is reported. */
    private void linkTypeConstant(QualifiedAccess access, IG5Type type, Name name) {
        // The first constant that matches the name decides: a hidden one is reported and left
        // unlinked, a visible one links as static and folds to its value.
        for (IMetaConstant constant : getMetaObject(type, access.getReceiver()).getMetaConstants()) {
            if (CompileMetaObjectBase.matches(constant, name)) {
                if (!reportInvisible(Collections.singletonList(constant), name, access.getNameNode())) {
                    access.setStatic(true);
                    access.setReferencedProperty(constant);
                    access.setConstantValue(constant.getValue());
                }
                return;
            }
        }
        reportError(IMessageList.Messages.unknown_const__0(name.getName()), access.getNameNode(), DiagnosticCode.UNKNOWN_CONST);
    }

    /**
     * Reports the first of the members named {@code name} that their visibility scope hides from this module; gives
     * whether there was one.
     */
    private boolean reportInvisible(Collection<? extends IQNamed> members, Name name, ExpressionNode node) {
        for (IQNamed member : members) {
            boolean method = member instanceof ICompileTimeMetaMethod;
            VisibilityScope scope = method ? ((ICompileTimeMetaMethod) member).getVisibilityScope()
                : ((ICompileTimeMetaProperty) member).getVisibilityScope();
            // Accessibility is judged from this module's owner type and the name's namespace
            // availability.
            if (!PropertyFilter.isAccessible((IMeta) member, member.getQNames(), scope, context.ownerType,
                name.getNsAvailability(), null)) {
                String scopeName = scope.inLang(langAlias);
                if (method) {
                    reportError(IMessageList.Messages.invisible_method__0__by_scope__1(name.getName(), scopeName), node,
                        DiagnosticCode.INVISIBLE_METHOD);
                } else if (member instanceof IMetaConstant) {
                    reportError(IMessageList.Messages.invisible_const__0__by_scope__1(name.getName(), scopeName), node,
                        DiagnosticCode.INVISIBLE_CONST);
                } else {
                    reportError(IMessageList.Messages.invisible_property__0__by_scope__1(name.getName(), scopeName), node,
                        DiagnosticCode.INVISIBLE_PROPERTY);
                }
                return true;
            }
        }
        return false;
    }

    /** Reports a method whose environment annotations leave out every environment the module is compiled for. */
    private void checkMethodEnvironment(ICompileTimeMetaMethod method, String name, ExpressionNode call) {
        boolean hasEnvAnnotation = false;
        // Any annotation of the method that the build's annotation set contains makes it
        // available; otherwise it is reported only when it has at least one environment
        // annotation, so a method with none is available everywhere.
        for (G5Annotation annotation : method.getAnnotations()) {
            if (context.annotations.contains(annotation)) {
                return;
            }
            hasEnvAnnotation |= annotation instanceof G5EnvAnnotation;
        }
        if (hasEnvAnnotation) {
            reportError(IMessageList.Messages.method__0__in_other_env(name), call, DiagnosticCode.OTHER_ENV_METHOD);
        }
    }

    /** Links the constructor that takes the arguments; without one, reports why none does. */
    private void linkInstantiation(TypeInstantiation instantiation) {
        // The written type is resolved first; an unresolved type leaves the instantiation unlinked
        // with no further report here.
        resolveTypeReference(instantiation.getTypeReference(), true);
        IG5Type type = instantiation.getTypeReference().getType();
        if (type != null) {
            ICompileTimeMetaObject object = getMetaObject(type, instantiation.getTypeReference());
            MethodLookupResult<IParameterCollection> found = MethodResolver.findConstructor(type, object,
                argumentFilter(instantiation.getArguments()));
            // The constructor is recorded whatever the result, possibly as null.
            instantiation.setConstructor(found.getMethod());
            // A type whose meta object could not be made has been reported already.
            if (!found.isFound() && !object.hasDynamicMethods()) {
                reportCallFailure(found, instantiation.getTypeReference().getTypeName(), object.getMetaConstructors(), type,
                    instantiation.getArguments(), instantiation);
            }
        }
    }

    /**
     * Links a method or constructor reference to its method and tells the image compiler how to reach it: an own
     * method of the module, a method or constructor through a type, or a method bound to a variable's value.
     */
    private void linkReference(ArgumentNode node) {
        // Explicit parameter types written on the reference, if any, select among overloads.
        List<G5TypeSet> types = new ArrayList<>();
        for (TypeExpression type : node.getExplicitParameters()) {
            types.add(type.getTypeDescriptor().getTypeSet());
        }
        MethodResolver.CallFilter filter = MethodResolver.CallFilter.byParamTypes(types);
        Expression reference = node.getReference();
        // A constructor reference resolves against the created type, which is both its receiver
        // and instance type.
        if (node.isConstructorReference()) {
            resolveTypeReference(node.getCreatedType(), true);
            IG5Type type = node.getCreatedType().getType();
            if (type != null) {
                ICompileTimeMetaObject object = getMetaObject(type, node.getCreatedType());
                node.setTypeReceiver(true);
                node.setReceiverType(type);
                node.setInstanceType(type);
                node.setMethod(referenced(node, node.getCreatedType().getTypeName(), object.getMetaConstructors(),
                    MethodResolver.findConstructor(type, object, filter)));
            }
            return;
        }
        reference.setTypeDescriptor(TypeDescriptor.NONE);
        // A plain name refers to a method of this module; the owner type is both receiver and
        // instance type, and checkStaticCall keeps a static method from referencing an instance
        // one.
        if (reference instanceof NamedTypeRef) {
            Name name = ((NamedTypeRef) reference).getReferencedName();
            Collection<? extends ICompileTimeMetaMethod> candidates = methodsMetaObject.findPermanentMetaMethod(name);
            node.setOwnMember(true);
            node.setModuleType(true);
            node.setReceiverType(context.ownerType);
            node.setInstanceType(context.ownerType);
            node.setMethod(referenced(node, name.getName(), candidates,
                MethodResolver.findMethod(context.ownerType, null, candidates, Collections.emptyList(), filter)));
            checkStaticCall(node, (ICompileTimeMetaMethod) node.getMethod());
            return;
        }
        Expression receiver = ((QualifiedAccess) reference).getReceiver();
        boolean isType = receiver.getConstantValue() instanceof IG5Type;
        IG5Type type = isType ? (IG5Type) receiver.getConstantValue() : singleType(inferType(receiver));
        if (type == null) {
            return;
        }
        ICompileTimeMetaObject object = getMetaObject(type, receiver);
        Name name = ((QualifiedAccess) reference).getNameNode().getReferencedName();
        // Static methods are used only when the receiver is a type value with a static method of
        // the name; otherwise instance methods are looked up, so a type receiver without such a
        // static method references an instance method of the type.
        Collection<? extends ICompileTimeMetaMethod> candidates = object.findStaticMetaMethod(name);
        node.setStatic(isType && !candidates.isEmpty());
        if (!node.isStatic()) {
            candidates = object.findPermanentMetaMethod(name);
        }
        node.setTypeReceiver(isType);
        node.setReceiverType(type);
        node.setInstanceType(type);
        if (receiver instanceof NamedTypeRef && !isType) {
            // A variable receiver is kept as the outer instance the reference is bound to.
            node.setOuterInstance((NamedTypeRef) receiver);
        }
        node.setMethod(referenced(node, name.getName(), candidates, MethodResolver.findMethodOf(type, object, candidates,
            name, Collections.emptyList(), filter, context.ownerType, namespaceFor(type))));
    }

    /** The method a reference names: the only candidate, or without it the one its written parameter types choose. */
    @Nullable
    private <T extends IParameterCollection> T referenced(ArgumentNode node, String name, Collection<? extends T> candidates,
        MethodLookupResult<? extends T> found) {
        // A single candidate is taken when no parameter types are written, even if the resolver
        // did not match it. With written types only the resolver's match counts; no match, or no
        // candidates, is an unknown method, and several candidates without written types are
        // ambiguous.
        if (candidates.size() == 1 && !node.hasExplicitParameters()) {
            return candidates.iterator().next();
        } else if (found.isFound() && node.hasExplicitParameters()) {
            return found.getMethod();
        } else if (candidates.isEmpty() || node.hasExplicitParameters()) {
            reportError(IMessageList.Messages.unknown_method__0(name), node, DiagnosticCode.UNKNOWN_METHOD);
        } else {
            reportError(node.isConstructorReference() ? IMessageList.Messages.can_not_inference_overloaded_ctor_param_types()
                : IMessageList.Messages.can_not_inference_overloaded_method_param_types(), node, DiagnosticCode.AMBIGUOUS_METHOD);
        }
        return null;
    }

    @Nullable
    private ICompileTimeMetaProperty findProperty(ICompileTimeMetaObject object, IG5Type type, Name name) {
        List<ICompileTimeMetaProperty> properties = PropertyFilter.filter(context.ownerType,
            object.findPermanentMetaProperty(name), name.getNsAvailability(), namespaceFor(type), true);
        // None or several matches both give null, which callers treat as no property.
        return properties.size() == 1 ? properties.get(0) : null;
    }

    /** The argument types of a call, in order, with the names of its named arguments; an untyped one takes any type. */
    private MethodResolver.CallFilter argumentFilter(ArgumentList arguments) {
        List<G5TypeSet> types = new ArrayList<>(arguments.getArgumentCount());
        List<String> names = new ArrayList<>(arguments.getArgumentCount());
        for (NamedItem argument : arguments.getArguments()) {
            // Positional arguments carry a null name.
            types.add(argumentType(argument).getTypeSet());
            names.add(argument.getName());
        }
        return MethodResolver.CallFilter.byNamedParams(types, names);
    }

    /** Reports a positional argument after a named one; gives whether there is none. */
    private boolean checkArgumentOrder(ArgumentList arguments) {
        boolean named = false;
        for (NamedItem argument : arguments.getArguments()) {
            // The first positional argument after a named one is reported: in f(a = 1, 2) the 2
            // is.
            if (named && argument.getName() == null) {
                reportError(IMessageList.Messages.unnamed_param_after_named(), argument,
                    DiagnosticCode.UNNAMED_PARAM_AFTER_NAMED);
                return false;
            }
            named = argument.getName() != null;
        }
        return true;
    }

    @Nullable
    private static NamedItem firstNamed(ArgumentList arguments) {
        for (NamedItem argument : arguments.getArguments()) {
            if (argument.getName() != null) {
                return argument;
            }
        }
        return null;
    }

    private TypeDescriptor argumentType(NamedItem argument) {
        // An omitted argument is typed NONE before inference.
        if (argument.getArgumentValue() instanceof OmittedArgument) {
            argument.getArgumentValue().setTypeDescriptor(TypeDescriptor.NONE);
        }
        return inferType(argument.getArgumentValue());
    }

    /**
     * Reports why no overload (of a method, or of a constructor of the type {@code name}) was chosen: none of that name,
     * an argument of unknown type that leaves several, or the arguments that the first overload taking as many does not
     * accept.
     */
    private void reportCallFailure(MethodLookupResult<?> found, String name,
        Collection<? extends IParameterCollection> candidates, @Nullable IG5Type receiver, ArgumentList arguments,
        ExpressionNode call) {
        boolean constructor = call instanceof TypeInstantiation;
        // No candidate at all means an unknown method or constructor.
        if (candidates.isEmpty()) {
            reportUnknownCallee(name, constructor, call);
            return;
        } else if (!found.isNotFound() && firstNamed(arguments) != null) {
            // A result other than not-found means more than one overload fitted; named arguments
            // and arguments of unknown type get their own messages.
            reportError(constructor ? IMessageList.Messages.ambiguous_ctor__0__cal_with_named_params(name)
                : IMessageList.Messages.ambiguous_method__0__cal_with_named_params(name), call,
                DiagnosticCode.AMBIGUOUS_NAMED_CALL);
            return;
        } else if (!found.isNotFound()) {
            reportError(IMessageList.Messages.can_not_resolve_overload_of_meth__0__in_case_of_unknown_typed_arg(name),
                call, DiagnosticCode.AMBIGUOUS_METHOD);
            return;
        }
        // The report targets the first overload with at least as many parameters as arguments,
        // else the first overload: with overloads of 1 and 3 parameters a call with 2 arguments
        // picks the 3-parameter one, while a call with 4 keeps the first and reports too many.
        int count = arguments.getArgumentCount();
        IParameterCollection method = candidates.iterator().next();
        for (IParameterCollection candidate : candidates) {
            if (candidate.getParametersCount() >= count) {
                method = candidate;
                break;
            }
        }
        if (count > method.getParametersCount()) {
            reportError(IMessageList.Messages.too_many_actual_parameters(), call, DiagnosticCode.TOO_MANY_PARAMS);
            return;
        }
        boolean[] given = new boolean[method.getParametersCount()];
        for (int i = 0; i < count; i++) {
            NamedItem argument = arguments.getArgument(i);
            // Positional arguments map to their position and named ones through the parameter
            // name; an unknown name gives -1.
            int index = argument.getName() == null ? i : method.getParamIndex(argument.getName());
            if (index < 0) {
                reportError(IMessageList.Messages.unknown_param__0(argument.getName()), argument,
                    DiagnosticCode.UNKNOWN_PARAM);
                return;
            } else if (given[index]) {
                reportError(IMessageList.Messages.duplicated_param(argument.getName()), argument,
                    DiagnosticCode.DUPLICATED_NAMED_PARAM);
                return;
            }
            given[index] = true;
            // Parameter types are resolved against the receiver; an empty result accepts any
            // argument.
            Collection<? extends IG5Type> types = ArgumentTypes.resolveParameterTypes(receiver, null, method, index);
            if (!types.isEmpty() && !isAssignable(TypeDescriptor.ofTypes(types), argumentType(argument),
                argument.getArgumentValue())) {
                return;
            }
        }
        // Parameters not given must have defaults, and the first missing one is reported.
        for (int i = 0; i < given.length; i++) {
            if (!given[i] && !method.parameterHasDefaultValue(i)) {
                reportError(IMessageList.Messages.param__0__has_no_def_value(method.getParameterName(i, langAlias)), call,
                    DiagnosticCode.NO_REQUIRED_PARAM);
                return;
            }
        }
        // Every argument fitted the chosen overload, so the callee itself is reported as unknown.
        reportUnknownCallee(name, constructor, call);
    }

    private void reportUnknownCallee(String name, boolean constructor, ExpressionNode call) {
        if (constructor) {
            reportError(IMessageList.Messages.unknown_ctor__0(name), call, DiagnosticCode.UNKNOWN_CTOR);
        } else {
            reportError(IMessageList.Messages.unknown_method__0(name), call, DiagnosticCode.UNKNOWN_METHOD);
        }
    }

    @Nullable
    private static IG5Type singleType(TypeDescriptor type) {
        // Undefined is stripped first; a compound or unknown type gives null.
        TypeDescriptor single = CompilerTypeUtils.unwrapSingle(type);
        return single != null && single.isSingle() ? single.getSingleType() : null;
    }

    /**
     * Sets the block space of every block among the statements: the variable slots the image compiler has taken in
     * the routine when the block starts, counted in the order it emits them. Gives the count after the statements.
     */
    private static int countSlots(List<? extends Statement> statements, int slots) {
        for (Statement statement : statements) {
            // Each local and use block takes one slot, and slots are not reused after a block
            // ends, since the count after a block carries on. With 2 parameters and var a; if c {
            // var b } else { var d }: a takes slot 2, the if clause starts at 3, b takes 3, and
            // the else block starts at 4.
            if (statement instanceof LocalDeclaration || statement instanceof UseBlock) {
                slots++;
            } else if (statement instanceof BlockStatement) {
                slots = countBlock((BlockStatement) statement, slots);
            } else if (statement instanceof IfStatement) {
                IfStatement ifStatement = (IfStatement) statement;
                slots = countBlock(ifStatement.getIfClause(), slots);
                for (ElseIfClause clause : ifStatement.getElseIfClauses()) {
                    slots = countBlock(clause, slots);
                }
                slots = countBlock(ifStatement.getElseBlock(), slots);
            } else if (statement instanceof WhileStatement) {
                slots = countBlock(((WhileStatement) statement).getBody(), slots);
            } else if (statement instanceof ForStatement) {
                // The loop variable's slot is in the body's space; the image compiler restores the body to that space
                // plus the slot past it, which holds the end bound.
                BlockStatement body = ((ForStatement) statement).getBody();
                // With 3 slots taken, the loop variable is slot 3, the body's space is 4, the end
                // bound holds slot 4 and the body's first local gets slot 5.
                body.setBlockSpace(slots + 1);
                slots = countSlots(body.getStatements(), slots + 2);
            } else if (statement instanceof ForEachStatement) {
                // The for-each variable takes one slot before the body starts.
                slots = countBlock(((ForEachStatement) statement).getBody(), slots + 1);
            } else if (statement instanceof SwitchStatement) {
                SwitchStatement switchStatement = (SwitchStatement) statement;
                // A switch with a selector keeps the selector in one slot.
                slots += switchStatement.getSelector() == null ? 0 : 1;
                for (SwitchCase switchCase : switchStatement.getCases()) {
                    slots = countBlock(switchCase, slots);
                }
                slots = countBlock(switchStatement.getDefaultBlock(), slots);
            } else if (statement instanceof TryStatement) {
                TryStatement tryStatement = (TryStatement) statement;
                slots = countBlock(tryStatement.getBody(), slots);
                for (CatchClause clause : tryStatement.getCatchClauses()) {
                    // Each catch variable takes one slot before its block.
                    slots = countBlock(clause, slots + 1);
                }
                slots = countBlock(tryStatement.getFinallyBlock(), slots);
            }
        }
        return slots;
    }

    private static int countBlock(@Nullable CompoundStatement block, int slots) {
        // A missing block, such as no else, default or finally, takes no space.
        if (block == null) {
            return slots;
        }
        block.setBlockSpace(slots);
        return countSlots(block.getStatements(), slots);
    }
}
