/*
 * Tests BslParserHelper.parse by parsing small source texts and checking the model it builds. Each
 * test reads the ModuleNode's lists, the node model and the raw parts of string templates. One
 * test checks where a syntax error is reported. Most tests go through the local parse helper, so
 * they fail at once if the text yields any error. The helper template reads a constant's
 * initializer as a StringTemplate.
 */
package com.e1c.g5rt.xbsl.language.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.junit.Test;

import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.xbsl.language.G5NodeUtils;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.EnumDeclaration;
import com.e1c.g5rt.xbsl.language.model.InterfaceDeclaration;
import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleClassMeta;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.StructureTypeMeta;
import com.e1c.g5rt.xbsl.language.services.BslGrammarAccess;

public class BslParserHelperTest {

    /**
     * Parses the source and requires an empty error list. Comparing the list's text with "[]"
     * rather than checking isEmpty puts every reported error into the failure message.
     */
    private static ModuleNode parse(String source) {
        BslParserHelper.ParseResult result = BslParserHelper.parse(source);
        assertEquals("[]", result.errors().toString());
        return result.module();
    }

    @Test
    public void eachDeclarationGivesItsNode() {
        // The source mixes Russian and English keywords (импорт, Method, class, contract), so one
        // module shows that both keyword languages parse side by side.
        ModuleNode module = parse(""
            + "импорт Система::Данные\n"
            + "@Экспорт(1)\n"
            + "глобально конст Макс: Число = 10\n"
            + "статический метод Сумма(а: Число, б = 2): Число {\n"
            + "    возврат а + б\n"
            + "}\n"
            + "Method Header(x: Number)\n"
            + "структура Точка { X: Число = 0 конст Y: Число конструктор(X, Y) }\n"
            + "class A { name: String }\n"
            + "перечисление Цвет { Красный, Синий }\n"
            + "contract C { method m(): Number }\n");

        // The two import segments must build a Namespace equal to one made from the same names in
        // order.
        assertEquals(Namespace.create(Arrays.asList("Система", "Данные")), module.getImports().get(0).getNamespace());
        ConstantDeclaration constant = module.getConstants().get(0);
        assertEquals(Arrays.asList(VisibilityScope.GLOBAL), constant.getVisibilityScopes());
        assertEquals("Экспорт", constant.getAnnotationNodes().get(0).getName());
        // The source has no parentheses, yet the initializer is reached through a
        // ParenthesizedExpression. Without that wrapping, this cast throws ClassCastException.
        LiteralExpression value = (LiteralExpression) ((ParenthesizedExpression) constant.getInitExpression()).getExpression();
        // BigDecimal.equals also compares scale. new BigDecimal(10) has scale 0, so the literal 10
        // must parse with scale 0, not as, say, 10.0.
        assertEquals(new BigDecimal(10), value.getConstantValue());

        // Only methods with a body land in getMethods. The body-less "Method Header(x: Number)" is
        // read from getAbstractMethods instead.
        MethodDeclaration sum = module.getMethods().get(0);
        assertEquals("Сумма", sum.getName());
        assertTrue(sum.isHasStaticModifier());
        // The parameter with a default value (б = 2) still counts, giving two parameters. The
        // single return statement gives one statement.
        assertEquals(2, sum.getParameters().size());
        assertEquals(1, sum.getStatements().size());
        MethodDeclaration header = module.getAbstractMethods().get(0);
        assertTrue(header.isAbstract() && !header.isHasStaticModifier());

        // the checker finds the keywords through these grammar elements
        BslGrammarAccess grammar = BslParserHelper.getGrammar();
        // The lookup is given the exact terminal rule call of the static modifier. The node it
        // returns carries the keyword as written in the source.
        INode staticKw = G5NodeUtils.findFirstNodeForRule(sum,
            Arrays.asList(grammar.getMethodAccess().getHasStaticModifierSTATIC_KWTerminalRuleCall_1_0_0()));
        assertEquals("статический", staticKw.getText());
        // The capitalized spelling "Method" is matched through the _METHOD_KW_UP rule, and its
        // text keeps the source's case.
        INode methodKw = G5NodeUtils.findFirstNodeForRule(header, Arrays.asList(grammar.get_METHOD_KW_UPRule()));
        assertEquals("Method", methodKw.getText());

        // Structures and classes appear in getTypeMetas in source order (the structure at 0, the
        // class at 1). The enumeration and the contract go to getTypeDecls.
        StructureTypeMeta point = (StructureTypeMeta) module.getTypeMetas().get(0);
        // Only X and Y count as fields; the constructor line does not add one.
        assertEquals(2, point.getFields().size());
        // Field 1 is Y, declared with конст, so it is read-only.
        assertTrue(point.getFields().get(1).isReadOnly());
        assertEquals("Y", point.getConstructors().get(0).getArguments().get(1).getName());
        assertTrue(module.getTypeMetas().get(1) instanceof ModuleClassMeta);
        assertEquals(2, ((EnumDeclaration) module.getTypeDecls().get(0)).getItems().size());
        assertTrue(((InterfaceDeclaration) module.getTypeDecls().get(1)).getMethods().get(0).isAbstract());
    }

    @Test
    public void syntaxErrorComesWithLineAndColumn() {
        List<SyntaxError> errors = BslParserHelper.parse("method f() {\n    var x = (1 + \n}\n").errors();
        assertEquals(3, errors.get(0).getLine());
        assertEquals(1, errors.get(0).getColumn());
    }

