/*
 * Pins the warnings produced by one source and how `CompileOptions` changes their reporting. With
 * default options the source yields 15 warnings. Disabling one code in the options removes only
 * that code. `AS_ERRORS` mode makes the build fail, carrying all 15 as diagnostics.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.failure;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.sink;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.withSink;
import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import org.junit.Test;

public class WarningsTest {

    @Test
    public void eachWarningIsReportedAsTheOptionsSay() {
        String source = ""
            + "import app::unused\n"
            + "const Limit = 10\n"
            + "local method W(p: Number, q: Number?, s: String?, r: Number): Number {\n"
            + "    var unused = Limit > 1 ? 1 : 2\n"
            + "    var Limit = q as Number | Undefined | Number\n"
            + "    { Limit = p! }\n"
            + "    var a = p is String or q == s or p == Undefined or q is Number | Undefined\n"
            + "    return (new Array<Number>()).Size() + (a ? 1 : 0)\n"
            + "}\n";
        // The first ten codes follow source position; the last five (unused variable, parameter
        // and import, the redundant local modifier at 3:1 and the excess union member at 5:43)
        // follow them out of line order, so this string pins the compiler's report order.
        assertEquals("ALWAYS_KNOWN_VALUE@4:18, VAR_SHADOWING@5:5, REDUNDANT_TYPE_CAST@5:17, REDUNDANT_SCOPE@6:5, "
            + "NOT_UNDEFINABLE@6:15, ALWAYS_KNOWN_VALUE@7:13, EQ_ONLY_UNDEFINED@7:28, ALWAYS_KNOWN_VALUE@7:38, "
            + "ALWAYS_KNOWN_VALUE@7:56, CAN_BE_REPLACED_WITH_LITERAL@8:13, "
            + "UNUSED_VARIABLE@4:5, UNUSED_PARAM@3:51, UNUSED_IMPORT@1:1, REDUNDANT_SCOPE@3:1, COMPOUND_TYPE_EXCESS@5:43",
            diagnostics(source));
        // The code set passed to CompileOptions switches those codes off: 15 warnings less the one
        // UNUSED_IMPORT leaves 14.
        DiagnosticCollector disabled = new DiagnosticCollector(new CompileOptions(CompileOptions.ErrorMode.DEFAULT,
            EnumSet.of(DiagnosticCode.UNUSED_IMPORT)));
        // In DEFAULT mode warnings do not stop the build, so build() returns and the collector
        // keeps them.
        withSink(builder(source), disabled).build();
        assertEquals(14, disabled.getWarnings().size());
        // AS_ERRORS turns every warning into a failing diagnostic, so the exception carries all
        // 15.
        CompilationException e = failure(withSink(builder(source), sink(CompileOptions.ErrorMode.AS_ERRORS)));
        assertEquals(15, e.getDiagnostics().size());
    }
}
