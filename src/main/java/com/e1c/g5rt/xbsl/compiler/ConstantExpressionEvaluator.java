/*
 * Folds expressions of a parsed module into constant values at compile time and stores each result
 * on the expression node itself. evaluate checks the node's cached flag, then evaluateInternal
 * dispatches on the node kind to a specialized method. Those methods recurse back through evaluate
 * for their subexpressions, so one uncomputable part makes the whole expression null. Simple-type
 * literals are parsed from their presentation text, and parse failures become diagnostics. Other
 * literal types go through the data scope's namespace resolver, with an argument accessor built
 * over the literal's items. Runtime operations run against a compile-time process and environment,
 * and UnsupportedOperation or RuntimeAbort marks a value as not computable.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5SimpleType;
import com.e1c.g5rt.types.G5Types;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.base.BytesG5Type;
import com.e1c.g5rt.types.base.DateG5Type;
import com.e1c.g5rt.types.base.DateTimeG5Type;
import com.e1c.g5rt.types.base.InstantG5Type;
import com.e1c.g5rt.types.base.TimeG5Type;
import com.e1c.g5rt.types.base.TimeZoneG5Type;
import com.e1c.g5rt.types.base.UuidG5Type;
import com.e1c.g5rt.types.base.VersionG5Type;
import com.e1c.g5rt.types.pattern.G5Pattern;
import com.e1c.g5rt.types.pattern.exceptions.IllegalRegularExpressionException;
import com.e1c.g5rt.types.utils.DateTimeUtils;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.vals.G5Version;
import com.e1c.g5rt.utils.common.G5Strings;
import com.e1c.g5rt.utils.common.collections.Pair;
import com.e1c.g5rt.xbsl.api.BslException;
import com.e1c.g5rt.xbsl.api.IBslProcess;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.IRuntimeEnvironment;
import com.e1c.g5rt.xbsl.api.exceptions.IllegalFormatBslException;
import com.e1c.g5rt.xbsl.compiler.CompileDiagnostic.Severity;
import com.e1c.g5rt.xbsl.engine.corelib.impl.BytesFunctions;
import com.e1c.g5rt.xbsl.engine.image.constant.ConstantFactory;
import com.e1c.g5rt.xbsl.engine.runtime.BslOperations;
import com.e1c.g5rt.xbsl.engine.runtime.MetaObjectFactory;
import com.e1c.g5rt.xbsl.language.G5NodeUtils;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.CollectionKind;
import com.e1c.g5rt.xbsl.language.model.CollectionLiteral;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.ConditionalExpression;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.EcoreModelUtils;
import com.e1c.g5rt.xbsl.language.model.EnumItem;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.ListNode;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.SwitchStatement;
import com.e1c.g5rt.xbsl.language.model.PatternLiteral;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.TemplatePartKind;
import com.e1c.g5rt.xbsl.language.model.TypeCheckExpression;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.TypeResolution;
import com.e1c.g5rt.xbsl.language.model.TypedLiteral;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryOperator;
import com.eatthepath.uuid.FastUUID;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.threeten.bp.DateTimeException;
import org.threeten.bp.ZoneId;

/**
 * Evaluates constant expressions. On evaluation error, produces a message.
 */
abstract class ConstantExpressionEvaluator extends BaseEvaluator {

	/**
	 * Matches one whitespace character; parseBytesLiteral uses it to strip all spaces and line
	 * breaks before hex decoding.
	 */
	private static final Pattern whitespacePattern = Pattern.compile("\\s");

	/**
	 * The compile-time process and its environment are passed to BslOperations, so operators
	 * behave as they would at run time.
	 */
	private final IBslProcess process = CompileProcess.INSTANCE;
	private final IRuntimeEnvironment environment = process.getEnvironment();

	ConstantExpressionEvaluator(CompileContextBuilder cc) {
		super(cc);
	}

	/**
	 * Returns the value of the expression, or {@code null} if the value cannot be calculated as a constant.
	 * @param element the expression to evaluate
	 * @return the value or {@code null} if the value cannot be calculated as a constant
	 */
	@Override
	@Nullable
	Object evaluate(final Expression element) {
		// A null expression yields null and nothing is cached.
		if (element == null)
			return null;
		// A null result is cached too, so a failing expression is evaluated, and its errors
		// reported, only once.
		if (element.isEvaluated())
			return element.getConstantValue();

		// The flag and value are stored only after evaluateInternal returns normally; an uncaught
		// exception such as IllegalStateException leaves the node unevaluated.
		Object result = evaluateInternal(element);
		element.setEvaluated(true);
		element.setConstantValue(result);
		return result;
	}