    @Test
    public void everyConstructParses() {
        // One method body uses each statement, expression, literal and type form, so a single
        // parse covers the whole list asserted below.
        ModuleNode module = parse(""
            + "method f(list: Array<Number>, g: (Number) -> String?) {\n"
            + "    var x: Number | Undefined = 1.5\n"
            + "    const k = Undefined\n"
            + "    use r = open()\n"
            + "    use open()\n"
            + "    x = 2; x += 3\n"
            + "    h(1, , name = 3)\n"
            + "    h<Number>(x)\n"
            + "    if x > 1 { x -= 1 } else if x < 0 { x *= 2 } else { x /= 2 }\n"
            + "    while x < 10 { break }\n"
            + "    for i in 1..10 { continue }\n"
            + "    for e in list { }\n"
            + "    switch x { when 1, 2 { } when > 10 { } when is String { } else { } }\n"
            + "    try { throw new Error(1) } catch e: Error { } finally { }\n"
            + "    { var inner = true }\n"
            + "    var y = a ? b ?? c : not d or e and f == -g is not String\n"
            + "    var z = (p as Number) <= 1 + 2 * 3 % 4 - 5 / 6 ** 7\n"
            + "    var w = a.b?.c(1)[2]!.d\n"
            + "    var l1 = (a, b) -> a + b\n"
            + "    var l2 = (a: Number) -> { return a }\n"
            + "    var m = &Type1.m1 + &obj.m2 + &m3 + &new Type1(Number)\n"
            + "    var n = ::Global.x + ::ns::f(1) + this.x + Type(Array<Number>)\n"
            + "    var c = [1, 2] + {1} + {\"a\": 1} + {:} + <Number>[] + <String, Number>{:}\n"
            + "    var t = Date'2020-01-01' + Thing'a %x %{x + 1}' + 'ab\\'c' + \"s %x ${y}\" + false\n"
            + "    return x\n"
            + "}\n");
        // A TreeSet keeps the names sorted and unique, so the failure message below is stable and
        // easy to scan.
        Set<String> kinds = new TreeSet<>();
        // The method reference serves as an Iterable, so the loop walks every descendant that
        // eAllContents yields.
        for (EObject object : (Iterable<EObject>) module::eAllContents) {
            kinds.add(object.eClass().getName());
        }
        // containsAll allows extra kinds. On failure, the message lists every kind found, so the
        // missing ones can be spotted.
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("LocalDeclaration", "UseBlock",
            "AssignmentStatement", "IfStatement", "ElseIfClause", "ElseClause", "WhileStatement", "BreakStatement",
            "ForStatement", "ContinueStatement", "ForEachStatement", "SwitchStatement", "SwitchCase", "DefaultClause",
            "TryStatement", "CatchClause", "FinallyClause", "ThrowStatement", "BlockStatement", "ReturnStatement",
            "ConditionalExpression", "OrElseExpression", "BinaryExpression", "UnaryExpression", "TypeCheckExpression",
            "CastExpression", "QualifiedAccess", "MethodAccess", "IndexAccess", "NotExpression", "CallExpression",
            "OmittedArgument", "TypeInstantiation", "LambdaExpression", "ExpressionStatement", "ArgumentNode",
            "GenericRef", "ThisExpression", "TypeExpression", "CollectionLiteral", "TypedLiteral", "ListNode",
            "PatternLiteral", "StringTemplate", "LiteralExpression", "GenTypeUsage", "FuncTypeUsage")));
    }

    @Test
    public void templateAndTextBlockKeepRawPartsForTheProcessor() {
        ModuleNode module = parse(""
            + "const A = \"x %a, ${b + 1}%c\"\n"
            + "const B = \"50%\"\n"
            + "const C = \"first\n"
            + "           second \\н\n"
            + "           %d\"\n");
        StringTemplate a = template(module, 0);
        // Text parts and markers alternate: text, marker, text, marker, text, marker, text. Each
        // "%" or "$" marker stands before one of the three expressions a, b + 1 and c. The empty
        // strings are the text between "}" and "%c" and after c.
        assertEquals(Arrays.asList("x ", "%", ", ", "$", "", "%", ""), a.getRawParts());
        assertEquals(3, a.getExpressions().size());
        // In "50%", a trailing "%" with no name gives just the parts "50" and "%".
        assertEquals(Arrays.asList("50", "%"), template(module, 1).getRawParts());
        StringTemplate c = template(module, 2);
        // The raw part keeps the line breaks, the leading spaces and the backslash escape as
        // written; they are left for later processing.
        assertEquals(Arrays.asList("first\n           second \\н\n           ", "%", ""), c.getRawParts());
        // the indent removed from the following lines is the column of the opening quote
        INode node = NodeModelUtils.getNode(c);
        // "const C = " is 10 characters long, so the opening quote sits at 1-based column 11. That
        // matches the 11 spaces that indent the following lines.
        assertEquals(11, NodeModelUtils.getLineAndColumn(node, node.getOffset()).getColumn());
    }

    /**
     * Returns constant number index's initializer, unwrapped from its ParenthesizedExpression.
     */
    private static StringTemplate template(ModuleNode module, int index) {
        EObject value = ((ParenthesizedExpression) module.getConstants().get(index).getInitExpression()).getExpression();
        // This requires the node's EMF class to map to the StringTemplate interface itself. A node
        // of some other class fails here with a clear assertion, before the cast.
        assertSame(StringTemplate.class, value.eClass().getInstanceClass());
        return (StringTemplate) value;
    }
}
