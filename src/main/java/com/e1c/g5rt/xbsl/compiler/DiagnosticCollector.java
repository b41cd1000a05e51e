/*
 * Keeps reported diagnostics in two lists split by severity: ERROR goes to errors and anything
 * else goes to warnings. getErrors and getWarnings return those lists themselves.
 */
package com.e1c.g5rt.xbsl.compiler;

import java.util.ArrayList;
import java.util.List;

public final class DiagnosticCollector extends DiagnosticReporter
{
    private final List<CompileDiagnostic> errors = new ArrayList<>();
    private final List<CompileDiagnostic> warnings = new ArrayList<>();

    public DiagnosticCollector(CompileOptions settings)
    {
        super(settings);
    }

    @Override
    protected void addDiagnostic(CompileDiagnostic diagnostic)
    {
        if (diagnostic.getSeverity() == CompileDiagnostic.Severity.ERROR)
        {
            errors.add(diagnostic);
        }
        else
        {
            warnings.add(diagnostic);
        }
    }

    @Override
    protected int getMessageLimit()
    {
        // Reports the number of errors collected so far; warnings do not count toward it.
        return errors.size();
    }

    @Override
    public List<CompileDiagnostic> getErrors()
    {
        return errors;
    }

    @Override
    public List<CompileDiagnostic> getWarnings()
    {
        return warnings;
    }
}
