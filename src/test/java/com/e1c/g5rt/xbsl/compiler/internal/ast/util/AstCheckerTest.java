/*
 * Tests `AstChecker` walking a parsed tree with an `AstVisitor`. Nodes are visited in containment
 * order. A visit returning false skips that node's children, but endVisit still runs for it. An
 * exception thrown by a visitor comes back wrapped in a RuntimeException whose message starts with
 * the node type and its line:column.
 */
package com.e1c.g5rt.xbsl.compiler.internal.ast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;

public class AstCheckerTest {

    /**
     * The first method holds the literals 1 and 2 and the second holds 3, which lets the test tell
     * whether a skipped node's children are visited.
     */
    private static final String SOURCE = ""
        + "метод Первый(): Число {\n"
        + "    возврат 1 + 2\n"
        + "}\n"
        + "метод Второй(): Число {\n"
        + "    возврат 3\n"
        + "}\n";

    private static ModuleNode parse() {
        BslParserHelper.ParseResult result = BslParserHelper.parse(SOURCE);
        assertEquals("[]", result.errors().toString());
        return result.module();
    }

    @Test
    public void walksInContainmentOrderAndSkipsChildrenWhenVisitSaysNo() {
        List<String> seen = new ArrayList<>();
        new AstChecker(new AstVisitor() {
            @Override
            public boolean visit(MethodDeclaration method) {
                seen.add(method.getName());
                // False only for Второй, so its literal 3 is never visited.
                return !method.getName().equals("Второй");
            }

            @Override
            public void endVisit(MethodDeclaration method) {
                seen.add("/" + method.getName());
            }

            @Override
            public boolean visit(LiteralExpression literal) {
                seen.add(String.valueOf(literal.getConstantValue()));
                return true;
            }
        }).check(parse());

        // endVisit still runs for Второй even though its children were skipped.
        assertEquals(List.of("Первый", "1", "2", "/Первый", "Второй", "/Второй"), seen);
    }

    @Test
    public void failureInsideTheWalkComesBackWithTheNodeLocation() {
        IllegalStateException failure = new IllegalStateException("boom");
        try {
            new AstChecker(new AstVisitor() {
                @Override
                public boolean visit(LiteralExpression literal) {
                    throw failure;
                }
            }).check(parse());
            // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
            // does not swallow it.
            fail();
        } catch (RuntimeException e) {
            assertSame(failure, e.getCause());
            // 2:13 is the literal 1 after the four-space indent and the return keyword; it is the
            // first literal visited.
            assertTrue(e.getMessage(), e.getMessage().startsWith("LiteralExpression at 2:13"));
        }
    }
}
