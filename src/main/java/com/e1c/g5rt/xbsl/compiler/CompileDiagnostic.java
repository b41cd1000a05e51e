/*
 * Records one compile-time diagnostic: its message, source expression node, code and severity,
 * plus its position as an offset and length with start and end line-and-column. The factories
 * differ only in how the position is obtained. It comes from a parse node (the source's own node
 * when none is given), from an offset relative to the source's node, or from values the caller
 * supplies. Equality compares code, severity, start and end positions and message, but not offset,
 * length or source. hashCode uses only the message, so equal diagnostics always hash alike.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.xbsl.language.model.ExpressionNode;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.LineAndColumn;

/**
 * Диагностика при компиляции языка.
 */
public final class CompileDiagnostic
{
    private final int length;
    private final int offset;
    private final LineAndColumn startLineAndColumn;
    private final LineAndColumn endLineAndColumn;
    private final String message;
    private final ExpressionNode source;
    private final DiagnosticCode code;
    private final Severity severity;

    public static CompileDiagnostic create(
        String message, ExpressionNode source, DiagnosticCode code, Severity severity)
    {
        // Passing a null node makes createAtNode span the whole node of the source expression.
        return createAtNode(message, source, null, code, severity);
    }

    public static CompileDiagnostic createAtNode(
        String message, ExpressionNode source, INode node, DiagnosticCode code, Severity severity)
    {
        if (node == null)
        {
            // The source must have a parse node here, since the node's offsets are read
            // immediately afterwards.
            node = NodeModelUtils.getNode(source);
        }

        int offset = node.getOffset();
        // Length is end minus start offset; for a node covering offsets 120 to 135 this gives
        // offset 120 and length 15.
        int length = node.getEndOffset() - node.getOffset();
        LineAndColumn startLineAndColumn = NodeModelUtils.getLineAndColumn(node, node.getOffset());
        LineAndColumn endLineAndColumn = NodeModelUtils.getLineAndColumn(node, node.getEndOffset());
        return new CompileDiagnostic(offset, length, startLineAndColumn, endLineAndColumn, message, source, code,
            severity);
    }

    /**
     * The offset is relative to the start of the source's node and is used that way to find line
     * and column. The stored offset is the relative value as passed. For a node starting at 100
     * with offset 4 and length 3, line and column are looked up at 104 and 107, while getOffset
     * returns 4.
     */
    public static CompileDiagnostic createAtOffset(
        int offset, int length, String message, ExpressionNode source, DiagnosticCode code, Severity severity)
    {
        ICompositeNode node = NodeModelUtils.getNode(source);
        LineAndColumn startLineAndColumn = NodeModelUtils.getLineAndColumn(node, node.getOffset() + offset);
        LineAndColumn endLineAndColumn = NodeModelUtils.getLineAndColumn(node, node.getOffset() + offset + length);
        return new CompileDiagnostic(offset, length, startLineAndColumn, endLineAndColumn, message, source, code,
            severity);
    }

    /**
     * Performs no lookup, so the caller keeps offset, length and the two positions consistent with
     * each other.
     */
    public static CompileDiagnostic createWithPositions(
        int offset,
        int length,
        LineAndColumn startLineAndColumn,
        LineAndColumn endLineAndColumn,
        String message, ExpressionNode source, DiagnosticCode code, Severity severity)
    {
        return new CompileDiagnostic(offset, length, startLineAndColumn, endLineAndColumn, message, source, code,
            severity);
    }

    private CompileDiagnostic(int offset, int length, LineAndColumn startLineAndColumn,
        LineAndColumn endLineAndColumn, String message, ExpressionNode source, DiagnosticCode code, Severity severity)
    {
        this.length = length;
        this.offset = offset;
        this.startLineAndColumn = startLineAndColumn;

        this.endLineAndColumn = endLineAndColumn;
        this.message = message;
        this.source = source;
        this.code = code;
        this.severity = severity;
    }

    public int getOffset()
    {
        return offset;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * Строка и столбец начала участка исходного кода, к которому относится диагностика.
     */
    public LineAndColumn getStartLineAndColumn()
    {
        return startLineAndColumn;
    }

    /**
     * Строка и столбец конца участка исходного кода, к которому относится диагностика.
     */
    public LineAndColumn getEndLineAndColumn()
    {
        return endLineAndColumn;
    }

    /**
     * Текст диагностики, поясняющий, в чем проблема.
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Источник диагностики, на который ссылается сообщение.
     */
    public ExpressionNode getSource()
    {
        return source;
    }

    /**
     * Код диагностики.
     */
    public DiagnosticCode getCode()
    {
        return code;
    }

    public Severity getSeverity()
    {
        return severity;
    }

    @Override
    public String toString()
    {
        return message + " [" + startLineAndColumn.getLine() + ':' + startLineAndColumn.getColumn() + ']';
    }

    public int getLine()
    {
        return startLineAndColumn.getLine();
    }

    public int getColumn()
    {
        return startLineAndColumn.getColumn();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final CompileDiagnostic that = (CompileDiagnostic)o;

        // Offset, length and source are left out, so two diagnostics with the same code, severity,
        // span and text are equal even when they come from different source nodes.
        return getCode() == that.getCode()
            && getSeverity() == that.getSeverity()
            && getStartLineAndColumn().equals(that.getStartLineAndColumn())
            && getEndLineAndColumn().equals(that.getEndLineAndColumn())
            && getMessage().equals(that.getMessage());
    }

    @Override
    public int hashCode()
    {
        // Hashing on the message alone is consistent with equals, because equal diagnostics always
        // have equal messages.
        return message.hashCode();
    }

    public enum Severity
    {
        ERROR, WARNING
    }
}