	@Nullable
	private Object evaluateInternal(final Expression element) {
		if (element == null)
			return null;
		if (element.isEvaluated())
			return element.getConstantValue();
		// A value already stored on the node without the flag is taken as final; the flag is set
		// and dispatch is skipped.
		if (element.getConstantValue() != null) {
			element.setEvaluated(true);
			return element.getConstantValue();
		}

		// Parentheses are unwrapped outside the try block; the inner node caches its own value,
		// and the outer call to evaluate caches the same value here.
		if (element instanceof ParenthesizedExpression) {
			return evaluate(((ParenthesizedExpression) element).getExpression());
		}

		try {
			if (element instanceof TypeExpression) {
				return evaluateTypeExpression((TypeExpression) element);
			}
			if (element instanceof TypedLiteral) {
				return evaluateTypedLiteral((TypedLiteral) element);
			}
			if (element instanceof ListNode) {
				return evaluateStructLiteral((ListNode) element);
			}
			if (element instanceof StringTemplate) {
				return evaluateStringTemplate((StringTemplate) element);
			}
			if (element instanceof PatternLiteral) {
				return evaluatePatternLiteral((PatternLiteral) element);
			}
			if (element instanceof CollectionLiteral) {
				return evaluateCollectionLiteral((CollectionLiteral) element);
			}
			if (element instanceof UnaryExpression) {
				return evaluateUnary((UnaryExpression) element);
			}
			if (element instanceof BinaryExpression) {
				return evaluateBinary((BinaryExpression) element);
			}
			if (element instanceof QualifiedAccess) {
				return evaluateReference((QualifiedAccess) element);
			}
			if (element instanceof NamedTypeRef) {
				return evaluateConstantReference((NamedTypeRef) element);
			}
			if (element instanceof TypeCheckExpression) {
				return evaluateTypeCheck((TypeCheckExpression) element);
			}
			if (element instanceof ConditionalExpression) {
				return evaluateConditional((ConditionalExpression) element);
			}
		} catch (BslException e) {
			// A runtime error such as a failing operator becomes a diagnostic on this element and
			// null, without the uncomputable report below.
			reportError(e.getRawMessage(), element);
			return null;
		} catch (CompileProcess.UnsupportedOperation | MetaObjectFactory.RuntimeAbort e) {
			// ignore
		}

		// Reached when no branch matches the node kind, or after UnsupportedOperation or
		// RuntimeAbort was caught.
		return reportUncomputable(element);
	}

	private Object evaluatePatternLiteral(PatternLiteral element) {
		String value = G5Strings.nullToEmptyString(element.getSource());
		// Unescapes quotes: the source a\'b becomes a'b before it is compiled as a pattern.
		value = value.replaceAll("\\\\'", "'");

		try {
			return new G5Pattern(value);
		} catch (IllegalRegularExpressionException e) {
			// An invalid regular expression yields null and a diagnostic with the PATTERN_SYNTAX
			// code.
			reportError(e.getMessage(), element, DiagnosticCode.PATTERN_SYNTAX);
			return null;
		}
	}

	private Object evaluateStructLiteral(ListNode element) {
		G5SimpleType type = findSimpleType(element.getTypeName());
		if (type == null) {
			INode node = G5NodeUtils.getFirstNotHidden(NodeModelUtils.getNode(element));
			// A type name known to the other environment's resolver gets its own message; any
			// other unknown name is reported as an unknown literal, with the text of the first
			// non-hidden node.
			if (context.extraResolver != null && context.extraResolver.hasType(element.getTypeName())) {
				reportError(IMessageList.Messages.type__0__in_other_env(node.getText()), element, node, DiagnosticCode.OTHER_ENV_TYPE);
			} else {
				reportError(IMessageList.Messages.unknown_literal__0(node.getText()), element, node, DiagnosticCode.UNKNOWN_LITERAL);
			}
			return null;
		}
		// The list node itself is passed on, so its items serve as the literal's arguments.
		return createLiteral(element, type, element.getPresentation());
	}

