/*
 * Checks how calls bind their arguments: named arguments choosing among overloads; missing,
 * duplicate, unknown and misplaced named arguments; constructor argument checks; and typing a
 * lambda argument from the overloads that take that many arguments. Each test compiles a small
 * source and compares the diagnostics, or the instruction words, with an exact string.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.code;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.image;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CallArgumentsTest {

    @Test
    public void namedArgumentsChooseTheOverloadAndAreChecked() {
        String show = "method Show(x: Number) { }\nmethod Show(x: String) { }\n";
        // The call with x = "b" compiles, and the emitted instruction list is compared in full, so
        // any change in the chosen overload or the emitted code changes this string.
        assertEquals("[120:0, 120:0, 1:0, 40:16, 41:1, 120:0, 120:0]",
            code(image(builder(show + "method F() { Show(x = \"b\") }"))));
        // Expected, by source line: G lacks its required a; H gets a positional argument after a
        // named one, names a twice, and names an unknown z; and the lambda f, called with a named
        // argument, is also reported as unknown.
        assertEquals("NO_REQUIRED_PARAM@4:5, UNNAMED_PARAM_AFTER_NAMED@5:14, DUPLICATED_NAMED_PARAM@6:14, "
            + "UNKNOWN_PARAM@7:7, UNKNOWN_PARAM@9:7", diagnostics(""
            + "method G(a: Number, b: String = \"d\") { }\n"
            + "method H(a: Number = 1, b: Number = 2, c: Number = 3) { }\n"
            + "method F() {\n"
            + "    G(b = \"x\")\n"
            + "    H(a = 1, 2)\n"
            + "    H(a = 1, a = 2)\n"
            + "    H(z = 1)\n"
            + "    var f = (x: Number) -> x\n"
            + "    f(x = 1)\n"
            + "}\n"));
    }

    @Test
    public void constructorCallsAreChecked() {
        // T's constructor takes only B, which leaves A without a default value uninitialised. For
        // S the argument order, count and names are checked against its fields, and Number has no
        // constructor.
        assertEquals("CONSTRUCTOR_NO_FIELD_INIT@2:43, INCOMPATIBLE_TYPES@4:19, NO_REQUIRED_PARAM@5:13, "
            + "TOO_MANY_PARAMS@6:13, NO_REQUIRED_PARAM@7:13, UNKNOWN_CTOR@8:13", diagnostics(""
            + "structure S { A: Number  B: String }\n"
            + "structure T { A: Number  B: String = \"q\"  constructor(B) }\n"
            + "method F() {\n"
            + "    var a = new S(\"x\", 1)\n"
            + "    var b = new S(1)\n"
            + "    var c = new S(1, \"x\", 3)\n"
            + "    var d = new S(B = \"x\")\n"
            + "    var n = new Number()\n"
            + "}\n"));
    }

    @Test
    public void lambdaArgumentIsTypedByOverloadsOfItsArity() {
        // Both Run overloads take a (Number) -> Number first, so x gets the type Number and only
        // the unknown member Nope is reported.
        assertEquals("UNKNOWN_METHOD@3:25", diagnostics(""
            + "method Run(f: (Number) -> Number, n: Number) { }\n"
            + "method Run(f: (Number) -> Number, s: String) { }\n"
            + "method F() { Run((x) -> x.Nope(), 2) }\n"));
    }
}
