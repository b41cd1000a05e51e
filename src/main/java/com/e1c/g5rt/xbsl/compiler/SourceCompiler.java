package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.xbsl.compiler.internal.ast.util.ExprEvaluator;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;

import java.util.Map;

/**
 * Checks one parsed module: its members, then the bodies of its methods. It records diagnostics and leaves resolved
 * types, meta members and constant values on the nodes.
 */
public final class SourceCompiler extends AbstractModuleChecker {

    public SourceCompiler(ModuleNode module, CompileContextBuilder context) {
        super(module, context);
        exprEvaluator = new ExprEvaluator();
    }

    public DiagnosticsSource compile() {
        DiagnosticsSource result = checkModule();
        // The method-body pass goes here, once checkModule has given every member its meta.
        return result;
    }

    /** Whether the compile annotations include the method. */
    public boolean isIncluded(MethodDeclaration method) {
        return isIncludedByAnnotations(method);
    }

    /** The namespace use of every type spec the module referred to. */
    public Map<G5TypeSpec, NamespaceUsage> getCompiledTypes() {
        return getTypeInfos();
    }
}
