/*
 * Test helpers that drive CompilationBuilder for module Main of app and render the results as
 * strings to compare. builder prepares a build, withSink swaps in a compiler that reports into a
 * DiagnosticCollector, and diagnostics combines the two to list codes with positions. image builds
 * and returns the module image, which names and code render as routine names and opcode:operand
 * pairs. failure returns the CompilationException that a build must throw.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.InstructionCodes;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Compiles sources through {@link CompilationBuilder} for the tests and prints what they check. */
final class CompileFixture {

    private CompileFixture() {
    }

    static CompilationBuilder builder(String source) {
        return new CompilationBuilder().setSource(source).setModule(new ModuleName("app", "Main"), Term.term("Main"));
    }

    /**
     * Fails the test with an AssertionError when the build completes instead of throwing.
     */
    static CompilationException failure(CompilationBuilder builder) {
        try {
            builder.build();
        } catch (CompilationException e) {
            return e;
        }
        throw new AssertionError("compiled");
    }

    static DiagnosticCollector sink(CompileOptions.ErrorMode mode) {
        return new DiagnosticCollector(new CompileOptions(mode, Collections.emptySet()));
    }

    static CompilationBuilder withSink(CompilationBuilder builder, DiagnosticCollector sink) {
        // The compiler lambda passes each compile context on with the sink attached, so the
        // build's diagnostics reach this collector.
        return builder.setCompiler((text, cc) -> XbslCompiler.compile(text, cc.setDiagnosticsSink(sink)));
    }

    /** "CODE@line:column" of each error the source gives, or of each warning when it gives no error; "" for none. */
    static String diagnostics(CompilationBuilder builder) {
        DiagnosticCollector sink = sink(CompileOptions.ErrorMode.DEFAULT);
        // A CompilationException may be thrown when errors exist; only a parsing error fails the
        // test, because the collected diagnostics are what gets compared.
        try {
            withSink(builder, sink).build();
        } catch (CompilationException e) {
            if (e.getParsingError() != null) {
                throw new AssertionError(e.getParsingError().toString());
            }
        }
        List<String> found = new ArrayList<>();
        // Warnings are listed only when no error was collected.
        for (CompileDiagnostic d : sink.getErrors().isEmpty() ? sink.getWarnings() : sink.getErrors()) {
            found.add(d.getCode() + "@" + d.getLine() + ":" + d.getColumn());
        }
        return String.join(", ", found);
    }

    static String diagnostics(String source) {
        return diagnostics(builder(source));
    }

    static ModuleImage image(CompilationBuilder builder) {
        return (ModuleImage) builder.build().getImage();
    }

    static String names(ModuleImage image) {
        List<String> names = new ArrayList<>();
        for (Object routine : image.getRoutines()) {
            names.add(((FunctionImage) routine).getNames().enName());
        }
        return names.toString();
    }

    /** "opcode:operand" of each instruction of the image. */
    static String code(ModuleImage image) {
        List<String> code = new ArrayList<>();
        // Each code word packs an opcode and an operand, which InstructionCodes splits; the result
        // looks like [4:0, 7:0].
        for (int word : image.getCode()) {
            code.add(InstructionCodes.opcodeOf(word) + ":" + InstructionCodes.operandOf(word));
        }
        return code.toString();
    }
}