	private Object createLiteral(ExpressionNode node, G5SimpleType type, String presentation) {
		// The resolution is set on the node before the namespace term is resolved, and becomes
		// UNRESOLVED when the data scope finds no type.
		IG5Type baseType = this.context.dataScope.findType(context.moduleName, type, presentation, node);
		if (baseType == null) {
			node.setResolution(TypeResolution.UNRESOLVED);
		} else {
			node.setResolution(TypeResolution.ofType(baseType));
		}

		NamespaceTerm namespace = context.moduleName.namespace;
		TypeResolver.ResolverContext args = createArgumentAccessor(node);
		// Each item is typed and evaluated up front and the results are discarded; this leaves
		// diagnostics and cached values on the item nodes before resolveNamespaceTerm reads them.
		for (int i = 0; i < args.getCount(); ++i) {
			args.getNode(i);
			args.getValue(i);
		}
		// The resolver gets a callback that maps a type to its meta object at this node, plus the
		// accessor over the arguments.
		return context.dataScope.resolveNamespaceTerm(type, presentation, node, namespace, getImportContext(), (t) -> metaObjectOf(t, node), args);
	}

	private Object evaluateTypeExpression(final TypeExpression element) {
		if (element.getTypeReference() == null) {
			reportError(IMessageList.Messages.type_is_expected(), element, DiagnosticCode.BAD_LITERAL);
			return null;
		}
		// The referenced type is resolved in place, and the resolved type object itself is the
		// expression's value.
		resolveTypeReference(element.getTypeReference(), true);
		return element.getTypeReference().getType();
	}

	private Object evaluateStringTemplate(StringTemplate element) {
		// A template already normalized is not normalized (and reported) again.
		if (element.getPartKinds().isEmpty()) {
			TextBlockProcessor.normalize(element, diagnostics);
		}
		// A template with no expression parts is the concatenation of its parts.
		if (element.isConstant()) {
			return String.join("", element.getParts());
		}

		StringBuilder str = new StringBuilder();
		int partIndex = 0;
		int exprIndex = 0;
		// Parts and part kinds share one index, and an expression is consumed only for a non-text
		// part; with kinds TEXT, PERCENT, TEXT, expression 0 is used once.
		for (String part : element.getParts()) {
			TemplatePartKind kind = element.getPartKinds().get(partIndex++);
			if (kind == TemplatePartKind.TEXT) {
				str.append(part);
				continue;
			}

			Expression expr = element.getExpressions().get(exprIndex++);
			Object value = evaluate(expr);
			// One non-constant embedded expression makes the whole template null.
			if (isNull(value)) {
				return null;
			}

			// PERCENT parts use the value's presentation; the other parts use string conversion.
			if (kind == TemplatePartKind.PERCENT) {
				str.append(BslOperations.presentation(process, presentable(value)));
			} else { // CONVERSION
				str.append(BslOperations.toString(process, presentable(value)));
			}
		}

		return str.toString();
	}

	/** The value, unless it is an item of a declared enum: the runtime shows that, as it shows a Boolean in its language. */
	private static Object presentable(Object value) {
		if (value instanceof EnumItem) {
			// The exception makes evaluateInternal treat the enclosing expression as uncomputable.
			throw CompileProcess.UnsupportedOperation.INSTANCE;
		}
		return value;
	}

	private Object evaluateConstantReference(NamedTypeRef element) {
		// An unresolved reference yields null without a diagnostic.
		if (element.getReferencedProperty() == null) {
			return null;
		}

		// Only a meta constant supplies a value; any other referenced property is uncomputable.
		if (element.getReferencedProperty() instanceof IMetaConstant) {
			return ((IMetaConstant) element.getReferencedProperty()).getValue();
		} else {
			return reportUncomputable(element);
		}
	}

	private Object evaluateUnary(UnaryExpression element) {
		// A non-constant operand makes the unary expression null.
		final Object value = evaluate(element.getOperand());
		if (isNull(value)) {
			return null;
		}

		if (element.getOperator() == UnaryOperator.NOT) {
			return BslOperations.not(environment, value);
		}

		if (element.getOperator() == UnaryOperator.MINUS) {
			return BslOperations.negate(environment, value);
		}

		// Any operator other than NOT and MINUS returns the operand unchanged.
		return value;
	}

