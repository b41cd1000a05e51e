package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;

import java.util.Collection;

/**
 * The default compiler of {@link CompilationBuilder}: parses the source, checks the module (which
 * normalises its string templates) and emits its image.
 */
public final class XbslCompiler {

    private XbslCompiler() {
    }

    /**
     * Compiles a module's source text with the given settings; problems are reported to the
     * settings' diagnostics sink, whose options decide how warnings count.
     *
     * @return the image, or the syntax errors, or the error diagnostics
     */
    public static CompileResult compile(String source, CompileContextBuilder cc) {
        BslParserHelper.ParseResult parsed = BslParserHelper.parse(source);
        // Syntax errors stop compilation here, so the checker and the image compiler only ever see
        // a tree that parsed without errors.
        if (!parsed.errors().isEmpty()) {
            return CompileResult.ofSyntaxErrors(parsed.errors());
        }
        ModuleNode module = parsed.module();
        new SourceCompiler(module, cc).compile();
        // Checking reports into the sink instead of throwing, so its errors are read back here;
        // any error means no image is built.
        Collection<CompileDiagnostic> errors = cc.diagnosticsSink.getErrors();
        if (!errors.isEmpty()) {
            return CompileResult.ofDiagnostics(errors);
        }
        return new ModuleImageCompiler(module, cc.moduleName, source, cc.alias).compile();
    }
}
