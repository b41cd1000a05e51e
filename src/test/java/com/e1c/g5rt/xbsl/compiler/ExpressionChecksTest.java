package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionChecksTest {

    @Test
    public void operandsAnOperatorDoesNotTakeAreReported() {
        assertEquals("INCOMPATIBLE_TYPES@2:10, INCOMPATIBLE_TYPES@3:10, INCOMPATIBLE_TYPES@4:2, INCOMPATIBLE_TYPES@5:10, "
            + "INCOMPATIBLE_TYPES@6:10, INCOMPATIBLE_TYPES@7:10, NOT_COMPARABLE_TYPE@8:10, INCOMPATIBLE_TYPES@9:10, "
            + "INCOMPATIBLE_TYPES@10:10, COMPOUND_MEMBER_ACCESS@11:10", diagnostics(""
            + "method F(s: String, n: Number, u: Number|String) {\n"
            + " var a = true + n\n"
            + " var b = s - \"b\"\n"
            + " n += \"s\"\n"
            + " var c = -\"s\"\n"
            + " var d = not 5\n"
            + " var e = s < n\n"
            + " var g = [1] < [2]\n"
            + " var h = 1 == \"s\"\n"
            + " var i = true and 1\n"
            + " var j = u * 2\n"
            + " var k = s + n + u + (n - n * 2 / 3 % 4 ** 2) + (-n < 1 or s >= \"b\" and n != 1)\n"
            + "}\n"));
    }

    @Test
    public void callsAndMembersCheckTheirTarget() {
        assertEquals("TOO_MANY_PARAMS@4:2, NO_SUITABLE_INDEX_OPERATOR@5:10, METHOD_NOT_STATIC@6:2, NOT_GEN_METHOD@7:2",
            diagnostics(""
            + "method G(x: Number) {}\n"
            + "static method F(n: Number) {\n"
            + " var f = (x: Number) -> x\n"
            + " f(1, 2)\n"
            + " var y = n[0]\n"
            + " G(1)\n"
            + " F<Number>(1)\n"
            + "}\n"));
    }

    @Test
    public void lambdasKeepCapturedLocalsAndTypeTheirParameters() {
        assertEquals("OTHER@3:18, OTHER@6:2, LAMBDA_PARAM_TYPING@7:10, LAMBDA_PARAM_TYPING@8:10", diagnostics(""
            + "method F() {\n"
            + " var k = 1\n"
            + " var f = () -> { k = 2 }\n"
            + " var g = () -> { var m = k\n m = 3 }\n"
            + " k = 3\n"
            + " var h = (a, b: Number) -> a\n"
            + " var i = (a) -> a\n"
            + "}\n"));
    }
}
