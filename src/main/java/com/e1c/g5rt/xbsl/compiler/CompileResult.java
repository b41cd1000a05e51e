/*
 * Holds the outcome of one compilation: either an image with its position table, or syntax errors
 * and diagnostics. The public constructor builds the success form with empty error lists.
 * ofSyntaxErrors and ofDiagnostics build failure forms with a null image and position table.
 * hasErrors decides which accessors are usable: getImage and getPositionTable throw
 * IllegalStateException when errors exist, and getDiagnostics and getSyntaxErrors throw when none
 * exist.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.xbsl.api.PositionTable;
import com.e1c.g5rt.xbsl.engine.image.CompiledImage;
import com.e1c.g5rt.xbsl.language.parser.SyntaxError;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.StreamSupport;

public final class CompileResult
{
    private final CompiledImage image;
    private final PositionTable positionTable;
    private final List<SyntaxError> syntaxErrors;
    private final Collection<CompileDiagnostic> diagnostics;

    public CompileResult(final CompiledImage image, final PositionTable positionTable)
    {
        this.image = image;
        this.positionTable = positionTable;
        this.syntaxErrors = Collections.emptyList();
        this.diagnostics = Collections.emptyList();
    }

    private CompileResult(final List<SyntaxError> syntaxErrors, final Collection<CompileDiagnostic> diagnostics)
    {
        this.diagnostics = diagnostics;
        this.syntaxErrors = syntaxErrors;
        this.image = null;
        this.positionTable = null;
    }

    static CompileResult ofSyntaxErrors(final List<SyntaxError> syntaxErrors)
    {
        return new CompileResult(syntaxErrors, Collections.emptyList());
    }

    /**
     * An empty collection yields a result with no errors, so getImage then returns null instead of
     * throwing.
     */
    static CompileResult ofDiagnostics(final Collection<CompileDiagnostic> diagnosticErrors)
    {
        return new CompileResult(Collections.emptyList(), diagnosticErrors);
    }

    public CompiledImage getImage()
    {
        if (hasErrors())
        {
            // Only the first problem goes into the exception message, taken from the syntax errors
            // when there are any and from the diagnostics otherwise.
            throw new IllegalStateException(syntaxErrors.isEmpty()
                ? diagnostics.iterator().next().toString()
                : syntaxErrors.get(0).toString());
        }

        return image;
    }

    public PositionTable getPositionTable()
    {
        if (hasErrors())
        {
            // Unlike getImage, every problem is reported, with syntax errors first and then
            // diagnostics, one per line.
            final String errors = RefStreams.concat(
                StreamSupport.stream(syntaxErrors).map(SyntaxError::toString),
                StreamSupport.stream(getDiagnostics()).map(CompileDiagnostic::toString))
                .collect(Collectors.joining(System.lineSeparator()));
            throw new IllegalStateException(errors);
        }

        return positionTable;
    }

    public boolean hasErrors()
    {
        return !syntaxErrors.isEmpty() || !diagnostics.isEmpty();
    }

    public Collection<CompileDiagnostic> getDiagnostics()
    {
        if (!hasErrors())
        {
            throw new IllegalStateException();
        }

        return diagnostics;
    }

    public List<SyntaxError> getSyntaxErrors()
    {
        if (!hasErrors())
        {
            throw new IllegalStateException();
        }

        return syntaxErrors;
    }
}
