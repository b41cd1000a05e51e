/*
 * Checks that a program using lambdas that return lambdas, use blocks, void procedures, Type
 * values and structure fields holding functions compiles with no diagnostic. It also checks that a
 * declared void return type still rejects a returned value.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValidProgramsTest {

    @Test
    public void correctProgramsGiveNoDiagnostic() {
        assertEquals("", diagnostics(""
            + "method Twice(): (Number) -> Number { return (v) -> v * 2 }\n"
            + "method Close(c: Closeable, x: Number): Number { { use c x += 1 } return x }\n"
            + "method P(v: Number): void { if v > 0 { return } }\n"
            + "method Each(a: Array<Number>, f: (Number) -> void) { for v in a { f(v) } }\n"
            + "method M(a: Array<Number>) { Each(a, (v) -> P(v)) }\n"
            + "const TN = Type(Number)\n"
            + "structure Kind { t: Type = Type(String) }\n"
            + "method T(k: Kind): Type { return k.t == TN ? Type(String) : TN }\n"
            + "structure Holder { f: (Number) -> Number run: ((Number) -> Number) -> Number }\n"
            + "method H(g: Holder): Number { var h = new Holder((v) -> v * 2, g.run) return h.run((v) -> v + 1) }\n"));
        // An explicit void return type makes M a procedure, so returning x is flagged at column
        // 36, where x stands.
        assertEquals("PROCEDURE_RETURN_VALUE@1:36", diagnostics("method M(x: Number): void { return x }\n"));
    }
}
