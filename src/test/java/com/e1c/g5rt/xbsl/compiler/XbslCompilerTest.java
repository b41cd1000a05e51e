package com.e1c.g5rt.xbsl.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.InstructionCodes;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class XbslCompilerTest {

    private static CompilationBuilder builder(String source) {
        return new CompilationBuilder().setSource(source).setModule(new ModuleName("app", "Main"), Term.term("Main"));
    }

    private static CompilationException failure(CompilationBuilder builder) {
        try {
            builder.build();
        } catch (CompilationException e) {
            return e;
        }
        throw new AssertionError("compiled");
    }

    private static DiagnosticCollector sink(CompileOptions.ErrorMode mode) {
        return new DiagnosticCollector(new CompileOptions(mode, Collections.emptySet()));
    }

    private static CompilationBuilder withSink(String source, DiagnosticCollector sink) {
        return builder(source).setCompiler((text, cc) -> XbslCompiler.compile(text, cc.setDiagnosticsSink(sink)));
    }

    @Test
    public void syntaxErrorIsThrownWithItsLine() {
        CompilationException e = failure(builder("method f() {\n    var x = (1 + \n}\n"));
        assertEquals(3, e.getParsingError().getLine());
        assertTrue(e.getDiagnostics().isEmpty());
    }

    @Test
    public void checkerErrorIsThrownWithItsLine() {
        CompilationException e = failure(builder("const A = 1\nconst B: Number = \"text\"\n"));
        assertEquals(1, e.getDiagnostics().size());
        assertEquals(2, e.getDiagnostics().iterator().next().getLine());
    }

    @Test
    public void errorModeDecidesHowAWarningIsReported() {
        String source = "import app::x\nimport app::x\nconst A = 1\n";
        DiagnosticCollector warnings = sink(CompileOptions.ErrorMode.DEFAULT);
        withSink(source, warnings).build();
        assertEquals(2, warnings.getWarnings().get(0).getLine());
        DiagnosticCollector disabled = sink(CompileOptions.ErrorMode.DISABLED);
        withSink(source, disabled).build();
        assertTrue(disabled.getWarnings().isEmpty());
        CompilationException e = failure(withSink(source, sink(CompileOptions.ErrorMode.AS_ERRORS)));
        assertEquals(2, e.getDiagnostics().iterator().next().getLine());
    }

    @Test
    public void moduleCompilesToFunctionsWithRightJumpTargets() {
        ModuleImage image = (ModuleImage) builder(""
            + "method Loop() {\n"
            + "    while true {\n"
            + "        if false { break } else { continue }\n"
            + "    }\n"
            + "    return\n"
            + "}\n"
            + "method Two(): Number {\n"
            + "    if true { return 2 }\n"
            + "    return 2\n"
            + "}\n").build().getImage();
        assertEquals("[Loop, Two]", names(image));
        assertEquals(0, ((FunctionImage) image.getRoutines()[0]).getStackSize());
        assertEquals(10, ((FunctionImage) image.getRoutines()[1]).getStackSize());
        // while: 81 leaves the loop (8), 80:0 goes back to the condition; if: 81 goes to the else
        // branch (6); break and continue jump to the loop's exit (8) and its back jump (7); each
        // return jumps to its routine's closing 120; the repeated literal is one constant
        assertEquals("[11, 81:8, 10, 81:6, 80:8, 80:7, 80:7, 80:0, 80:9, 120, "
            + "11, 81:16, 1:0, 32, 80:19, 80:16, 1:0, 32, 80:19, 120, 120]", code(image));
        assertEquals(1, image.getConstants().length);
    }

    private static String names(ModuleImage image) {
        List<String> names = new ArrayList<>();
        for (Object routine : image.getRoutines()) {
            names.add(((FunctionImage) routine).getNames().enName());
        }
        return names.toString();
    }

    private static String code(ModuleImage image) {
        List<String> code = new ArrayList<>();
        for (int word : image.getCode()) {
            int operand = InstructionCodes.operandOf(word);
            int opcode = InstructionCodes.opcodeOf(word);
            code.add(opcode == 80 || opcode == 81 || opcode == 1 ? opcode + ":" + operand : String.valueOf(opcode));
        }
        return code.toString();
    }
}
