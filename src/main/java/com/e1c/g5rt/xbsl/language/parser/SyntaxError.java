package com.e1c.g5rt.xbsl.language.parser;

/** A syntax error of a parsed source: 1-based line and column and the parser's message. */
public final class SyntaxError {

    private final int line;
    private final int column;
    private final String message;

    /**
     * Values are kept as given, with no range check.
     */
    public SyntaxError(int line, int column, String message) {
        this.line = line;
        this.column = column;
        this.message = message;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        // Reads like "3:7: message"; a null message prints as "null".
        return line + ":" + column + ": " + message;
    }
}
