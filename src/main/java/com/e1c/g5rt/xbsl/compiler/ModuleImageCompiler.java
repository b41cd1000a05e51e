/*
 * Compiles a parsed module tree into a module image by walking the tree and emitting numbered
 * opcodes through an ImageBuilder. compile() creates the builder with the module's spec, name and
 * an MD5 digest, then emitModule emits runtime references, types, module variables, methods and
 * abstract methods in that order. Statement and expression nodes are dispatched by class to emit
 * methods that recurse into their children. Jump targets are IntOperand labels created before the
 * jumping instruction and bound later by placeLabel, so forward jumps resolve once the target is
 * emitted. currentFunctionBuilder, rootFunctionBuilder, the loop labels and the identity maps of
 * builders are shared by all emit methods, and emitLambda and the loop emitters save and restore
 * them around nested code.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5SingletonType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.types.base.CloseableG5Type;
import com.e1c.g5rt.types.base.EnumTypeG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.collections.ReadableMapG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.BslObjectType;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.LambdaCallMethod;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.api.Skipped;
import com.e1c.g5rt.xbsl.api.exceptions.IllegalStateBslException;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.ConstantOperand;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.FunctionBuilder;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.ImageBuilder;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.InstructionBuilder;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.IntOperand;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.Operand;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.SwitchBuilder;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.TypeBuilder;
import com.e1c.g5rt.xbsl.compiler.internal.image.builder.VariableBuilder;
import com.e1c.g5rt.xbsl.engine.image.ArgumentCounts;
import com.e1c.g5rt.xbsl.engine.image.CallOperands;
import com.e1c.g5rt.xbsl.engine.image.FunctionOperands;
import com.e1c.g5rt.xbsl.engine.image.MemberRefs;
import com.e1c.g5rt.xbsl.engine.runtime.ArgumentTypes;
import com.e1c.g5rt.xbsl.engine.runtime.GenericUtils;
import com.e1c.g5rt.xbsl.engine.runtime.RuntimeModule;
import com.e1c.g5rt.xbsl.language.model.AccessExpression;
import com.e1c.g5rt.xbsl.language.model.ArgumentList;
import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.AssignOperator;
import com.e1c.g5rt.xbsl.language.model.AssignmentStatement;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.BinaryOperator;
import com.e1c.g5rt.xbsl.language.model.OperatorUtils;
import com.e1c.g5rt.xbsl.language.model.BlockStatement;
import com.e1c.g5rt.xbsl.language.model.BreakStatement;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.CastExpression;
import com.e1c.g5rt.xbsl.language.model.ElseIfClause;
import com.e1c.g5rt.xbsl.language.model.CollectionLiteral;
import com.e1c.g5rt.xbsl.language.model.ListNode;
import com.e1c.g5rt.xbsl.language.model.ConditionalExpression;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.ContinueStatement;
import com.e1c.g5rt.xbsl.language.model.CompoundStatement;
import com.e1c.g5rt.xbsl.language.model.ExpressionStatement;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.model.EmptyExpression;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.WhileStatement;
import com.e1c.g5rt.xbsl.language.model.GenericNode;
import com.e1c.g5rt.xbsl.language.model.GenericRef;
import com.e1c.g5rt.xbsl.language.model.IndexAccess;
import com.e1c.g5rt.xbsl.language.model.InvocationNode;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.LocalDeclaration;
import com.e1c.g5rt.xbsl.language.model.LoopStatement;
import com.e1c.g5rt.xbsl.language.model.MethodAccess;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModelPackage;
import com.e1c.g5rt.xbsl.language.model.Modifier;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.ModuleRef;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeDecl;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeMeta;
import com.e1c.g5rt.xbsl.language.model.NamedItem;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.NotExpression;
import com.e1c.g5rt.xbsl.language.model.OrElseExpression;
import com.e1c.g5rt.xbsl.language.model.OmittedArgument;
import com.e1c.g5rt.xbsl.language.model.ConstructorDeclaration;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.SwitchStatement;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.ForStatement;
import com.e1c.g5rt.xbsl.language.model.ForEachStatement;
import com.e1c.g5rt.xbsl.language.model.ReturnStatement;
import com.e1c.g5rt.xbsl.language.model.FunctionLikeDeclaration;
import com.e1c.g5rt.xbsl.language.model.Statement;
import com.e1c.g5rt.xbsl.language.model.StringConcat;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.SwitchCase;
import com.e1c.g5rt.xbsl.language.model.TryStatement;
import com.e1c.g5rt.xbsl.language.model.TemplatePartKind;
import com.e1c.g5rt.xbsl.language.model.ThisExpression;
import com.e1c.g5rt.xbsl.language.model.ThrowStatement;
import com.e1c.g5rt.xbsl.language.model.IfStatement;
import com.e1c.g5rt.xbsl.language.model.CatchClause;
import com.e1c.g5rt.xbsl.language.model.TypeCheckExpression;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.StructField;
import com.e1c.g5rt.xbsl.language.model.TypeInstantiation;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryOperator;
import com.e1c.g5rt.xbsl.language.model.UseBlock;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;
import com.e1c.g5rt.xbsl.language.model.VariableLoop;
import com.e1c.g5rt.xbsl.language.model.IfClause;
import com.google.common.collect.ImmutableSet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.Maps;
import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.util.LineAndColumn;

public final class ModuleImageCompiler {
  private final ModuleNode moduleTree;
  private final LangAlias langAlias;
  /**
   * Only one of sourceText and sourceBytes is set, depending on the constructor; compile() hashes
   * sourceText only when sourceBytes is null.
   */
  private final @Nullable String sourceText;
  private final @Nullable byte[] sourceBytes;
  private final ModuleName moduleName;
  /**
   * Keyed by object identity, so each meta method gets exactly one FunctionBuilder, whether it is
   * first met at its declaration or at a call site.
   */
  private final Map<ICompileTimeMetaMethod, FunctionBuilder> methodBuilders = new IdentityHashMap<>();
  /**
   * Maps parameters, locals, loop and catch variables, module variables and lambda captures to
   * their variable slots; later name references look the slot up here through propertyBuilder.
   */
  private final Map<ICompileTimeMetaProperty, VariableBuilder> propertyBuilders = new IdentityHashMap<>();
  /**
   * For each lambda being emitted, the captured outer property and the lambda-local variable that
   * holds its copy; emitLambda removes the lambda's entry once the lambda is finished.
   */
  private final Map<LambdaExpression, Map<ICompileTimeMetaProperty, VariableBuilder>> boundPropertiesByOwner = new IdentityHashMap<>();
  /**
   * Set only while compile() runs; every emit helper writes through it.
   */
  private ImageBuilder imageBuilder;
  /**
   * The method whose body is being emitted; isInLambda compares the current builder against it, so
   * it must be set together with currentFunctionBuilder in emitFunction.
   */
  private FunctionBuilder rootFunctionBuilder;
  /**
   * The routine that receives new variables and parameters; emitLambda points it at the lambda's
   * routine and puts the enclosing one back afterwards.
   */
  private FunctionBuilder currentFunctionBuilder;
  /**
   * Labels of the innermost loop being emitted; break and continue statements jump to them, and
   * each loop emitter saves the outer pair and restores it when done.
   */
  private IntOperand breakCode;
  private IntOperand continueCode;

  /**
   * Source-text form: the text must not be null, and its digest is computed only when compile()
   * runs.
   */
  public ModuleImageCompiler(ModuleNode moduleTree, ModuleName moduleName, String sourceText, LangAlias langAlias) {
    G5Preconditions.checkArgumentNotNull(sourceText);
    this.moduleTree = moduleTree;
    this.moduleName = moduleName;
    this.sourceText = sourceText;
    this.sourceBytes = null;
    this.langAlias = langAlias;
  }

  /**
   * Constructor of module image compiler.
   * @param moduleTree root of module.
   * @param moduleName module name.
   * @param md5 md5 module sum
   * @param langAlias language name.
   */
  public ModuleImageCompiler(ModuleNode moduleTree, ModuleName moduleName, byte[] md5, LangAlias langAlias) {
    // The given digest is stored as it is and used by compile() without hashing anything.
    this.moduleTree = moduleTree;
    this.moduleName = moduleName;
    this.langAlias = langAlias;
    this.sourceText = null;
    this.sourceBytes = md5;
  }

  /**
   * Runs one compilation and returns the built image; the builder fields are needed only during
   * this call.
   */
  public CompileResult compile() {
    try {
      // With the text constructor sourceBytes is null, so the digest comes from computeMd5 over
      // the text; with the digest constructor the bytes are used directly.
      byte[] md5 = this.sourceBytes == null ? computeMd5(this.sourceText) : this.sourceBytes;
      this.imageBuilder = new ImageBuilder(CompilerTypeUtils.specOfNode(this.moduleTree), this.moduleName, md5);
      emitModule(this.moduleTree);
      return this.imageBuilder.build();
    } finally {
      this.imageBuilder = null;
      this.currentFunctionBuilder = null;
    }
  }

  /**
   * Hashes text so that line endings do not change the digest: "a\r\nb" and "a\nb" give the same
   * bytes, because every CRLF becomes LF before UTF-8 encoding; a lone CR is kept.
   */
  public static byte[] computeMd5(String content) {
    final MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      // MD5 is a digest every Java platform has to provide, so this checked exception is rethrown
      // unchecked instead of being declared.
      throw new RuntimeException(e);
    }
    digest.update(content.replace("\r\n", "\n").getBytes(StandardCharsets.UTF_8));
    return digest.digest();
  }

  /**
   * The order matters: runtime references and types go first, module variables are registered
   * before any method body can refer to them, and opcode 120 is emitted once after the last
   * routine.
   */
  private void emitModule(ModuleNode module) {
    emitNativeFunctions(module.getTypeDecls());
    emitTypes(module.getTypeMetas());
    emitVariables(module.getConstants());
    emitFunctions(module.getMethods());
    emitFunctions(module.getAbstractMethods());
    emitOpcode((short) 120);
  }

  private void emitTypes(List<ModuleTypeMeta> elements) {
    for (ModuleTypeMeta type : elements) {
      // Elements for which CompilerTypeUtils.hasAssignedValue is false produce no image entry; the
      // same filter is used for runtime references, variables and methods.
      if (!CompilerTypeUtils.hasAssignedValue(type)) {
        continue;
      }
      emitType(type);
    }
  }

  private void emitNativeFunctions(List<ModuleTypeDecl> elements) {
    for (ModuleTypeDecl function : elements) {
      if (!CompilerTypeUtils.hasAssignedValue(function)) {
        continue;
      }
      // The declaration's implementation must be a RuntimeModule, otherwise this cast fails.
      imageBuilder.addRuntimeRef((RuntimeModule) function.getImplementation());
    }
  }

  /**
   * Adds one type to the image: every struct field with its type set, value, read-only flag and
   * annotations, then one overload per constructor listing the parameter positions it takes.
   */
  private void emitType(ModuleTypeMeta type) {
    TypeBuilder builder = imageBuilder.addType(type.getName(), (BslObjectType) type.getType(), type.getAnnotations());
    for (StructField field : type.getFields()) {
      TypeBuilder.FieldBuilder fieldBuilder = builder.addField(field.getName());
      fieldBuilder.setType(field.getTypeInfo().getTypeSet());
      fieldBuilder.setValue(field.getValue());
      fieldBuilder.setReadOnly(field.isReadOnly());
      fieldBuilder.setAnnotations(field.getAnnotations());
    }
    for (ConstructorDeclaration overload : type.getConstructors()) {
      TypeBuilder.ParameterListBuilder overloadBuilder = builder.addOverload(overload.getAnnotations());
      // i walks getArguments() in step with the position list, so the n-th position gets the
      // annotations of the n-th argument.
      int i = 0;
      // Parameter positions are paired with getArguments() by position, so both lists must be the
      // same length and in the same order.
      for (Integer position : overload.getParamIndexes()) {
        overloadBuilder.addParameter(position, overload.getArguments().get(i).getAnnotations());
        i++;
      }
    }
  }

  private void emitVariables(List<ConstantDeclaration> elements) {
    for (ConstantDeclaration variable : elements) {
      if (!CompilerTypeUtils.hasAssignedValue(variable)) {
        continue;
      }
      registerStaticField(variable);
    }
  }

  /**
   * Registers a module-level variable as a child of the image and records it in propertyBuilders,
   * so name references in method bodies find this slot instead of creating a local one.
   */
  private void registerStaticField(ConstantDeclaration variable) {
    Object value = variable.getValue();
    ConstantOperand valueOperand = null;
    if (value != null) {
      // A null value yields no constant, and then no initializer is set below.
      valueOperand = literalConstant(value);
    }
    VariableBuilder varBuilder = imageBuilder.newChild(QNames.inStd(variable.getName()));
    varBuilder.setStatic(false);
    propertyBuilders.put(variable.getMetaProperty(), varBuilder);
    IG5Type type = this.moduleTree.getModuleType();
    // When the module's own type is abstract, the type's visibility scope wins over the one
    // declared on the variable.
    varBuilder.setVisibility(type != null && type.getSpec().isAbstract() ? type.getSpec().getVisibilityScope()
        : variable.getVisibilityScope());
    // Types are set only for a declared type expression; an untyped variable keeps whatever the
    // builder has by default.
    if (variable.getTypeExpr() != null) {
      varBuilder.setTypes(GenericUtils.typesUser(variable.getMetaProperty().getTypes()));
    }
    if (valueOperand != null) {
      varBuilder.setInitializer(valueOperand);
    }
  }

  /**
   * Creates a slot in the current routine, which is the lambda's while a lambda is emitted, and
   * records it for the field's meta property; types are set only when type info exists.
   */
  private VariableBuilder registerFieldOf(FieldDeclaration field) {
    VariableBuilder varBuilder = currentFunctionBuilder.newChild(QNames.inStd(field.getName()));
    propertyBuilders.put(field.getMetaProperty(), varBuilder);
    if (field.getTypeInfo() != null) {
      varBuilder.setTypes(field.getTypeInfo().getTypeSet());
    }
    return varBuilder;
  }

  private void emitFunctions(List<MethodDeclaration> elements) {
    for (MethodDeclaration method : elements) {
      if (!CompilerTypeUtils.hasAssignedValue(method)) {
        continue;
      }
      emitFunction(method);
    }
  }

  /**
   * Emits one method: its builder (possibly created earlier by a call site) becomes both current
   * and root, parameters are registered, and for a non-abstract method the entry address is the
   * next instruction index.
   */
  private void emitFunction(MethodDeclaration method) {
    currentFunctionBuilder = methodBuilder(method.getMetaMethod());
    rootFunctionBuilder = currentFunctionBuilder;
    if (!method.isAbstract()) {
      rootFunctionBuilder.setEntryAddress(imageBuilder.instructionCount());
    }
    rootFunctionBuilder.setStatic(method.isStatic());
    emitParameters(method.getParameters());
    // Abstract methods get their parameters declared but no instructions.
    if (method.isAbstract()) {
      return;
    }
    // Prologue for parameters whose default is Skipped.INSTANCE: load the parameter, push marker
    // 13, compare with opcode 60 (the code binaryOpcode uses for EQUAL), and on a failed
    // comparison jump to exitLabel; otherwise the default expression is evaluated, converted to
    // the parameter's type and stored.
    for (ParameterDeclaration parameter : method.getParameters()) {
      IntOperand exitLabel = new IntOperand();
      if (parameter.getValue() == Skipped.INSTANCE) {
        VariableBuilder propertyBuilder = propertyBuilder(parameter.getMetaProperty());
        emitLocalValue(propertyBuilder);
        emitOpcode((short) 13);
        emitOpcode((short) 60);
        emitOpcodeWithLabel((short) 81, exitLabel);
        emitLocalRef(propertyBuilder);
        // The default expression must be held in a ParenthesizedExpression; the cast fails for any
        // other form.
        Expression expression = ((ParenthesizedExpression) parameter.getInitExpression()).getExpression();
        emitExpression(expression, true);
        emitAssignmentConversion(parameter, expression);
        emitOpcode((short) 30);
        placeLabel(exitLabel);
      }
    }
    emitStatements(method.getStatements());
    // Return statements jump to this label, so it sits right before the routine's closing opcode
    // 120.
    placeLabel(rootFunctionBuilder.getReturnLabel());
    emitOpcode((short) 120);
    emitLocationEnd(method);
  }

  /**
   * Converts a value to the declared type of a field, parameter or local; returns false only when
   * that type is unknown or ANY, which emitLocalDeclaration uses to detect an untyped declaration.
   */
  private boolean emitAssignmentConversion(FieldDeclaration field, Expression expression) {
    TypeDescriptor leftType = field.getTypeInfo();
    return emitImplicitConversion(leftType, expression);
  }

  /**
   * Chooses the conversion to emit for a value stored into a slot of leftType. If the value's type
   * is unknown, opcode 111 gets the target type (a single type, or a type set for a union); if
   * only nullability differs, opcode 114 is emitted; e.g. a String? value into a String slot gets
   * 114, while a String value into a String? slot gets nothing.
   */
  private boolean emitImplicitConversion(TypeDescriptor leftType, Expression expression) {
    if (leftType.isUnknown() || leftType == TypeDescriptor.ANY) {
      return false;
    }
    TypeDescriptor rightType = expression.getTypeDescriptor();
    if (isUnknownType(rightType)) {
      if (!leftType.isUnion()) {
        emitOpcodeWithOperand((short) 111, literalConstant(leftType.getSingleType()));
      } else {
        emitOpcodeWithOperand((short) 111, literalConstant(G5TypeSet.typeSet(leftType.getTypeSet())));
      }
      emitLocationEnd(expression);
    } else {
      if (rightType.isNullable() && !leftType.isNullable()) {
        emitOpcode((short) 114);
        emitLocationEnd(expression);
      }
    }
    // True is returned even when no opcode was needed, because the target type was known.
    return true;
  }

  private void emitParameters(List<ParameterDeclaration> elements) {
    for (ParameterDeclaration parameter : elements) {
      emitParameter(parameter);
    }
  }

  /**
   * Declares one parameter on the current routine and gives it a variable slot of the same types,
   * so the body reads parameters through propertyBuilders like any other local.
   */
  private void emitParameter(ParameterDeclaration parameter) {
    VariableBuilder varBuilder = currentFunctionBuilder.newChild(QNames.inStdNoCache(parameter.getName()));
    propertyBuilders.put(parameter.getMetaProperty(), varBuilder);
    // The same user-visible type collection is given to the parameter entry and to its variable
    // slot.
    Collection types = GenericUtils.typesUser(parameter.getMetaProperty().getTypes());
    Set annotations = parameter.getAnnotations();
    // A lambda always receives a non-null annotation set, using an empty one when the declaration
    // has none.
    if (annotations == null && currentFunctionBuilder.isLambda()) {
      annotations = ImmutableSet.of();
    }
    currentFunctionBuilder.addParameter(parameter.getName(), types, parameter.getValue(), annotations);
    varBuilder.setTypes(types);
  }

  private void emitStatements(List<? extends Statement> statements) {
    for (Statement statement : statements) {
      emitStatement(statement);
    }
  }

  /**
   * Dispatches a statement to its emitter by node class; an unrecognised class throws, and any
   * failure is rethrown through wrapWithLocation with this statement's location.
   */
  private void emitStatement(Statement e) {
    try {
      if (e instanceof AssignmentStatement) {
        emitAssignment((AssignmentStatement) e);
      } else if (e instanceof IfStatement) {
        emitIfStatement((IfStatement) e);
      } else if (e instanceof WhileStatement) {
        emitWhileLoop((WhileStatement) e);
      } else if (e instanceof ForStatement) {
        emitRangeLoop((ForStatement) e);
      } else if (e instanceof ForEachStatement) {
        emitForEachLoop((ForEachStatement) e);
      } else if (e instanceof TryStatement) {
        emitTryStatement((TryStatement) e);
      } else if (e instanceof BreakStatement) {
        emitBreakStatement((BreakStatement) e);
      } else if (e instanceof ContinueStatement) {
        emitContinueStatement((ContinueStatement) e);
      } else if (e instanceof ReturnStatement) {
        emitReturnStatement((ReturnStatement) e);
      } else if (e instanceof ThrowStatement) {
        emitThrowStatement((ThrowStatement) e);
      } else if (e instanceof LocalDeclaration) {
        emitLocalDeclaration((LocalDeclaration) e);
      } else if (e instanceof UseBlock) {
        emitUseBlock((UseBlock) e);
      } else if (e instanceof SwitchStatement) {
        emitSwitchStatement((SwitchStatement) e);
      } else if (e instanceof ExpressionStatement) {
        emitExpressionStatement((ExpressionStatement) e);
      } else if (e instanceof BlockStatement) {
        emitBlockStatement((BlockStatement) e);
      } else {
        throw new CompilerRuntimeException("Unknown statement" + e);
      }
    } catch (Throwable cause) {
      throw EcoreModelUtils.wrapWithLocation(cause, e);
    }
  }

  /**
   * Resets the stack depth to a block's space after its statements, so code after the block sees
   * the depth it had before.
   */
  private boolean emitStackDepthIfChanged(CompoundStatement block) {
    return emitStackDepthChange(block.getBlockSpace());
  }

  /**
   * Emits opcode 121 with the target depth only when it differs from the current depth; e.g.
   * current depth 3 and block space 2 emit 121 with 2 and return true, equal depths emit nothing
   * and return false.
   */
  private boolean emitStackDepthChange(int blockSpace) {
    if (currentFunctionBuilder.getStackDepth() != blockSpace) {
      emitOpcodeWithInt((short) 121, blockSpace);
      return true;
    }
    return false;
  }

  /**
   * Emits an assignment as a reference to the left side followed by the right value; an assignment
   * without a right side emits only the reference and no store.
   */
  private void emitAssignment(AssignmentStatement assignment) {
    emitLocation(assignment);
    emitExpression(assignment.getLeft(), false);
    Expression rightPart = assignment.getRight();
    if (rightPart == null) {
      return;
    }
    emitExpression(rightPart, true);
    // When the target could not be resolved at compile time, opcode 116 replaces the static
    // conversion, because the target type is not known here.
    if (isUnresolvedReference(assignment.getLeft())) {
      emitOpcode((short) 116);
    } else {
      emitImplicitConversion(assignment.getLeft().getTypeDescriptor(), assignment.getRight());
    }
    if (assignment.getOperator() == AssignOperator.ASSIGN) {
      emitOpcode((short) 30);
    } else {
      // Compound operators pass their assignOpcode code as the operand of 31; e.g. -= emits 31
      // with 1, /= emits 31 with 4.
      emitOpcodeWithInt((short) 31, assignOpcode(assignment.getOperator()));
    }
    emitLocationEnd(assignment);
  }

  /**
   * True for member, method and index accesses that the compiler could not fully resolve: the
   * receiver type is unknown, the property, method or index type is missing, or the receiver is
   * generic with unknown type arguments; any other expression gives false.
   */
  private boolean isUnresolvedReference(Expression expression) {
    if (expression instanceof AccessExpression) {
      // the expression can't be resolved as property when no type is given
      TypeDescriptor exprType = ((AccessExpression) expression).getReceiver().getTypeDescriptor();
      if (exprType != null && exprType.isUnknown()) {
        return true;
      }
      if (expression instanceof QualifiedAccess && ((QualifiedAccess) expression).getReferencedProperty() == null) {
        return true;
      }
      if (expression instanceof MethodAccess && ((MethodAccess) expression).getMetaMethod() == null) {
        return true;
      }
      if (expression instanceof IndexAccess && ((IndexAccess) expression).getIndexType() == null) {
        return true;
      }
      // when not resolved, but type arguments are defined -
      // try to resolve in runtime
      return hasUnresolvedTypeArgs(((AccessExpression) expression));
    }
    return false;
  }

  /**
   * Checks the expression and then only its nearest Expression ancestor; the answer for that
   * ancestor is returned without looking further up.
   */
  private boolean hasUnresolvedAncestorType(Expression expression) {
    if (isUnresolvedReference(expression)) {
      return true;
    }
    EObject eObject = expression.eContainer();
    while (eObject != null) {
      if (eObject instanceof Expression) {
        return isUnresolvedReference((Expression) eObject);
      }
      eObject = eObject.eContainer();
    }
    return false;
  }

  /**
   * Finds the receiver's type before instantiation: for a static value access without a receiver
   * type it is the receiver's constant value, otherwise the single type of the receiver
   * descriptor. A union receiver or a type with no unknown parameters gives false; otherwise the
   * member's types are resolved against the receiver and checked for unknowns.
   */
  private boolean hasUnresolvedTypeArgs(AccessExpression accessExpression) {
    TypeDescriptor exprType = accessExpression.getReceiver().getTypeDescriptor();
    IG5Type uninstantiatedType;
    if (exprType == null && accessExpression instanceof ValueExpression
        && ((ValueExpression) accessExpression).isStatic()) {
      uninstantiatedType = (IG5Type) accessExpression.getReceiver().getConstantValue();
    } else {
      exprType = CompilerTypeUtils.unwrapSingle(exprType);
      if (!exprType.isSingle()) {
        return false;
      }
      uninstantiatedType = exprType.getSingleType();
    }
    if (IG5Type.hasNoUnknownParams(uninstantiatedType)) {
      return false;
    }
    if (accessExpression instanceof QualifiedAccess) {
      ICompileTimeMetaProperty function = ((QualifiedAccess) accessExpression).getReferencedProperty();
      return IG5Type.hasUnknown(GenericUtils.resolve(uninstantiatedType, null, function, function.getTypes()));
    }
    if (accessExpression instanceof MethodAccess) {
      MethodAccess methodAccess = (MethodAccess) accessExpression;
      ICompileTimeMetaMethod function = methodAccess.getMetaMethod();
      // Each parameter is resolved in turn with the call's generic arguments; the first one still
      // holding an unknown makes the whole access unresolved.
      for (int i = 0; i < function.getParametersCount(); i++) {
        if (IG5Type.hasUnknown(GenericUtils.resolve(uninstantiatedType, methodAccess.getGeneric(), function,
            function.getParameterTypes(i)))) {
          return true;
        }
      }
      return false;
    }
    if (accessExpression instanceof IndexAccess) {
      IndexAccess indexAccess = (IndexAccess) accessExpression;
      return isUnknownType(indexAccess.getIndexType()) || isUnknownType(indexAccess.getTypeDescriptor());
    }
    return false;
  }

  /**
   * Either side may be null, as for a switch case comparison without a left operand; a null side
   * counts as known.
   */
  private boolean hasUnknownTypeArgsOf(Expression src, Expression dst) {
    return (src != null && hasUnknownType(src)) || (dst != null && hasUnknownType(dst));
  }

  /**
   * A descriptor is unknown when it is marked unknown or when any type in its type set holds an
   * unknown part.
   */
  private boolean isUnknownType(TypeDescriptor type) {
    if (type.isUnknown()) {
      return true;
    }
    return IG5Type.hasUnknown(type.getTypeSet());
  }

  private boolean hasUnknownType(Expression expr) {
    return isUnknownType(expr.getTypeDescriptor());
  }

  /**
   * For a call through a lambda-typed property, an untyped property or any parameter type with an
   * unknown part means the arguments need a runtime check.
   */
  private boolean hasUnknownMethodArgs(GenericNode<?> expression) {
    if (isUnresolvedReference(expression)) {
      return true;
    }
    if (expression.getMetaMethod() instanceof LambdaCallMethod) {
      if (expression.getTarget().getReferencedProperty().getTypes().isEmpty()) {
        return true;
      }
      LambdaCallMethod method = (LambdaCallMethod) expression.getMetaMethod();
      for (int i = 0; i < method.getParametersCount(); i++) {
        if (IG5Type.hasUnknown(method.getParameterTypes(i))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Declares a local in the current routine; a USE declaration is made read-only, and with an
   * initializer the value is stored into the slot through an operand one above the variable's own.
   */
  private void emitLocalDeclaration(LocalDeclaration localDeclaration) {
    emitLocation(localDeclaration);
    registerFieldOf(localDeclaration);
    Expression localValue = localDeclaration.getInitExpression();
    VariableBuilder varBuilder = propertyBuilder(localDeclaration.getMetaProperty());
    if (localDeclaration.getModifier() == Modifier.USE) {
      varBuilder.setReadOnly(true);
    }
    if (localValue != null) {
      emitLocalRef(varBuilder);
      emitExpression(localValue, true);
      // A USE local without a declared type gets a cast to CloseableG5Type so the stored value is
      // checked as closeable.
      if (!emitAssignmentConversion(localDeclaration, localValue) && localDeclaration.getModifier() == Modifier.USE) {
        emitOpcodeWithOperand((short) 111, literalConstant(CloseableG5Type.INSTANCE));
      }
      // offsetOperand reads the variable's operand when the instruction is written, so the slot's
      // final index plus one is used even if it is assigned after this call.
      emitOpcodeWithOperand((short) 30, offsetOperand(varBuilder, 1));
    } else {
      // Without an initializer only opcode 131 with the variable is emitted.
      emitOpcodeWithOperand((short) 131, varBuilder);
    }
  }

  /**
   * Evaluates the resource of a use block into a fresh read-only temporary named "use", casting it
   * to CloseableG5Type when its type is unknown or nullable.
   */
  private void emitUseBlock(UseBlock useBlock) {
    VariableBuilder varBuilder = currentFunctionBuilder.newTemporary("use");
    varBuilder.setReadOnly(true);
    emitLocalRef(varBuilder);
    emitExpression(useBlock.getExpression(), true);
    TypeDescriptor type = useBlock.getExpression().getTypeDescriptor();
    if (type.isUnknown() || type.isNullable()) {
      emitOpcodeWithOperand((short) 111, literalConstant(CloseableG5Type.INSTANCE));
    }
    emitOpcodeWithOperand((short) 30, offsetOperand(varBuilder, 1));
  }

  private void emitIfStatement(IfStatement ifStatement) {
    // Layout for "if a {X} elseif b {Y} else {Z}": a, 81→afterIf, X, 80→exit, afterIf: b,
    // 81→afterElseIf, Y, 80→exit, afterElseIf: Z, exit.
    IntOperand exitLabel = new IntOperand();
    IntOperand afterIf = new IntOperand();
    // The if clause and each else-if clause are emitted through emitIfClause. A failed
    // condition jumps to the next clause, and the end of a body jumps to exitLabel.
    emitIfClause(ifStatement.getIfClause(), afterIf, exitLabel);
    // afterIf is bound right after the if clause, so its failed condition lands on the first
    // else-if test or on the else statements.
    placeLabel(afterIf);
    for (ElseIfClause elseIfClause : ifStatement.getElseIfClauses()) {
      IntOperand afterElseIf = new IntOperand();
      emitIfClause(elseIfClause, afterElseIf, exitLabel);
      placeLabel(afterElseIf);
    }
    // The else statements are emitted once, after all else-if clauses and before exitLabel. A
    // path that jumps to exitLabel skips them.
    if (ifStatement.getElseBlock() != null) {
      emitStatements(ifStatement.getElseBlock().getStatements());
      emitStackDepthIfChanged(ifStatement.getElseBlock());
    }
    emitLocationEnd(ifStatement);
    placeLabel(exitLabel);
  }

  /**
   * Emits one condition and body; a body that changed the stack depth is reset to the clause's
   * block space before the jump to endLabel.
   */
  private void emitIfClause(IfClause clause, Operand nextClauseLabel, Operand endLabel) {
    emitLocation(clause);
    emitExpression(clause.getCondition(), true);
    emitOpcodeWithOperand((short) 81, nextClauseLabel);
    emitStatements(clause.getStatements());
    emitStackDepthIfChanged(clause);
    emitLocationEnd(clause);
    emitOpcodeWithOperand((short) 80, endLabel);
  }

  /**
   * Evaluates the selector once into a temporary named "case" and tests each case against it; with
   * no selector, each case condition is evaluated as a value by itself.
   */
  private void emitSwitchStatement(SwitchStatement switchStatement) {
    IntOperand endSwitchCode = new IntOperand();
    VariableBuilder variable = null;
    if (switchStatement.getSelector() != null) {
      emitLocation(switchStatement.getSelector());
      variable = currentFunctionBuilder.newTemporary("case");
      emitLocalRef(variable);
      emitExpression(switchStatement.getSelector(), true);
      emitOpcodeWithOperand((short) 30, offsetOperand(variable, 1));
    }
    for (SwitchCase switchCase : switchStatement.getCases()) {
      IntOperand endCaseCode = new IntOperand();
      emitCaseClause(switchCase, variable, endCaseCode, endSwitchCode);
      // endCaseCode is bound right after the case, so a case whose test fails continues with the
      // next case's tests and, after the last one, with the default block.
      placeLabel(endCaseCode);
    }
    if (switchStatement.getDefaultBlock() != null) {
      emitLocation(switchStatement.getDefaultBlock());

      emitStatements(switchStatement.getDefaultBlock().getStatements());
      emitStackDepthIfChanged(switchStatement.getDefaultBlock());
    }
    // Every case body jumps here after running, skipping the remaining cases and the default
    // block.
    placeLabel(endSwitchCode);
  }

  /**
   * Emits the tests of one case followed by its body. Conditions after the first are joined with
   * opcode 84, the code emitShortCircuit uses for OR: for c1, c2 the order is c1, 84→L, c2, L,
   * then 81→endCaseCode.
   */
  private void emitCaseClause(SwitchCase caseStatement, VariableBuilder variable, Operand endCaseCode,
      Operand endSwitchCode) {
    emitLocation(caseStatement);
    for (Expression condition : caseStatement.getConditions()) {
      // The first condition is recognised by identity against the list's first element and is
      // emitted without a preceding 84.
      if (condition == caseStatement.getConditions().get(0)) {
        emitCaseValue(variable, condition);
        continue;
      }
      IntOperand nextCondition = new IntOperand();
      emitOpcodeWithLabel((short) 84, nextCondition);
      emitCaseValue(variable, condition);
      placeLabel(nextCondition);
    }

    emitOpcodeWithOperand((short) 81, endCaseCode);
    emitStatements(caseStatement.getStatements());
    emitStackDepthIfChanged(caseStatement);
    emitOpcodeWithOperand((short) 80, endSwitchCode);
    emitLocationEnd(caseStatement);
  }

  /**
   * With a selector, loads it and then the case value and compares them with opcode 60; a type
   * check without operand or a comparison without left side uses the loaded selector as its own
   * left operand, so no 60 is added for those.
   */
  private void emitCaseValue(VariableBuilder variable, Expression v) {
    if (variable == null) {
      emitExpression(v, true);
      return;
    }
    emitLocalValue(variable);
    emitExpression(v, true);
    if (v instanceof TypeCheckExpression) {
      if (((TypeCheckExpression) v).getOperand() == null) {
        return;
      }
    } else if (v instanceof BinaryExpression) {
      if (((BinaryExpression) v).getLeft() == null) {
        return;
      }
    }
    emitOpcode((short) 60);
  }

  /**
   * Layout: loopStart, condition, 81→break, body, continue, depth reset, 80→loopStart, break,
   * depth reset.
   */
  private void emitWhileLoop(WhileStatement whileLoop) {
    // save all break/continue codes
    IntOperand savedBreakCode = breakCode;
    IntOperand savedContinueCode = continueCode;
    breakCode = new IntOperand();
    continueCode = new IntOperand();
    emitLocation(whileLoop);
    // The backward jump targets a known index, so it is passed as a plain int instead of a label.
    int loopStart = imageBuilder.instructionCount();
    emitExpression(whileLoop.getCondition(), true);
    emitOpcodeWithLabel((short) 81, breakCode);

    emitStatements(whileLoop.getBody().getStatements());
    // continueCode sits before the depth reset, so a continue from inside the body also restores
    // the stack depth before the next test.
    placeLabel(continueCode);
    emitStackDepthIfChanged(whileLoop.getBody());
    emitOpcodeWithInt((short) 80, loopStart);

    placeLabel(breakCode);
    // The location end is recorded only when a depth reset was actually emitted at the exit.
    if (emitStackDepthIfChanged(whileLoop.getBody())) {
      emitLocationEnd(whileLoop);
    }

    // restore all break/continue codes
    breakCode = savedBreakCode;
    continueCode = savedContinueCode;
  }

  /**
   * Registers the loop variable in the current routine and emits a reference to it, which the
   * range and for-each emitters use as the first operand of their setup.
   */
  private VariableBuilder emitLoopVariable(VariableLoop loop) {
    VariableBuilder varBuilder = registerFieldOf(loop.getVariable());
    emitLocalRef(varBuilder);
    return varBuilder;
  }

  /**
   * Layout: ref var, start, store, 90 var, end, store into var+1, loopStart: 92→break, body,
   * continue: ref var, 93, depth reset, 80→loopStart, break: 94.
   */
  private void emitRangeLoop(ForStatement rangeLoop) {
    // save all break/continue codes
    IntOperand savedBreakCode = breakCode;
    IntOperand savedContinueCode = continueCode;
    breakCode = new IntOperand();
    continueCode = new IntOperand();
    emitLocation(rangeLoop);
    VariableBuilder loopVariable = emitLoopVariable(rangeLoop);
    // The slot past the loop variable is taken for the end bound, so the body's locals come after it.
    currentFunctionBuilder.newTemporary("end");

    emitExpression(rangeLoop.getStart(), true);
    emitAssignmentConversion(rangeLoop.getVariable(), rangeLoop.getStart());
    emitOpcode((short) 30);
    emitOpcodeWithOperand((short) 90, loopVariable);

    emitExpression(rangeLoop.getEnd(), true);
    // The end value is converted to the loop variable's type, as the start value is.
    emitAssignmentConversion(rangeLoop.getVariable(), rangeLoop.getEnd());
    emitOpcodeWithOperand((short) 30, offsetOperand(loopVariable, 1));

    int loopStart = imageBuilder.instructionCount();
    emitLocation(rangeLoop);
    emitOpcodeWithLabel((short) 92, breakCode);
    emitStatements(rangeLoop.getBody().getStatements());

    // continueCode is bound to the reference instruction emitted here, so continue jumps straight
    // to the step that precedes opcode 93.
    emitLocalRefAtLabel(loopVariable, continueCode);
    emitLocationEnd(rangeLoop);
    emitOpcode((short) 93);

    // Resets to one more than the body's block space, which emitWhileLoop and emitForEachLoop do
    // not add.
    emitStackDepthChange(rangeLoop.getBody().getBlockSpace() + 1);
    emitOpcodeWithInt((short) 80, loopStart);

    placeLabel(breakCode);
    emitOpcode((short) 94);
    emitLocationEnd(rangeLoop);

    // restore all break/continue codes
    breakCode = savedBreakCode;
    continueCode = savedContinueCode;
  }

  /**
   * Layout: ref var, 90 var, collection, 33, loopStart: 91→break, body, continue, depth reset,
   * 80→loopStart, break: 94.
   */
  private void emitForEachLoop(ForEachStatement forEachLoop) {
    // save all break/continue codes
    IntOperand savedBreakCode = breakCode;
    IntOperand savedContinueCode = continueCode;
    breakCode = new IntOperand();
    continueCode = new IntOperand();
    emitLocation(forEachLoop);
    emitOpcodeWithOperand((short) 90, emitLoopVariable(forEachLoop));
    emitExpression(forEachLoop.getCollection(), true);
    // The collection is evaluated once before the loop. Each pass starts with the iteration
    // opcode, which leaves the loop through breakCode.
    emitOpcode((short) 33);
    int loopStart = imageBuilder.instructionCount();
    emitLocation(forEachLoop);
    emitOpcodeWithLabel((short) 91, breakCode);

    emitStatements(forEachLoop.getBody().getStatements());

    placeLabel(continueCode);
    emitStackDepthIfChanged(forEachLoop.getBody());
    emitLocationEnd(forEachLoop);
    emitOpcodeWithInt((short) 80, loopStart);

    placeLabel(breakCode);
    emitOpcode((short) 94);
    emitLocationEnd(forEachLoop);

    // restore all break/continue codes
    breakCode = savedBreakCode;
    continueCode = savedContinueCode;
  }

  /**
   * Layout with one catch and a finally: 100 table, body, 80→finally, catch start: 101 var, catch
   * body, 80→finally, finally: finally body, end: 102. Without a finally every 80 goes to end
   * instead.
   */
  private void emitTryStatement(TryStatement tryStatement) {
    IntOperand endCode = new IntOperand();
    boolean hasFinally = tryStatement.getFinallyBlock() != null;
    IntOperand finallyCode = hasFinally ? new IntOperand() : null;
    // The handler table is filled during emission. Each catch clause's offset is recorded as it is
    // emitted, and the finally and end targets are set once their labels are placed.
    SwitchBuilder switchBuilder = currentFunctionBuilder.newSwitch();
    emitOpcodeWithOperand((short) 100, switchBuilder);

    emitStatements(tryStatement.getBody().getStatements());
    emitStackDepthIfChanged(tryStatement.getBody());
    // After the body, control goes to the finally block if there is one, otherwise to the end.
    emitOpcodeWithLabel((short) 80, hasFinally ? finallyCode : endCode);
    List<CatchClause> catchClauses = tryStatement.getCatchClauses();
    for (CatchClause catchClause : catchClauses) {
      // Each catch clause contributes the constants of its variable's declared types, so a clause
      // typed with a union gets one case entry per type.
      List<ConstantOperand> literalOperands = StreamSupport
          .stream(catchClause.getVariable().getMetaProperty().getTypes())
          .map(type -> literalConstant(type))
          .collect(Collectors.toList());
      // The case entry points at the next instruction, which is this clause's opcode 101.
      switchBuilder.addCase(literalOperands, currentCodeOffset());
      emitLocation(catchClause);
      // The catch variable's slot is resolved through propertyBuilder, creating it in the current
      // routine on first use.
      emitOpcodeWithOperand((short) 101, propertyBuilder(catchClause.getVariable().getMetaProperty()));
      emitStatements(catchClause.getStatements());
      // The depth after a catch body is reset to the try body's block space, the same target used
      // after the try body.
      emitStackDepthIfChanged(tryStatement.getBody());
      emitLocationEnd(catchClause);
      emitOpcodeWithLabel((short) 80, hasFinally ? finallyCode : endCode);
    }
    if (hasFinally) {
      placeLabel(finallyCode);
      // The default target is set only when a finally block exists; otherwise the table has no
      // default.
      switchBuilder.setDefaultTarget(finallyCode.getOperand());
      emitStatements(tryStatement.getFinallyBlock().getStatements());
      emitStackDepthIfChanged(tryStatement.getBody());
      emitLocationEnd(tryStatement);
    }
    placeLabel(endCode);
    emitOpcode((short) 102);
    emitLocationEnd(tryStatement);
    // The end target is set last, after endCode has been bound.
    switchBuilder.setEndTarget(endCode.getOperand());
  }

  /**
   * Emits opcode 102 with the number of blocks between the break and its nearest enclosing loop,
   * then jumps to the current breakCode; e.g. block depth 3 inside a loop at depth 1 emits 102
   * with 2.
   */
  private void emitBreakStatement(BreakStatement breakStatement) {
    emitLocation(breakStatement);
    LoopStatement loop = EcoreModelUtils.findAncestor(breakStatement, LoopStatement.class);
    int closeCount = EcoreModelUtils.blockDepth(breakStatement) - EcoreModelUtils.blockDepth(loop);
    if (closeCount > 0) {
      emitOpcodeWithInt((short) 102, closeCount);
    }
    emitOpcodeWithLabel((short) 80, breakCode);
    emitLocationEnd(breakStatement);
  }

  /**
   * Same counting as a break, but the jump goes to continueCode of the loop being emitted.
   */
  private void emitContinueStatement(ContinueStatement continueStatement) {
    emitLocation(continueStatement);
    LoopStatement loop = EcoreModelUtils.findAncestor(continueStatement, LoopStatement.class);
    int closeCount = EcoreModelUtils.blockDepth(continueStatement) - EcoreModelUtils.blockDepth(loop);
    if (closeCount > 0) {
      emitOpcodeWithInt((short) 102, closeCount);
    }
    emitOpcodeWithLabel((short) 80, continueCode);
    emitLocationEnd(continueStatement);
  }

  /**
   * The value is computed first and handed over by opcode 32; then every enclosing block of the
   * statement is closed, counted from the routine's top level, before jumping to the current
   * routine's return label.
   */
  private void emitReturnStatement(ReturnStatement returnStatement) {
    emitLocation(returnStatement);
    if (returnStatement.getExpression() != null) {
      emitExpression(returnStatement.getExpression(), true);
      emitOpcode((short) 32);
    }
    int closeCount = EcoreModelUtils.blockDepth(returnStatement);
    if (closeCount > 0) {
      emitOpcodeWithInt((short) 102, closeCount);
    }
    // Inside a lambda the current routine is the lambda's, so a return there leaves only the
    // lambda.
    emitOpcodeWithOperand((short) 80, currentFunctionBuilder.getReturnLabel());
    emitLocationEnd(returnStatement);
  }

  /**
   * Evaluates the thrown value, then emits opcode 103 for it.
   */
  private void emitThrowStatement(ThrowStatement throwStatement) {
    emitLocation(throwStatement);
    emitExpression(throwStatement.getExpression(), true);
    emitOpcode((short) 103);
    emitLocationEnd(throwStatement);
  }

  /**
   * Emits positional, named and type arguments of a call.
   *
   * @return number of values pushed on the stack.
   */
  private int emitArguments(@Nullable IG5Type ownerType, @Nullable IParameterCollection parameters,
      ArgumentList arguments) {
    // Type arguments come first: those of a resolved generic when present, otherwise the
    // explicitly written ones, each pushed as a constant with opcode 1 and counted in the result.
    int typeArgCount = 0;
    if (arguments.eContainer() instanceof GenericNode) {
      GenericNode<?> genericNode = (GenericNode<?>) arguments.eContainer();
      if (genericNode.getGeneric() != null) {
        IGeneric generic = genericNode.getGeneric();
        typeArgCount = generic.getTypeArgCount();
        for (G5TypeSet typeArg : generic.getTypeArgs()) {
          emitOpcodeWithOperand((short) 1, literalConstant(G5TypeSet.typeSet(typeArg)));
        }
      } else if (!genericNode.getTypeArguments().isEmpty()) {
        List<TypeExpression> typeArguments = genericNode.getTypeArguments();
        typeArgCount = typeArguments.size();
        for (TypeExpression typeArgument : typeArguments) {
          emitOpcodeWithOperand((short) 1, literalConstant(typeArgument.getTypeDescriptor().getTypeSet()));
        }
      }
    }
    int positional;
    // Positional arguments run until the first named one; later unnamed arguments are not emitted
    // here.
    for (positional = 0; positional < arguments.getArgumentCount(); positional++) {
      NamedItem argument = arguments.getArgument(positional);
      if (argument.getName() != null) {
        break;
      }
      emitExpression(argument.getArgumentValue(), true);
      emitArgumentConversion(ownerType, parameters, positional, argument);
    }
    // Named arguments are handled only when some remain and the parameters are unknown or not
    // already all filled positionally; with every parameter filled, the remaining named arguments
    // emit nothing.
    if (positional != arguments.getArgumentCount()
        && (parameters == null || parameters.getParametersCount() != positional)) {
      if (parameters == null) {
        // named arguments are passed as name/value pairs between two markers
        emitOpcode((short) 13);
        int named;
        for (named = 0; named < arguments.getArgumentCount() - positional; named++) {
          NamedItem argument = arguments.getArgument(positional + named);
          emitOpcodeWithOperand((short) 1, literalConstant(argument.getName()));
          emitExpression(argument.getArgumentValue(), true);
        }
        emitOpcode((short) 13);
        // Each pair pushes two values and the markers two more; e.g. one positional and two named
        // arguments with no type arguments give 1 + 4 + 2 = 7.
        return positional + named * 2 + 2 + typeArgCount;
      }
      int emitted = 0;
      int pendingSkipped = 0;
      // Walks the parameters after the positional ones and finds each argument by its English or
      // else Russian parameter name. A missing parameter with a default is held back; when a later
      // one is found, one marker 13 per held-back parameter is pushed first. E.g. for params (a,
      // b, c, d) with b and c defaulted, f(1, d: 5) pushes 1, 13, 13, 5 and returns 4.
      for (int index = positional; index < parameters.getParametersCount(); index++) {
        NamedItem argument = CompilerTypeUtils.findByName(arguments.getArguments(),
            parameters.getParameterName(index, LangAlias.English));
        if (argument == null) {
          argument = CompilerTypeUtils.findByName(arguments.getArguments(),
              parameters.getParameterName(index, LangAlias.Russian));
        }
        if (argument != null) {
          for (int skip = 0; skip < pendingSkipped; skip++) {
            emitOpcode((short) 13);
          }
          emitted += pendingSkipped;
          pendingSkipped = 0;
          emitExpression(argument.getArgumentValue(), true);
          emitArgumentConversion(ownerType, parameters, index, argument);
          emitted++;
        } else {
          if (!parameters.parameterHasDefaultValue(index)) {
            // A missing parameter without a default makes the call uncompilable, so the parameter
            // name and argument list are reported.
            throw new IllegalStateException(parameters.getParameterName(index, LangAlias.English) + "\n" + arguments);
          }
          pendingSkipped++;
        }
      }
      // Held-back parameters after the last found argument emit no markers and are not counted.
      return positional + emitted + typeArgCount;
    }
    return positional + typeArgCount;
  }

  /**
   * Converts one argument to the type of the parameter at index, resolved from the owner type and
   * the call's generic arguments; the invocation is found two containers above the argument.
   */
  private void emitArgumentConversion(IG5Type ownerType, IParameterCollection parameters, int index,
      NamedItem argument) {
    // The skipped marker of an omitted argument is passed on as it is, as for a skipped named one.
    if (parameters == null || argument.getArgumentValue() instanceof OmittedArgument) {
      return;
    }
    InvocationNode invocation = (InvocationNode) argument.eContainer().eContainer();
    IGeneric generic = null;
    if (invocation instanceof GenericNode) {
      generic = ((GenericNode<?>) invocation).getGeneric();
    }
    emitImplicitConversion(
        TypeDescriptor.ofTypes(ArgumentTypes.resolveParameterTypes(ownerType, generic, parameters, index)),
        argument.getArgumentValue());
  }

  private void emitExpression(Expression expression, boolean expectValue) {
    emitExpressionWithNullJump(expression, expectValue, null);
  }

  /**
   * nullLabel is the end of the current null-safe chain; it is passed on only to property, method
   * and index accesses and to non-null assertions, so a chain is broken by any other expression in
   * between.
   */
  private void emitExpressionWithNullJump(Expression expression, boolean expectValue, IntOperand nullLabel) {
    try {
      assert expression.getTypeDescriptor() != null || expression.getConstantValue() != null;
      // A compile-time constant value wins over the node's class, so a folded expression of any
      // kind is emitted as its constant and its children are not visited.
      if (expression.getConstantValue() != null) {
        emitConstant(expression, expression.getConstantValue());
      } else if (expression instanceof StringTemplate) {
        emitStringTemplate((StringTemplate) expression);
      } else if (expression instanceof BinaryExpression) {
        emitBinaryExpression((BinaryExpression) expression);
      } else if (expression instanceof UnaryExpression) {
        emitUnaryExpression((UnaryExpression) expression);
      } else if (expression instanceof NamedTypeRef) {
        emitNameReference((NamedTypeRef) expression, expectValue);
      } else if (expression instanceof CallExpression) {
        emitMethodCall((CallExpression) expression);
      } else if (expression instanceof CollectionLiteral) {
        emitCollectionLiteral((CollectionLiteral) expression);
      } else if (expression instanceof QualifiedAccess) {
        emitPropertyAccess((QualifiedAccess) expression, expectValue, nullLabel);
      } else if (expression instanceof MethodAccess) {
        emitMethodAccess((MethodAccess) expression, nullLabel);
      } else if (expression instanceof IndexAccess) {
        emitIndexAccess((IndexAccess) expression, expectValue, nullLabel);
      } else if (expression instanceof TypeInstantiation) {
        emitTypeInstantiation((TypeInstantiation) expression);
      } else if (expression instanceof CastExpression) {
        emitCastExpression((CastExpression) expression);
      } else if (expression instanceof TypeCheckExpression) {
        emitTypeCheck((TypeCheckExpression) expression);
      } else if (expression instanceof OmittedArgument) {
        emitSkippedValue((OmittedArgument) expression);
      } else if (expression instanceof ConditionalExpression) {
        emitTernary((ConditionalExpression) expression);
      } else if (expression instanceof StringConcat) {
        emitStringConcat((StringConcat) expression);
      } else if (expression instanceof OrElseExpression) {
        emitNullCoalesce((OrElseExpression) expression);
      } else if (expression instanceof NotExpression) {
        emitNonNullAssertion((NotExpression) expression, expectValue, nullLabel);
      } else if (expression instanceof LambdaExpression) {
        emitLambda((LambdaExpression) expression);
      } else if (expression instanceof ArgumentNode) {
        emitMethodReference((ArgumentNode) expression);
      } else if (expression instanceof ThisExpression) {
        // Opcode 18 pushes the instance the method runs on.
        emitOpcode((short) 18);
      } else {
        if (!(expression instanceof EmptyExpression)) {
          throw new IllegalArgumentException(expression.eClass().toString());
        }
        // An empty expression emits opcode 14 so it still occupies one instruction.
        emitNop();
      }
    } catch (Throwable cause) {
      throw EcoreModelUtils.wrapWithLocation(cause, expression);
    }
  }

  private void emitNop() {
    emitOpcode((short) 14);
  }

  /**
   * A left side is missing only in a switch case comparison, where the selector was already loaded
   * by emitCaseValue. For AND and OR, the short-circuit opcode emitted before the right side jumps
   * to exitLabel, which is bound after the operator's own opcode.
   */
  private void emitBinaryExpression(BinaryExpression binaryExpression) {
    if (binaryExpression.getLeft() != null) {
      emitExpression(binaryExpression.getLeft(), true);
    }
    BinaryOperator binaryOperator = binaryExpression.getOperator();
    IntOperand exitLabel = new IntOperand();
    emitShortCircuit(binaryOperator, exitLabel);
    emitExpression(binaryExpression.getRight(), true);

    // Logical operators emit opcode 113 only when the right side is not BOOLEAN; e.g. "a and b"
    // with boolean b emits a, 83→exit, b, exit.
    if (OperatorUtils.categoryOf(binaryOperator) == OperatorUtils.OperatorCategory.LOGICAL) {
      if (!binaryExpression.getRight().getTypeDescriptor().equals(TypeDescriptor.BOOLEAN)) {
        emitOpcode((short) 113);
      }
    } else if (OperatorUtils.categoryOf(binaryOperator) == OperatorUtils.OperatorCategory.COMPARISON) {
      final Expression right = binaryExpression.getRight();
      // Without a left side the comparison takes the enclosing switch's selector as its other
      // operand when deciding on the runtime check 116.
      if (binaryExpression.getLeft() == null) {
        final SwitchStatement parentSwitch = EcoreModelUtils.findAncestor(binaryExpression, SwitchStatement.class);
        if (hasUnknownTypeArgsOf(parentSwitch.getSelector(), right)) {
          emitOpcode((short) 116);
        }
      } else {
        final Expression left = binaryExpression.getLeft();
        if (hasUnknownTypeArgsOf(right, left)) {
          emitOpcode((short) 116);
        }
      }
      // e.g. "a < b" emits a, b, 62; with an operand of unknown type 116 comes before 62.
      emitOpcode(binaryOpcode(binaryOperator));
    } else {
      emitOpcode(binaryOpcode(binaryOperator));
    }
    placeLabel(exitLabel);
  }

  /**
   * NOT, MINUS and PLUS map to opcodes 71, 70 and 112 through unaryOpcode.
   */
  private void emitUnaryExpression(UnaryExpression unaryExpression) {
    emitExpression(unaryExpression.getOperand(), true);
    emitOpcode(unaryOpcode(unaryExpression.getOperator()));
  }

  /**
   * Resolves a bare name in a fixed order: global context property, singleton type, variable
   * captured into the current lambda, dynamic lookup by English name, property of another module,
   * and finally a slot of this module.
   */
  private void emitNameReference(NamedTypeRef reference, boolean expectValue) {
    if (reference.isGlobal()) {
      emitGlobalProperty(reference.getReferencedProperty(), expectValue);
      return;
    }
    if (reference.isSingleton()) {
      emitSingleton(reference.getTypeDescriptor().getSingleType());
      return;
    }
    VariableBuilder captured = findCapturedVariable(reference, reference.getReferencedProperty(),
        reference.getDeclaration());
    if (captured != null) {
      // A captured variable is loaded as a value whatever expectValue says.
      emitLocalValue(captured);
      return;
    }
    if (reference.isDynamic()) {
      // Dynamic and external lookups use the odd opcode (25 or 3) for a value and the even one (24
      // or 2) for a reference.
      emitOpcodeWithOperand(expectValue ? (short) 25 : (short) 24,
          literalConstant(reference.getReferencedProperty().getQNames().en()));
      return;
    }
    if (isExternalProperty(reference.getReferencedProperty())) {
      emitOpcodeWithOperand(expectValue ? (short) 3 : (short) 2,
          literalConstant(MemberRefs.externalPropertyRef(reference.getReferencedProperty())));
      return;
    }
    if (expectValue) {
      emitLocalValue(propertyBuilder(reference.getReferencedProperty()));
    } else {
      emitLocalRef(propertyBuilder(reference.getReferencedProperty()));
    }
  }

  /** A property of the global context, by its English name. */
  private void emitGlobalProperty(ICompileTimeMetaProperty property, boolean expectValue) {
    emitOpcodeWithOperand(expectValue ? (short) 152 : (short) 151, literalConstant(property.getQNames().en()));
  }

  /**
   * Returns the lambda-local copy of a property when the name sits in a lambda and its declaration
   * belongs to another function-like declaration; returns null outside lambdas, without a
   * declaration, or when the property is not bound yet.
   */
  @Nullable
  private VariableBuilder findCapturedVariable(ExpressionNode node, ICompileTimeMetaProperty property,
      FieldDeclaration declaration) {
    if (isInLambda() && declaration != null) {
      LambdaExpression lambda = EcoreModelUtils.findAncestor(node, LambdaExpression.class);
      if (lambda != EcoreModelUtils.findAncestor(declaration, FunctionLikeDeclaration.class)) {
        return Maps.computeIfAbsent(boundPropertiesByOwner, lambda, key -> new IdentityHashMap<>()).get(property);
      }
    }
    return null;
  }

  /**
   * Binds a captured property inside the current lambda: a new local slot plus an extra untyped
   * parameter named after the property, recorded for this lambda. It returns the outer variable
   * whose value is passed in: the copy held by the nearest enclosing lambda that already bound the
   * property, or the method's own slot; e.g. in L2 nested in L1, both capturing x, L2 gets L1's
   * copy of x.
   */
  private VariableBuilder createPropertyBuilder(ICompileTimeMetaProperty property, LambdaExpression lambda) {
    assert property instanceof CtMetaProperty;
    Map<ICompileTimeMetaProperty, VariableBuilder> captured = Maps.computeIfAbsent(boundPropertiesByOwner, lambda,
        key -> new IdentityHashMap<>());
    VariableBuilder varBuilder = currentFunctionBuilder.newChild(property.getQNames());
    currentFunctionBuilder.addParameter(property.getQNames().enName(), G5TypeSet.emptyTypeSet(), null,
        Collections.emptySet());
    captured.put(property, varBuilder);
    ExpressionNode owner = (ExpressionNode) lambda.eContainer();
    // look for the same property already bound by an enclosing lambda
    while (true) {
      // The search for enclosing lambdas starts from the lambda's grandparent node, and continues
      // outward past lambdas that bound nothing.
      owner = EcoreModelUtils.findAncestor(owner.eContainer(), LambdaExpression.class);
      if (owner == null) {
        return propertyBuilder(property);
      }
      Map<ICompileTimeMetaProperty, VariableBuilder> outer = boundPropertiesByOwner.get(owner);
      if (outer == null) {
        continue;
      }
      VariableBuilder outerBuilder = outer.get(property);
      if (outerBuilder != null) {
        return outerBuilder;
      }
    }
  }

  /**
   * Emits a call written without a receiver. A static call with an explicit owner goes straight to
   * the method's builder; without one the module type is pushed and the call kind is 2 for an enum
   * module and 3 otherwise.
   */
  private void emitMethodCall(CallExpression call) {
    if (call.isGlobal()) {
      emitGlobalCall(call.getMetaMethod(), call.getArguments(), isResultUsed(call));
      return;
    }
    emitLocation(call);
    if (call.isStatic()) {
      if (call.getExplicitOwner() != null) {
        emitCall(emitArguments(moduleTree.getModuleType(), call.getMetaMethod(), call.getArguments()),
            isResultUsed(call), (short) 0);
        emitOpcodeWithOperand((short) 41, methodBuilder(call.getMetaMethod()));
        emitLocationEnd(call);
        return;
      }
      emitOpcodeWithOperand((short) 1, literalConstant(moduleTree.getModuleType()));
      int kind = moduleTree.getModuleType() instanceof G5EnumType ? 2 : 3;
      emitCall(emitArguments(moduleTree.getModuleType(), call.getMetaMethod(), call.getArguments()),
          isResultUsed(call), (short) kind);
      emitOpcodeWithOperand((short) 41, literalConstant(methodRef(call.getMetaMethod(), true)));
      emitLocationEnd(call);
      return;
    }
    if (call.getMetaMethod() instanceof LambdaCallMethod) {
      // For a call through a lambda-typed variable the lambda value is pushed before the
      // arguments.
      emitNameReference((NamedTypeRef) call.getTarget(), true);
    }
    boolean external = isExternalMethod(call.getMetaMethod());
    int kind;
    // The kind passed to emitCall: 1 for dynamic calls, 5 for lambda calls, 4 for methods of other
    // modules, 0 for methods of this module; the operand of the following 41 is chosen by the same
    // kind.
    if (call.isDynamic()) {
      kind = 1;
    } else if (call.getMetaMethod() instanceof LambdaCallMethod) {
      kind = 5;
    } else if (external) {
      kind = 4;
    } else {
      kind = 0;
    }
    emitCall(emitArguments(moduleTree.getModuleType(), call.getMetaMethod(), call.getArguments()),
        isResultUsed(call), (short) kind);
    if (hasUnknownExplicitTypeArgs(call)) {
      emitOpcode((short) 116);
    }
    if (kind == 5) {
      if (hasUnknownMethodArgs(call)) {
        emitOpcode((short) 116);
      }
      emitOpcode((short) 41);
    } else if (kind == 1) {
      // An unresolved dynamic call falls back to the method name as written.
      emitOpcodeWithOperand((short) 41, literalConstant(call.getMetaMethod() != null
          ? methodRef(call.getMetaMethod(), false) : call.getMethodName()));
    } else if (kind == 4) {
      emitOpcodeWithOperand((short) 41, literalConstant(MemberRefs.externalMethodRef(call.getMetaMethod())));
    } else {
      assert kind == 0;
      emitOpcodeWithOperand((short) 41, methodBuilder(call.getMetaMethod()));
    }
    emitLocationEnd(call);
  }

  /** A method of the global context, by its name. */
  private void emitGlobalCall(ICompileTimeMetaMethod method, ArgumentList arguments, boolean resultUsed) {
    ConstantOperand name = literalConstant(method.getQNames().inDefault());
    emitCall(emitArguments(null, method, arguments), resultUsed, (short) 0);
    emitOpcodeWithOperand((short) 150, name);
  }

  /**
   * True when any resolved generic type argument of the call still holds an unknown part, which
   * makes the callers emit the runtime check 116.
   */
  boolean hasUnknownExplicitTypeArgs(GenericNode<?> node) {
    if (node.getGeneric() == null) {
      return false;
    }
    for (G5TypeSet typeArg : node.getGeneric().getTypeArgs()) {
      if (IG5Type.hasUnknown(typeArg)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Packs argument count, result-used flag and call kind into the single int operand of opcode 40;
   * the target is given by the instruction emitted after it.
   */
  private void emitCall(int argumentCount, boolean resultUsed, short kind) {
    emitOpcodeWithInt((short) 40, CallOperands.encode(argumentCount, resultUsed, kind));
  }

  /**
   * Evaluates the left side and emits 115 with endLabel before the right side; the right side is
   * reached only when 115 does not take that jump.
   */
  private void emitNullCoalesce(OrElseExpression nullCoalesce) {
    emitExpression(nullCoalesce.getLeft(), true);
    IntOperand endLabel = new IntOperand();
    emitOpcodeWithLabel((short) 115, endLabel);
    emitExpression(nullCoalesce.getRight(), true);
    placeLabel(endLabel);
  }

  /**
   * When this assertion starts a null-safe chain it owns the chain's label, bound after opcode
   * 114, so a null-safe step inside the operand that jumps to it skips the assertion as well.
   */
  private void emitNonNullAssertion(NotExpression assertion, boolean expectValue, IntOperand nullLabel) {
    boolean chainRoot = EcoreModelUtils.startsNullSafeChain(assertion);
    if (chainRoot) {
      nullLabel = new IntOperand();
    }
    emitExpressionWithNullJump(assertion.getOperand(), expectValue, nullLabel);
    emitOpcode((short) 114);
    if (chainRoot) {
      placeLabel(nullLabel);
    }
  }

  /**
   * Emits a property read (21) or a reference for assignment (20); properties of the global
   * context and of other modules use their own opcodes instead.
   */
  private void emitPropertyAccess(QualifiedAccess access, boolean expectValue, IntOperand nullLabel) {
    if (access.isSingleton()) {
      emitSingleton(access.getTypeDescriptor().getSingleType());
      return;
    }
    if (access.getReceiver() instanceof GenericRef) {
      emitGlobalProperty(access.getReferencedProperty(), expectValue);
      return;
    }
    if (access.getReceiver() instanceof ModuleRef) {
      emitOpcodeWithOperand(expectValue ? (short) 3 : (short) 2,
          literalConstant(MemberRefs.externalPropertyRef(access.getReferencedProperty())));
      return;
    }
    // Only the access that starts a null-safe chain creates the label and binds it after its own
    // instruction, so an opcode 85 emitted deeper in the receiver skips every access up to here.
    boolean chainRoot = EcoreModelUtils.startsNullSafeChain(access);
    if (chainRoot) {
      nullLabel = new IntOperand();
    }
    // A resolved property is named in its default language; an unresolved one uses the name as
    // written, which is then looked up at run time.
    ConstantOperand name = literalConstant(access.getReferencedProperty() != null
        ? access.getReferencedProperty().getQNames().inDefault() : access.getNameNode().getTerm());
    emitExpressionWithNullJump(access.getReceiver(), true, nullLabel);
    if (access.isNullSafe()) {
      emitOpcodeWithLabel((short) 85, nullLabel);
    }
    if (expectValue) {
      emitOpcodeWithOperand((short) 21, name);
    } else {
      emitOpcodeWithOperand((short) 20, name);
    }
    if (chainRoot) {
      placeLabel(nullLabel);
    }
  }

  /**
   * Emits a call written as receiver.method(args): global and other-module receivers take direct
   * paths; otherwise the receiver is evaluated with the chain's null label, then arguments, opcode
   * 40 and opcode 41 with the target.
   */
  private void emitMethodAccess(MethodAccess access, IntOperand nullLabel) {
    if (access.getReceiver() instanceof GenericRef) {
      emitGlobalCall(access.getMetaMethod(), access.getArguments(), isResultUsed(access));
      return;
    }
    if (access.getReceiver() instanceof ModuleRef) {
      emitLocation(access.getTarget());
      emitCall(emitArguments(null, access.getMetaMethod(), access.getArguments()), isResultUsed(access), (short) 4);
      emitOpcodeWithOperand((short) 41, literalConstant(MemberRefs.externalMethodRef(access.getMetaMethod())));
      emitLocationEnd(access);
      return;
    }
    boolean chainRoot = EcoreModelUtils.startsNullSafeChain(access);
    if (chainRoot) {
      nullLabel = new IntOperand();
    }
    emitExpressionWithNullJump(access.getReceiver(), true, nullLabel);
    if (access.isNullSafe()) {
      emitOpcodeWithLabel((short) 85, nullLabel);
    }
    // For a lambda-typed property the property value is read from the receiver by English name
    // before the arguments are pushed.
    if (access.getMetaMethod() instanceof LambdaCallMethod) {
      emitOpcodeWithOperand((short) 21,
          literalConstant(((LambdaCallMethod) access.getMetaMethod()).getProperty().getQNames().en()));
    }
    emitLocation(access.getTarget());
    IG5Type type = null;
    int kind;
    // Call kinds: 5 for lambda calls, 2 for instance calls, 2 for a static call on an enum
    // receiver whose method comes from the enum base, and 3 for other static calls, where the
    // receiver's constant value is the owner type.
    if (access.getMetaMethod() instanceof LambdaCallMethod) {
      kind = 5;
    } else if (!access.isStatic()) {
      kind = 2;
      if (access.getMetaMethod() != null) {
        type = CompilerTypeUtils.unwrapSingle(access.getReceiver().getTypeDescriptor()).getSingleType();
      }
    } else if (access.getReceiver().getConstantValue() instanceof G5EnumType
        && access.getMetaMethod().owner().hasBaseWithSpec(EnumTypeG5Type.INSTANCE)) {
      kind = 2;
      type = (G5EnumType) access.getReceiver().getConstantValue();
    } else {
      kind = 3;
      type = (IG5Type) access.getReceiver().getConstantValue();
    }
    emitCall(emitArguments(type, access.getMetaMethod(), access.getArguments()), isResultUsed(access), (short) kind);
    if (hasUnknownExplicitTypeArgs(access)) {
      emitOpcode((short) 116);
    }
    if (kind == 5) {
      if (hasUnknownMethodArgs(access)) {
        emitOpcode((short) 116);
      }
      emitOpcode((short) 41);
    } else if (access.getMetaMethod() == null) {
      emitOpcodeWithOperand((short) 41, literalConstant(access.getTarget().getTerm()));
    } else {
      if (hasUnknownMethodArgs(access)) {
        emitOpcode((short) 116);
      }
      // Only kind 3 asks methodRef for a static reference.
      emitOpcodeWithOperand((short) 41, literalConstant(methodRef(access.getMetaMethod(), kind == 3)));
    }
    emitLocationEnd(access);
    if (chainRoot) {
      placeLabel(nullLabel);
    }
  }

  /**
   * Evaluates receiver then index, converts the index to the indexer's type or emits 116 when the
   * access is unresolved, then reads (23) or references (22) the element; it emits no 85 itself
   * and only passes the chain's label to its receiver.
   */
  private void emitIndexAccess(IndexAccess access, boolean expectValue, IntOperand nullLabel) {
    boolean chainRoot = EcoreModelUtils.startsNullSafeChain(access);
    if (chainRoot) {
      nullLabel = new IntOperand();
    }
    emitExpressionWithNullJump(access.getReceiver(), true, nullLabel);
    emitExpression(access.getIndex(), true);
    if (!isUnresolvedReference(access)) {
      emitImplicitConversion(access.getIndexType(), access.getIndex());
    } else {
      emitOpcode((short) 116);
    }
    if (expectValue) {
      emitOpcode((short) 23);
    } else {
      emitOpcode((short) 22);
    }
    if (chainRoot) {
      placeLabel(nullLabel);
    }
  }

  /**
   * Arguments are converted against the instantiated type; with a resolved constructor opcode 130
   * gets that constructor's parameter reference, and a generic type is pushed as a constant after
   * the arguments; without one 130 gets the type itself.
   */
  private void emitTypeInstantiation(TypeInstantiation instantiation) {
    emitLocation(instantiation);
    IG5Type type = instantiation.getTypeReference().getType();
    emitCall(emitArguments(type, instantiation.getConstructor(), instantiation.getArguments()), false, (short) 0);
    if (instantiation.getConstructor() != null) {
      if (type instanceof G5GenType) {
        emitOpcodeWithOperand((short) 1, literalConstant(type));
      }
      emitOpcodeWithOperand((short) 130, literalConstant(parameterCollectionRef(instantiation.getConstructor())));
    } else {
      emitOpcodeWithOperand((short) 130, literalConstant(type));
    }
    emitLocationEnd(instantiation);
  }

  /**
   * A constant list node with elements is rebuilt from its evaluated elements with 40 (kind 6,
   * result used) and 17; an empty list, and every other value except undefined and booleans, is
   * pushed as one interned constant.
   */
  private void emitConstant(ExpressionNode node, Object value) {
    if (node instanceof ListNode) {
      ListNode composite = (ListNode) node;
      if (composite.getExpressions().isEmpty()) {
        emitOpcodeWithOperand((short) 1, literalConstant(value));
      } else {
        for (Expression element : composite.getExpressions()) {
          emitExpression(element, true);
        }
        emitCall(composite.getExpressions().size(), true, (short) 6);
        emitOpcodeWithOperand((short) 17, literalConstant(value));
      }
    } else if (value instanceof UndefinedG5Type.UndefinedValue) {
      emitOpcode((short) 12);
    } else if (value instanceof Boolean) {
      // Booleans and undefined have their own opcodes (11, 10, 12) and use no constant slot.
      emitOpcode(((Boolean) value).booleanValue() ? (short) 11 : (short) 10);
    } else {
      emitOpcodeWithOperand((short) 1, literalConstant(value));
    }
  }

  /**
   * Emits a lambda's body inline inside the enclosing routine, preceded by a jump over it to exit
   * and followed by the instruction that creates the lambda value.
   */
  private void emitLambda(LambdaExpression lambda) {
    IntOperand exit = new IntOperand();
    emitOpcodeWithLabel((short) 80, exit);

    TypeDescriptor lambdaType = lambda.getReturnType();
    QNames parentName = this.currentFunctionBuilder.getNames();
    String lambdaName = lambdaSuffixName(lambda);
    int anonymCount = this.currentFunctionBuilder.nextValueId();
    // The routine name is the parent's English name, "$", the suffix and a counter; e.g. a lambda
    // passed as argument "handler" inside "Run" with counter 3 is named "Run$handler3".
    QNames functionQName = QNames.create(parentName.getNamespace(), Term.term(parentName.enName() + "$" + lambdaName + anonymCount));
    FunctionBuilder previousFunctionBuilder = this.currentFunctionBuilder;
    this.currentFunctionBuilder = imageBuilder.addRoutine(functionQName, false,
        false, Collections.emptySet());
    this.currentFunctionBuilder.setLambda(true);
    boolean returnsValue = lambdaType != null && !TypeDescriptor.VOID.equals(lambdaType);
    // A lambda with a non-void return type is marked as returning a value, the same flag
    // methodBuilder sets for value-returning methods.
    this.currentFunctionBuilder.setReturnsValue(returnsValue);
    if (returnsValue) {
      this.currentFunctionBuilder.setTypes(GenericUtils.typesUser(lambdaType.getTypeSet()));
    }
    this.currentFunctionBuilder.setVisibility(VisibilityScope.LOCAL);
    this.currentFunctionBuilder.setEntryAddress(this.imageBuilder.instructionCount());
    emitParameters(lambda.getParameters());

    final InstructionBuilder instructionBuilder;
    // Captured properties become extra parameters after the declared ones; the creating
    // instruction is built in the enclosing routine with one operand per outer variable, in the
    // same order.
    if (!lambda.getCapturedProperties().isEmpty()) {
      instructionBuilder = previousFunctionBuilder.newInstruction();
      for (ICompileTimeMetaProperty localVar : lambda.getCapturedProperties()) {
        VariableBuilder varBuilder = createPropertyBuilder(localVar, lambda);
        instructionBuilder.addOperand(
            varBuilder.getOperand());
      }
      instructionBuilder.setOpcode(this.currentFunctionBuilder.getOperand());
    } else {
      instructionBuilder = null;
    }
    emitStatements(lambda.getStatements());
    placeLabel(this.currentFunctionBuilder.getReturnLabel());
    emitOpcode((short) 120);
    emitLocationEnd(lambda);
    placeLabel(exit);
    if (!lambda.getCapturedProperties().isEmpty()) {
      // With captures the prepared instruction is emitted with opcode 6; without captures opcode 7
      // refers to the routine, with its index encoded as not external.
      emitOpcodeWithOperand((short) 6, instructionBuilder);
    } else {
      emitOpcodeWithOperand((short) 7,
          mapOperand(this.currentFunctionBuilder, index -> FunctionOperands.encode(index, false)));
    }
    // The lambda's capture map is dropped once its body is done, so a later lambda starts with no
    // bindings.
    this.currentFunctionBuilder = previousFunctionBuilder;
    this.boundPropertiesByOwner.remove(lambda);
  }

  /**
   * Picks a readable part for a lambda's routine name: the argument name or the parameter name at
   * its position in the resolved method or constructor, the name of the declared field, or the
   * name on the left of an assignment; otherwise "".
   */
  private String lambdaSuffixName(LambdaExpression lambdaExpression) {
    if (lambdaExpression.eContainmentFeature() == ModelPackage.Literals.NAMED_ITEM__ARGUMENT_VALUE) {
      NamedItem namedItem = (NamedItem) lambdaExpression.eContainer();
      if (G5Strings.isNotNullOrEmpty(namedItem.getName())) {
        return namedItem.getName();
      }
      ArgumentList argumentList = (ArgumentList) namedItem.eContainer();
      // The parameter name is taken at the argument's position, in the compiler's language.
      int i = OperatorUtils.positionOf(argumentList, namedItem);
      EObject argumentParent = argumentList.eContainer();
      if (argumentParent instanceof GenericNode) {
        GenericNode<?> genericNode = (GenericNode<?>) argumentParent;
        if (genericNode.getMetaMethod() != null) {
          return genericNode.getMetaMethod().getParameterName(i, langAlias);
        }
      } else if (argumentParent instanceof TypeInstantiation) {
        TypeInstantiation instantiation = (TypeInstantiation) argumentParent;
        if (instantiation.getConstructor() != null) {
          return instantiation.getConstructor().getParameterName(i, langAlias);
        }
      }
    }
    EObject lambdaParent = lambdaExpression.eContainer();
    if (lambdaParent instanceof ParenthesizedExpression) {
      lambdaParent = lambdaParent.eContainer();
    }
    if (lambdaParent instanceof FieldDeclaration) {
      return ((FieldDeclaration) lambdaParent).getName();
    }
    if (lambdaExpression.eContainmentFeature() == ModelPackage.Literals.ASSIGNMENT_STATEMENT__RIGHT) {
      Expression parentAccess = ((AssignmentStatement) lambdaParent).getLeft();
      if (parentAccess instanceof NamedTypeRef) {
        return ((NamedTypeRef) parentAccess).getName();
      }
      if (parentAccess instanceof QualifiedAccess) {
        return ((QualifiedAccess) parentAccess).getNameNode().getName();
      }
    }
    return "";
  }

  /**
   * The cast requires the statement to sit directly in a lambda; a non-void lambda hands the value
   * over with opcode 32, then open blocks are closed with 102.
   */
  private void emitExpressionStatement(ExpressionStatement statement) {
    emitExpression(statement.getExpression(), true);
    if (!((LambdaExpression) statement.eContainer()).getReturnType().equals(TypeDescriptor.VOID)) {
      emitOpcode((short) 32);
    }
    int depth = EcoreModelUtils.blockDepth(statement);
    if (depth > 0) {
      emitOpcodeWithInt((short) 102, depth);
    }
  }

  /**
   * Emits a method reference as a function value. typeParams is the generic parameter count minus
   * one, minus one more when the reference takes a receiver; e.g. a type with 4 generic parameters
   * taking a receiver and a method with 3 parameters gives typeParams 2 and argumentCount 1.
   */
  private void emitMethodReference(ArgumentNode reference) {
    G5GenType type = (G5GenType) reference.getTypeDescriptor().getSingleType();
    IParameterCollection collection = reference.getMethod();
    int implicitTypeParams = !CompilerTypeUtils.takesReceiver(reference) ? 0 : 1;
    int typeParams = type.getSpec().genParamsCount() - 1 - implicitTypeParams;
    int argumentCount = collection.getParametersCount() - typeParams;
    assert argumentCount >= 0;
    if (reference.isSingleton()) {
      emitSingleton(reference.getInstanceType());
      emitTypeArguments(reference, argumentCount);
      // Opcode 9 gets the member reference index shifted left by one with the low bit clear; the
      // dynamic case below sets that bit, e.g. index 5 becomes 10 or 11.
      emitOpcodeWithOperand((short) 9,
          mapOperand(literalConstant(memberRef(reference)), index -> index << 1));
    } else if (reference.isModuleType() && !isInInstanceMethod(reference)
        && reference.getInstanceType() != null) {
      emitOpcodeWithOperand((short) 1, literalConstant(reference.getInstanceType()));
      emitTypeArguments(reference, argumentCount);
      emitOpcodeWithOperand((short) 8, literalConstant(memberRef(reference)));
    } else if (reference.isModuleType()) {
      if (reference.isStatic() && reference.getExplicitOwner() == null) {
        IG5Type moduleType = moduleTree.getModuleType();
        // A static enum method owned by the enum base type is referenced on the enum-type form of
        // the module type.
        if (moduleType instanceof G5EnumType && reference.getMethod().owner() == EnumTypeG5Type.INSTANCE) {
          moduleType = EnumTypeG5Type.of(moduleType);
        }
        emitOpcodeWithOperand((short) 1, literalConstant(moduleType));
        emitTypeArguments(reference, argumentCount);
        emitOpcodeWithOperand((short) 8, literalConstant(memberRef(reference)));
        return;
      }
      emitTypeArguments(reference, argumentCount);
      ICompileTimeMetaMethod method = (ICompileTimeMetaMethod) reference.getMethod();
      if (reference.isDynamic()) {
        emitOpcodeWithOperand((short) 9,
            mapOperand(literalConstant(memberRef(reference)), index -> index << 1 | 1));
      } else if (isExternalMethod(method)) {
        emitOpcodeWithOperand((short) 7,
            mapOperand(literalConstant(MemberRefs.externalMethodRef(method)),
                index -> FunctionOperands.encode(index, true)));
      } else {
        emitOpcodeWithOperand((short) 7,
            mapOperand(methodBuilder(method),
                index -> FunctionOperands.encode(index, false)));
      }
    } else if (reference.hasOuterInstance()) {
      // The outer instance is loaded and converted to the reference's instance type before the
      // type arguments are pushed.
      emitNameReference(reference.getOuterInstance(), true);
      emitImplicitConversion(TypeDescriptor.of(reference.getInstanceType()),
          reference.getOuterInstance());
      emitTypeArguments(reference, argumentCount);
      emitOpcodeWithOperand((short) 9,
          mapOperand(literalConstant(memberRef(reference)), index -> index << 1));
    } else {
      emitOpcodeWithOperand((short) 1, literalConstant(reference.getInstanceType()));
      emitTypeArguments(reference, argumentCount);
      emitOpcodeWithOperand((short) 8, literalConstant(memberRef(reference)));
    }
  }

  /**
   * False for static methods and for nodes outside any method declaration.
   */
  private boolean isInInstanceMethod(ExpressionNode node) {
    MethodDeclaration method = EcoreModelUtils.findAncestor(node, MethodDeclaration.class);
    if (method != null) {
      return !method.isStatic();
    }
    return false;
  }

  private MemberRefs.MemberRef memberRef(ArgumentNode reference) {
    return MemberRefs.forParameters(reference.getMethod(), reference.isStatic());
  }

  private MemberRefs.MemberRef methodRef(ICompileTimeMetaMethod method, boolean isStatic) {
    return MemberRefs.forParameters(method, isStatic);
  }

  private MemberRefs.MemberRef propertyRef(ICompileTimeMetaProperty property) {
    return MemberRefs.forProperty(property, false);
  }

  /**
   * Pushes the explicit type arguments in reverse order, unlike emitArguments, then opcode 16 with
   * the argument and type-argument counts packed by ArgumentCounts; nothing is emitted when there
   * are neither arguments nor generic arguments.
   */
  private void emitTypeArguments(ArgumentNode reference, int argumentCount) {
    IGeneric generic = reference.getGenericArgs();
    if (argumentCount == 0 && generic == null) {
      return;
    }
    if (generic != null) {
      List<G5TypeSet> typeArgs = generic.getTypeArgs();
      for (int i = typeArgs.size() - 1; i >= 0; i--) {
        emitOpcodeWithOperand((short) 1, literalConstant(G5TypeSet.typeSet(typeArgs.get(i))));
      }
    }
    emitOpcodeWithInt((short) 16,
        ArgumentCounts.encode(argumentCount, generic == null ? 0 : generic.getTypeArgCount()));
  }

  private MemberRefs.MemberRef parameterCollectionRef(IParameterCollection collection) {
    return MemberRefs.forParameters(collection, false);
  }

  /**
   * A cast to an unknown type emits only the operand; otherwise opcode 111 checks against the
   * single type or the union's type set.
   */
  private void emitCastExpression(CastExpression cast) {
    emitExpression(cast.getOperand(), true);
    TypeDescriptor type = cast.getTypeRef().getTypeDescriptor();
    if (type.isUnknown()) {
      return;
    }
    emitLocation(cast.getTypeRef());
    if (!type.isUnion()) {
      emitOpcodeWithOperand((short) 111, literalConstant(type.getSingleType()));
    } else {
      emitOpcodeWithOperand((short) 111, literalConstant(G5TypeSet.typeSet(type.getTypeSet())));
    }
    emitLocationEnd(cast.getTypeRef());
  }

  /**
   * The operand is missing in a switch case, where the selector is already loaded; the type is
   * always passed as a type set, and a negated check adds opcode 71, the code of NOT.
   */
  private void emitTypeCheck(TypeCheckExpression check) {
    if (check.getOperand() != null) {
      emitExpression(check.getOperand(), true);
    }
    TypeDescriptor type = check.getTypeRef().getTypeDescriptor();
    if (!type.isUnion()) {
      emitOpcodeWithOperand((short) 110, literalConstant(G5TypeSet.typeSet(new IG5Type[] {type.getSingleType()})));
    } else {
      emitOpcodeWithOperand((short) 110, literalConstant(G5TypeSet.typeSet(type.getTypeSet())));
    }
    if (check.isNegated()) {
      emitOpcode((short) 71);
    }
  }

  private void emitSkippedValue(OmittedArgument omitted) {
    emitOpcode((short) 13);
  }

  /**
   * Parts and part kinds are parallel lists, and each non-text part takes the next template
   * expression. Values that are not strings get opcode 49 (1 for PERCENT parts, 0 otherwise) and
   * every part after the first is joined with opcode 50; e.g. "Total: " then an int gives
   * constant, int, 49 0, 50.
   */
  private void emitStringTemplate(StringTemplate template) {
    if (template.hasErrors()) {
      throw new IllegalStateException();
    }
    int partIndex = 0;
    int expressionIndex = 0;
    for (String part : template.getParts()) {
      TemplatePartKind kind = template.getPartKinds().get(partIndex);
      if (kind != TemplatePartKind.TEXT) {
        Expression expression = template.getExpressions().get(expressionIndex);
        emitExpression(expression, true);
        if (!TypeDescriptor.STRING.equals(expression.getTypeDescriptor())) {
          if (kind == TemplatePartKind.PERCENT) {
            emitOpcodeWithInt((short) 49, 1);
          } else {
            emitOpcodeWithInt((short) 49, 0);
          }
        }
        if (partIndex != 0) {
          emitOpcode((short) 50);
        }
        expressionIndex++;
      } else {
        emitOpcodeWithOperand((short) 1, literalConstant(part));
        if (partIndex != 0) {
          emitOpcode((short) 50);
        }
      }
      partIndex++;
    }
  }

  /**
   * Pushes the prefix constant, then the operand, then opcode 49 with 2.
   */
  private void emitStringConcat(StringConcat concat) {
    emitOpcodeWithOperand((short) 1, literalConstant(concat.getPrefix()));

    emitExpression(concat.getOperand(), true);
    emitOpcodeWithInt((short) 49, 2);
  }

  /**
   * Layout: condition, 81→else, then-value, 80→end, else: else-value, end; only one branch is
   * evaluated.
   */
  private void emitTernary(ConditionalExpression ternary) {
    emitExpression(ternary.getCondition(), true);
    IntOperand elseCode = new IntOperand();
    emitOpcodeWithLabel((short) 81, elseCode);

    emitExpression(ternary.getThenExpression(), true);

    IntOperand endIf = new IntOperand();
    emitOpcodeWithLabel((short) 80, endIf);
    placeLabel(elseCode);
    emitExpression(ternary.getElseExpression(), true);
    placeLabel(endIf);
  }

  private void emitBlockStatement(BlockStatement blockStatement) {
    emitStatements(blockStatement.getStatements());
    emitStackDepthIfChanged(blockStatement);
  }

  /**
   * Sets, arrays and maps use opcodes 141, 140 and 142; the literal's type must be a single
   * generic type.
   */
  private void emitCollectionLiteral(CollectionLiteral literal) {
    switch (literal.getKind()) {
      case SET:
        emitCollectionLiteral((short) 141, (G5GenType) literal.getTypeDescriptor().getSingleType(),
            literal.getElements());
        break;
      case ARRAY:
        emitCollectionLiteral((short) 140, (G5GenType) literal.getTypeDescriptor().getSingleType(),
            literal.getElements());
        break;
      case MAP:
        emitCollectionLiteral((short) 142, (G5GenType) literal.getTypeDescriptor().getSingleType(),
            literal.getElements());
        break;
      default:
        throw new IllegalStateBslException("" + literal.getKind());
    }
  }

  /**
   * Every element is converted to the first type argument, except that for a map the odd positions
   * take the second; e.g. a map literal [k1, v1, k2, v2] converts k1 and k2 to the key type and v1
   * and v2 to the value type.
   */
  private void emitCollectionLiteral(short opcode, G5GenType type, List<Expression> elements) {
    TypeDescriptor elementType = TypeDescriptor.ofTypes(type.typeArg(0));
    // for maps every second element is a value
    TypeDescriptor valueType = type.getGenericBase(ReadableMapG5Type.INSTANCE) != null
        ? TypeDescriptor.ofTypes(type.typeArg(1)) : elementType;
    for (int i = 0; i < elements.size(); i++) {
      Expression element = elements.get(i);
      emitExpression(element, true);
      emitImplicitConversion(i % 2 == 0 ? elementType : valueType, element);
    }
    // The count passed to 40 is the element count, so a map literal of 2 entries passes 4.
    emitCall(elements.size(), false, (short) 0);
    emitOpcodeWithOperand(opcode, literalConstant(type));
  }

  /**
   * Returns the single builder of a method of this module, creating it the first time, which may
   * be at a call site before the method itself is emitted; a method with a return value is marked
   * so and gets its return types.
   */
  private FunctionBuilder methodBuilder(ICompileTimeMetaMethod method) {
    FunctionBuilder existing = methodBuilders.get(method);
    if (existing != null) {
      return existing;
    }
    assert !isExternalMethod(method);
    FunctionBuilder builder = imageBuilder.addRoutine(method.getQNames(), method.isAbstract(),
        method.isOverride(), method.getAnnotations());
    methodBuilders.put(method, builder);
    // Methods that return a value are marked so and get their return types.
    if (method.hasReturnValue()) {
      builder.setReturnsValue(true);
      builder.setTypes(GenericUtils.typesUser(method.getReturnTypes()));
    }
    builder.setVisibility(method.getVisibilityScope());
    return builder;
  }

  /**
   * Returns a property's slot, creating it in the current routine on first use; a property first
   * seen inside a lambda therefore gets its slot in the lambda's routine.
   */
  private VariableBuilder propertyBuilder(ICompileTimeMetaProperty property) {
    VariableBuilder existing = propertyBuilders.get(property);
    if (existing != null) {
      return existing;
    }
    assert !isExternalProperty(property);
    VariableBuilder builder = currentFunctionBuilder.newChild(property.getQNames());
    propertyBuilders.put(property, builder);
    return builder;
  }

  /**
   * The image keeps one constant slot per value, and the returned operand refers to it.
   */
  private ConstantOperand literalConstant(Object value) {
    return imageBuilder.internConstant(value);
  }

  private void emitLocation(ExpressionNode node) {
    LineAndColumn position = EcoreModelUtils.startOf(node);
    imageBuilder.addPosition(position.getLine(), position.getColumn());
  }

  private void emitLocationEnd(ExpressionNode node) {
    LineAndColumn position = EcoreModelUtils.endOf(node);
    imageBuilder.addLastPosition(position.getLine(), position.getColumn());
  }

  private void emitOpcode(short opcode) {
    imageBuilder.addInstruction(opcode);
  }

  private void emitOpcodeWithLabel(short opcode, IntOperand label) {
    imageBuilder.addReferenceInstruction(opcode, label);
  }

  private void emitOpcodeWithInt(short opcode, int value) {
    imageBuilder.addOperandInstruction(opcode, value);
  }

  /**
   * The mapping runs each time the operand is read, so it sees indexes and labels assigned after
   * the instruction was emitted.
   */
  private static Operand mapOperand(Operand operand, Function<Integer, Integer> mapping) {
    return () -> mapping.apply(operand.getOperand());
  }

  /**
   * e.g. a variable whose operand becomes 4 yields 5.
   */
  private static Operand offsetOperand(Operand operand, int offset) {
    return mapOperand(operand, value -> value + offset);
  }

  private void emitOpcodeWithOperand(short opcode, Operand operand) {
    imageBuilder.addReferenceInstruction(opcode, operand);
  }

  private void emitSingleton(IG5Type type) {
    assert type instanceof G5SingletonType;
    emitOpcodeWithOperand((short) 15, literalConstant(type));
  }

  private int emitLocalRef(VariableBuilder variable) {
    return imageBuilder.addReferenceInstruction((short) 4, variable);
  }

  private void emitLocalValue(VariableBuilder variable) {
    imageBuilder.addReferenceInstruction((short) 5, variable);
  }

  /**
   * Binds the label to the value returned for this reference instruction; used only for the
   * continue target of range loops.
   */
  private void emitLocalRefAtLabel(VariableBuilder variable, IntOperand label) {
    label.setOperand(emitLocalRef(variable));
  }

  /**
   * Only AND and OR emit a jump (83 and 84); other operators emit nothing here.
   */
  private void emitShortCircuit(BinaryOperator operator, Operand exitLabel) {
    switch (operator) {
      case AND:
        emitOpcodeWithOperand((short) 83, exitLabel);
        break;
      case OR:
        emitOpcodeWithOperand((short) 84, exitLabel);
        break;
      default:
        break;
    }
  }

  /**
   * Binds a label to the index of the next instruction, so jumps to it land on whatever is emitted
   * next.
   */
  private void placeLabel(IntOperand label) {
    label.setOperand(imageBuilder.instructionCount());
  }

  private int currentCodeOffset() {
    return imageBuilder.instructionCount();
  }

  /**
   * Lambda calls are never external; any method that is not a MetaMethod is external, and a
   * MetaMethod is external when its module name differs from this module's.
   */
  private boolean isExternalMethod(ICompileTimeMetaMethod method) {
    if (method instanceof LambdaCallMethod) {
      return false;
    }
    if (!(method instanceof MetaMethod)) {
      return true;
    }
    return !((MetaMethod) method).getModuleName().equals(moduleName);
  }

  /**
   * A MetaConstant or CtMetaProperty is external when its module differs; any other kind of
   * property is external.
   */
  private boolean isExternalProperty(ICompileTimeMetaProperty property) {
    if (property instanceof MetaConstant) {
      return !((MetaConstant) property).getModuleName().equals(moduleName);
    }
    if (!(property instanceof CtMetaProperty)) {
      return true;
    }
    return !((CtMetaProperty) property).getModuleName().equals(moduleName);
  }

  /**
   * AND and OR share code 113, which emitBinaryExpression emits only when the right side is not
   * boolean.
   */
  private static short binaryOpcode(BinaryOperator operator) {
    switch (operator) {
      case AND:
      case OR:
        return 113;
      case LESS_OR_EQUAL:
        return 63;
      case GREATER_OR_EQUAL:
        return 65;
      case EQUAL:
        return 60;
      case GREATER:
        return 64;
      case LESS:
        return 62;
      case NOT_EQUAL:
        return 61;
      case PLUS:
        return 50;
      case MINUS:
        return 51;
      case MULTIPLY:
        return 52;
      case DIVIDE:
        return 53;
      case MODULO:
        return 54;
      case POWER:
        return 55;
      default:
        throw new IllegalArgumentException("Unexpected binary operation " + operator);
    }
  }

  /**
   * The code returned is the int operand of opcode 31 in emitAssignment.
   */
  private static short assignOpcode(AssignOperator operator) {
    switch (operator) {
      case PLUS_ASSIGN:
        return 0;
      case MINUS_ASSIGN:
        return 1;
      case MULTIPLY_ASSIGN:
        return 2;
      case DIVIDE_ASSIGN:
        return 4;
      default:
        throw new IllegalArgumentException("Unexpected assugn operation " + operator);
    }
  }

  private static short unaryOpcode(UnaryOperator operator) {
    switch (operator) {
      case NOT:
        return 71;
      case MINUS:
        return 70;
      case PLUS:
        return 112;
      default:
        throw new IllegalArgumentException("Unexpected unary operation " + operator);
    }
  }

  /**
   * True while a lambda's routine is current, because emitFunction makes current and root the same
   * builder and only emitLambda changes the current one.
   */
  private boolean isInLambda() {
    return currentFunctionBuilder != rootFunctionBuilder;
  }

  /**
   * A call's result counts as used unless the tree marks it discarded or the call's type is VOID.
   */
  private boolean isResultUsed(GenericNode<?> node) {
    return !EcoreModelUtils.isResultDiscarded(node) && !node.getTypeDescriptor().equals(TypeDescriptor.VOID);
  }
}