	private Object evaluateCollectionLiteral(CollectionLiteral element) {
		// Every element must be constant; the first null element aborts the literal.
		List<Object> list = new ArrayList<>(element.getElements().size());
		for (int index = 0; index < element.getElements().size(); index++) {
			Object value = evaluate(element.getElements().get(index));
			if (isNull(value)) {
				return null;
			}

			list.add(value);
		}

		G5GenType type = this.resolveContainerType(element);
		// A container type whose parameters are not all known gives null without a diagnostic.
		if (IG5Type.hasUnknownParams(type)) {
			return null;
		}

		// Map elements are counted in pairs, so an odd count such as 3 gives null.
		if (element.getKind() == CollectionKind.MAP && element.getElements().size() % 2 != 0) {
			return null;
		}

		return ConstantFactory.createConstant(list, type);
	}

	private Object evaluateConditional(ConditionalExpression element) {
		// All three operands are evaluated, with no short-circuiting: True ? 1 : x is null when x
		// is not constant.
		Object cond = evaluate(element.getCondition());
		if (isNull(cond)) {
			return null;
		}

		Object thenValue = evaluate(element.getThenExpression());
		if (isNull(thenValue)) {
			return null;
		}

		Object elseValue = evaluate(element.getElseExpression());
		if (isNull(elseValue)) {
			return null;
		}

		// The condition is cast with runtime rules only once the value of each branch is known.
		return BslOperations.castToBoolean(environment, cond) ? thenValue : elseValue;
	}

	private Object evaluateTypeCheck(TypeCheckExpression element) {
		Expression expr;
		if (element.getOperand() != null) {
			expr = element.getOperand();
		} else {
			// Without its own operand, the check is taken to be nested two levels under a
			// SwitchStatement whose selector is the tested value; other nesting would fail on the cast.
			SwitchStatement switchStatement = (SwitchStatement) element.eContainer().eContainer();
			expr = switchStatement.getSelector();
		}
		// The operand, or else the switch selector, must be constant.
		Object value = evaluate(expr);
		if (isNull(value)) {
			return null;
		}

		// A value that has no G5 type gives null.
		IG5Type type = G5Types.tryGetTypeFromObject(value);
		if (type == null) {
			return null;
		}

		// XOR with the negation flag inverts the result: an assignable value under a negated check
		// gives false.
		return type.canBeAssignedTo(element.getTypeRef().getResolution().getType()) ^ element.isNegated();
	}

	private Object evaluateReference(QualifiedAccess element) {
		if (element.getReferencedProperty() == null) {
			return null;
		}

		// Do not report if already resolved with errors
		if (element.getResolution() == TypeResolution.UNRESOLVED || element.getResolution() == TypeResolution.ERROR) {
			return null;
		}

		// A resolved property that is not a meta constant is uncomputable.
		return reportUncomputable(element);
	}

	private Object evaluateBinary(final BinaryExpression element) {
		// Both operands are evaluated before the operator is chosen, so False And x is null when x
		// is not constant.
		final Object left = evaluate(element.getLeft());
		if (isNull(left)) {
			return null;
		}

		final Object right = evaluate(element.getRight());
		if (isNull(right)) {
			return null;
		}

		switch (element.getOperator()) {
		case AND:
			// The operands are cast to Boolean with runtime rules; the Java operators only pick
			// the result.
			return BslOperations.castToBoolean(environment, left) && BslOperations.castToBoolean(environment, right);
		case OR:
			return BslOperations.castToBoolean(environment, left) || BslOperations.castToBoolean(environment, right);
		case DIVIDE:
			return BslOperations.div(process, left, right);
		case MULTIPLY:
			return BslOperations.mul(process, left, right);
		case POWER:
			return BslOperations.pow(environment, left, right);
		case MINUS:
			return BslOperations.sub(process, left, right);
		case PLUS:
			// Only the right operand is checked for a declared enum item here.
			return BslOperations.add(process, left, presentable(right));
		case MODULO:
			return BslOperations.mod(environment, left, right);

		case EQUAL:
			// Equality uses no environment, unlike the ordered comparisons below.
			return BslOperations.equals(left, right);
		case NOT_EQUAL:
			return !BslOperations.equals(left, right);
		case LESS_OR_EQUAL:
			// Each comparison maps the sign of compare onto a Boolean; for example, compare giving
			// -1 makes LESS true.
			return BslOperations.compare(left, right, environment, true) <= 0;
		case LESS:
			return BslOperations.compare(left, right, environment, true) < 0;
		case GREATER_OR_EQUAL:
			return BslOperations.compare(left, right, environment, true) >= 0;
		case GREATER:
			return BslOperations.compare(left, right, environment, true) > 0;
		}

		// Reached only by an operator that the switch does not list.
		throw new IllegalStateException(element.getOperator() + ""); //$NON-NLS-1$
	}

