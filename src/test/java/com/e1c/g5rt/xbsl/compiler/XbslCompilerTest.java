/*
 * End-to-end tests of the compiler through the `CompileFixture` builder. A syntax error surfaces
 * as a `CompilationException` with a parsing error and no diagnostics, and a checker error carries
 * its line and message. `ErrorMode` decides whether a warning is collected, dropped or turned into
 * a failure. One large program pins routine names, constant folding, field defaults, instruction
 * fragments and debug positions. Smaller tests cover folded type tests, lambdas typed by a cast
 * and text-block literals.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.code;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.failure;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.image;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.names;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.sink;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.withSink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.xbsl.api.PositionHelper;
import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;
import com.e1c.g5rt.xbsl.engine.runtime.CompiledModule;

import org.junit.Test;

public class XbslCompilerTest {

    @Test
    public void syntaxErrorIsThrownWithItsLine() {
        CompilationException e = failure(builder("method f() {\n    var x = (1 + \n}\n"));
        assertEquals(3, e.getParsingError().getLine());
        // A parse failure carries no checker diagnostics.
        assertTrue(e.getDiagnostics().isEmpty());
    }

    @Test
    public void checkerErrorIsThrownWithItsLine() {
        CompilationException e = failure(builder("const A = 1\nconst B: Number = \"text\"\n"));
        assertEquals(1, e.getDiagnostics().size());
        CompileDiagnostic diagnostic = e.getDiagnostics().iterator().next();
        assertEquals(2, diagnostic.getLine());
        assertEquals("Несовместимые типы: \"String\" не может быть присвоен в \"Number\"", diagnostic.getMessage());
    }

    @Test
    public void errorModeDecidesHowAWarningIsReported() {
        String source = "import app::x\nimport app::x\nconst A = 1\n";
        DiagnosticCollector warnings = sink(CompileOptions.ErrorMode.DEFAULT);
        withSink(builder(source), warnings).build();
        assertEquals(2, warnings.getWarnings().get(0).getLine());
        DiagnosticCollector disabled = sink(CompileOptions.ErrorMode.DISABLED);
        withSink(builder(source), disabled).build();
        // DISABLED drops warnings entirely instead of collecting them.
        assertTrue(disabled.getWarnings().isEmpty());
        // AS_ERRORS fails the build, and its first diagnostic is the same line-2 warning.
        CompilationException e = failure(withSink(builder(source), sink(CompileOptions.ErrorMode.AS_ERRORS)));
        assertEquals(2, e.getDiagnostics().iterator().next().getLine());
    }

    @Test
    public void everyConstructCompilesToItsInstructions() {
        // One module that uses every construct, so each later assertion checks one part of its
        // image.
        CompiledModule module = builder(""
            + "method Loop() {\n"
            + "    while true {\n"
            + "        if false { break } else { continue }\n"
            + "    }\n"
            + "    return\n"
            + "}\n"
            + "const Max = 10\n"
            + "structure Point { x: Number = Max const y: Number = 2 }\n"
            + "exception Failure { code: Number }\n"
            + "enum Color { Red, Green }\n"
            + "method Add(a: Number, b: Number = 1): Number { return a + b }\n"
            + "method Apply(f: (Number) -> Number): Number { return f(1) }\n"
            + "method Main(list: Array<Number>, p: Point?, c: Closeable) {\n"
            + "    var x: Number = Add(1, )\n"
            + "    const k = 2\n"
            + "    x += Add(a = 1, b = k) + list[0] + (p?.x ?? 0) - p!.y ** 2 % 3\n"
            + "    for i in 1..3 { list.Add(i) }\n"
            + "    for e in list { x *= e }\n"
            + "    switch x { when 1, 2 { x = 0 } when > 10 { x -= 1 } when is String { } else { x /= 2 } }\n"
            + "    try { throw new Failure(1) } catch e: Failure { x = e.code } finally { x = -x }\n"
            + "    { var inner = x > 1 and not false ? [1, x] : <Number>[] }\n"
            + "    var f = (a: Number) -> a * k\n"
            + "    var r = Apply(&Add) + Apply(f) + Apply((a) -> { return a })\n"
            + "    var refs = [&new Point, &String.Upper, &list.Add, x as Number, x is not String, Type(Point),\n"
            + "        \"%x ${k + 1}\", Date'2020-01-01', {\"a\": 1}, {1}]\n"
            + "    use res = c\n"
            + "}\n").build();
        ModuleImage image = (ModuleImage) module.getImage();
        // The four declared methods come in source order, followed by Main's two lambdas as
        // Main$f0 and Main$f1.
        assertEquals("[Loop, Add, Apply, Main, Main$f0, Main$f1]", names(image));
        // Variable 0 is Max; its initializer is an index into the constants table, whose entry
        // holds the folded 10.
        assertEquals("10", image.getConstants()[image.getVariables()[0].getInitializer()].toString());
        // Point's first field defaults to Max, stored as its folded value 10.
        assertEquals("10", image.getTypes()[0].getFields()[0].getValue().toString());
        String code = code(image);
        // while: 81 leaves the loop (8), 80:0 goes back to the condition; if: 81 goes to the else
        // branch (6); break and continue jump to the loop's exit (8) and its back jump (7)
        assertTrue(code, code.startsWith("[11:0, 81:8, 10:0, 81:6, 80:8, 80:7, 80:7, 80:0, 80:9, 120:0, "));
        // the omitted argument stays the skipped marker; &Add is routine 1 (7:2) with one default left (16:1)
        assertTrue(code, code.contains("1:1, 13:0, 40:40, 41:1, "));
        assertTrue(code, code.contains("16:1, 7:2, 40:24, 41:2, "));
        // &new Point and &String.Upper through their types (8), &list.Add bound to the list (9)
        assertTrue(code, code.contains("1:14, 8:15, 1:16, 8:17, 5:0, 9:14, "));
        // Routine 3 is Main, going by the name order asserted above.
        int main = ((FunctionImage) image.getRoutines()[3]).getEntryAddress();
        assertEquals(14, PositionHelper.lineOf(module.getDebugInfo().getPositions().positionOf(main)));
    }

    @Test
    public void typeTestOnAConstantCollectionIsFolded() {
        // A type test on a constant collection is decided at compile time: [1, 2] is a
        // ReadableArray<Number> but not a String.
        ModuleImage image = image(builder("const A = [1, 2] is ReadableArray<Number>\nconst B = [1, 2] is String\n"));
        assertEquals("true", image.getConstants()[image.getVariables()[0].getInitializer()].toString());
        assertEquals("false", image.getConstants()[image.getVariables()[1].getInitializer()].toString());
    }

    @Test
    public void castGivesALambdaItsParameterTypes() {
        // The untyped parameter v takes Number from the cast, so the lambda compiles as its own
        // routine C$0.
        assertEquals("[C, C$0]", names(image(builder("method C(): Number { var f = ((v) -> v) as (Number) -> Number return f(1) }\n"))));
    }

    @Test
    public void textBlockKeepsItsLastLineBeforeATrailingDelimiter() {
        // The continuation line's leading spaces are dropped, and the % before the closing quote
        // is kept as text.
        ModuleImage image = image(builder("const T = \"first\n           second %\"\n"));
        // The constant is compared without toString, so it must be the string itself.
        assertEquals("first\nsecond %", image.getConstants()[image.getVariables()[0].getInitializer()]);
    }
}