	private static boolean isNull(@Nullable Object o) {
		return o == null;
	}

	private Object reportUncomputable(ExpressionNode element) {
		// The error is reported only when findAncestor finds a ParenthesizedExpression for the
		// element; otherwise the result is null without a diagnostic.
		if (EcoreModelUtils.findAncestor(element, ParenthesizedExpression.class) != null) {
			reportError(IMessageList.Messages.uncomputable_expression(), element, DiagnosticCode.EXPR_COMPUTING_ERROR);
		}
		return null;
	}

	@Nullable
	private Object evaluateTypedLiteral(TypedLiteral element) {
		// A literal with an empty type name gives null without a diagnostic.
		if (G5Strings.isNullOrEmpty(element.getTypeName())) {
			return null;
		}

		G5SimpleType type = findSimpleType(element.getTypeName());
		if (type == null) {
			INode node = G5NodeUtils.getFirstNotHidden(NodeModelUtils.getNode(element));
			if ((context.extraResolver != null) && context.extraResolver.hasType(element.getTypeName())) {
				reportError(IMessageList.Messages.type__0__in_other_env(element.getTypeName()), element, node, DiagnosticCode.OTHER_ENV_TYPE);
			} else {
				reportError(IMessageList.Messages.unknown_literal__0(element.getTypeName()), element, node, DiagnosticCode.UNKNOWN_LITERAL);
			}
			return null;
		}

		// A null presentation is treated as empty text.
		String presentation = Strings.nullToEmpty(element.getPresentation());

		// Empty text yields the type's default value when it has one; otherwise the type-specific
		// parse below runs on the empty string and may report an error.
		if (presentation.length() == 0) {
			Object defaultValue = type.getDefaultValue();
			if (defaultValue != null) {
				return defaultValue;
			}
		}

		// Types are matched by identity with their singleton instances.
		if (type == UuidG5Type.INSTANCE) {
			try {
				return FastUUID.parseUUID(presentation);
			} catch (IllegalArgumentException e) {
				// A malformed UUID string is reported as a bad literal and gives null.
				reportError(IMessageList.Messages.invalid_uuid_presentation(), element, DiagnosticCode.BAD_LITERAL);
				return null;
			}
		}

		if (type == BytesG5Type.INSTANCE) {
			// The raw presentation is read again here, not the local copy.
			return parseBytesLiteral(element);
		}

		if (type == DateTimeG5Type.INSTANCE) {
			try {
				// The message of the parser's DateTimeException becomes the diagnostic text; the
				// same holds for the date, time, instant and time zone cases below.
				return DateTimeUtils.parseISO8601HyphenDateTime(presentation);
			} catch (DateTimeException e) {
				reportError(e.getMessage(), element, DiagnosticCode.BAD_LITERAL);
				return null;
			}
		}

		if (type == DateG5Type.INSTANCE) {
			try {
				return DateTimeUtils.parseISO8601HyphenDate(presentation);
			} catch (DateTimeException e) {
				reportError(e.getMessage(), element, DiagnosticCode.BAD_LITERAL);
				return null;
			}
		}

		if (type == TimeG5Type.INSTANCE) {
			try {
				return DateTimeUtils.parseTime(presentation);
			} catch (DateTimeException e) {
				reportError(e.getMessage(), element, DiagnosticCode.BAD_LITERAL);
				return null;
			}
		}

		if (type == InstantG5Type.INSTANCE) {
			try {
				return DateTimeUtils.parseISO8601HyphenInstant(presentation);
			} catch (DateTimeException e) {
				reportError(e.getMessage(), element, DiagnosticCode.BAD_LITERAL);
				return null;
			}
		}

		if (type == TimeZoneG5Type.INSTANCE) {
			try {
				// ZoneId.of accepts region IDs and offsets; an unknown ID throws a
				// DateTimeException.
				return ZoneId.of(presentation);
			} catch (DateTimeException e) {
				reportError(e.getMessage(), element, DiagnosticCode.BAD_LITERAL);
				return null;
			}
		}

		if (type == VersionG5Type.INSTANCE) {
			// tryParse returns null instead of throwing, so the error is reported and that null is
			// returned.
			final G5Version version = G5Version.tryParse(presentation);
			if (version == null) {
				reportError(IMessageList.Messages.invalid_version_presentation(), element, DiagnosticCode.BAD_LITERAL);
			}
			return version;
		}

		// The data scope's other simple types are resolved through the namespace term, like struct
		// literals.
		if (this.context.dataScope.getSimpleTypes().contains(type)) {
			return createLiteral(element, type, presentation);
		}

		// A type found by name but handled by no branch above ends here.
		throw new IllegalStateException(element + "");
	}

	/**
	 * Wraps a node as the resolver's argument list; the per-item methods work only for a ListNode,
	 * whose expressions are the arguments.
	 */
	private TypeResolver.ResolverContext createArgumentAccessor(final ExpressionNode n) {
		return new TypeResolver.ResolverContext() {

			@Override
			public int getCount() {
				// The count comes from CompilerTypeUtils for any node kind, even where the indexed
				// accessors throw.
				return CompilerTypeUtils.countElements(n);
			}

			@Override
			public TypeResolution getNode(int index) {
				if (n instanceof ListNode) {
					return resolveExpressionType(((ListNode) n).getExpressions().get(index));
				}
				throw new UnsupportedOperationException();
			}

			@Override
			public Object getValue(int index) {
				if (n instanceof ListNode) {
					// Evaluation goes through evaluate, so the item's value is cached on its node.
					return evaluate(((ListNode) n).getExpressions().get(index));
				}
				throw new UnsupportedOperationException();
			}

			@Override
			public String getText(int index) {
				if (n instanceof ListNode) {
					// Returns the source text of the item's node.
					return NodeModelUtils.findActualNodeFor(((ListNode) n).getExpressions().get(index)).getText();
				}
				throw new UnsupportedOperationException();
			}

			@Override
			public Pair<Integer, Integer> getRange(int index) {
				return CompilerTypeUtils.findElementSpan(n, index);
			}

			@Override
			public void report(int offset, int length, String message, Severity severity) {
				// Reports at an explicit offset and length with the resolver's severity and the
				// OTHER code.
				reportError(offset, length, message, n, severity, DiagnosticCode.OTHER);
			}

			@Override
			public void register(Namespace namespace) {
				// Both the Russian and the English names of the namespace term are recorded.
				NamespaceTerm term = context.namespaceRegistry.getTerm(namespace);
				registeredNames.add(term.ru());
				registeredNames.add(term.en());
			}
		};
	}

	protected void reportError(int offset, int length, String message, ExpressionNode n, Severity severity, DiagnosticCode code) {
		// Unlike the other reportError overloads, this one reports an explicit span and severity.
		this.diagnostics.addDiagnostic(
				CompilerTypeUtils.newDiagnostic(n, offset, length, message, severity, code));
	}

	@Nullable
	private ByteString parseBytesLiteral(TypedLiteral element) {
		// Whitespace is removed first: "0A 1B\n2C" becomes "0A1B2C" before hex decoding.
		String content = whitespacePattern.matcher(Strings.nullToEmpty(element.getPresentation())).replaceAll(""); //$NON-NLS-1$
		try {
			return BytesFunctions.INSTANCE.fromHex(content);
		} catch (IllegalFormatBslException e) {
			// Invalid hex is reported as a bad literal, and the method falls through to return
			// null.
			reportError(IMessageList.Messages.invalid_hex_presentation(), element, DiagnosticCode.BAD_LITERAL);
		}
		return null;
	}

	/** Types an item of a typed literal and gives its single type as the resolver sees it. */
	private TypeResolution resolveExpressionType(Expression item) {
		TypeDescriptor type = inferType(item);
		// A union of several inferred types gives UNRESOLVED.
		return type.isSingle() ? TypeResolution.ofType(type.getSingleType()) : TypeResolution.UNRESOLVED;
	}

}
