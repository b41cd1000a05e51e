package com.e1c.g5rt.xbsl.language.parser;

import java.util.ArrayDeque;
import java.util.Deque;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.RecognitionException;

import com.e1c.g5rt.xbsl.language.parser.antlr.internal.InternalBslLexer;

/**
 * The generated lexer plus quoted literals, whose interpolations need a lexer state.
 * <p>
 * A {@code "..."} literal gives STRING, or STR_START, then per item TPL_DELIM + ID ({@code %name}, {@code $name}) or
 * TPL_OPEN + tokens + {@code '}'} ({@code %{...}}, {@code ${...}}), each followed by an optional STR_MID, and at the
 * end STR_END (text and quote) or TPL_TAIL (a delimiter right before the quote). A {@code '...'} literal right after
 * a name (then a TYPE_NAME token) is a typed literal: TYPED, or TYPED_START with {@code %} items as above; any
 * other one is a PATTERN.
 * Numbers are read here too, so that a dot is part of a number only when a digit follows it, and a name directly
 * followed by {@code ::} and a name is a namespace part (NS_ID).
 */
public class BslLexer extends InternalBslLexer {

    /**
     * Per-literal states: TEXT reads literal text, NAME reads the name after a delimiter, and ITEM
     * runs ordinary tokens inside braces.
     */
    private static final int TEXT = 0;
    private static final int NAME = 1;
    private static final int ITEM = 2;

    /** Open literals, innermost first: {quote, state, brace depth, delimiters allowed (0, 1 = '%', 2 = '%' and '$')}. */
    private final Deque<int[]> open = new ArrayDeque<>();

    public BslLexer() {
    }

    public BslLexer(CharStream input) {
        super(input);
    }

    @Override
    public void reset() {
        super.reset();
        // A literal left open by an error must not carry over into the next input.
        open.clear();
    }

    @Override
    public void mTokens() throws RecognitionException {
        int[] lit = open.peek();
        if (lit != null && lit[1] == TEXT) {
            text(lit);
            return;
        }
        // The name after a delimiter is read here and stops at the first character that is not a
        // letter or digit. "%name." gives the ID name, then the text ".".
        if (lit != null && lit[1] == NAME) {
            while (isNamePart(input.LA(1))) {
                input.consume();
            }
            lit[1] = TEXT;
            state.type = RULE_ID;
            return;
        }
        int c = input.LA(1);
        // Quotes are taken before the generated rules, also inside an item, so a literal nested in
        // %{...} pushes its own entry.
        if (c == '"' || c == '\'') {
            start(c);
            return;
        }
        if (c >= '0' && c <= '9') {
            number();
            return;
        }
        // Inside an item, '{' deepens the brace depth. A '}' at depth 0 ends the item, still
        // passing through as a token; the next TPL_OPEN resets the depth.
        if (lit != null && c == '{') {
            lit[2]++;
        } else if (lit != null && c == '}' && lit[2]-- == 0) {
            lit[1] = TEXT;
        }
        super.mTokens();
        // A name directly before a quote is a TYPE_NAME. A name followed by "::" and a letter is
        // an NS_ID, while "a::1" keeps ID.
        if (state.type == RULE_ID && input.LA(1) == '\'') {
            state.type = RULE_TYPE_NAME;
        } else if (state.type == RULE_ID && input.LA(1) == ':' && input.LA(2) == ':' && isLetter(input.LA(3))) {
            state.type = RULE_NS_ID;
        }
    }

    private void start(int quote) throws RecognitionException {
        // The last slot is 2 for double quotes, 1 for a single-quoted typed literal and 0 for a
        // pattern, which thus never has items.
        int[] lit = {quote, TEXT, 0, quote == '"' ? 2 : afterName() ? 1 : 0};
        input.consume();
        // scan returns '"' for the literal's own closing quote, whichever quote that is.
        if (scan(lit) == '"') {
            input.consume();
            state.type = quote == '"' ? RULE_STRING : lit[3] == 1 ? RULE_TYPED : RULE_PATTERN;
        } else {
            open.push(lit);
            state.type = quote == '"' ? RULE_STR_START : RULE_TYPED_START;
        }
    }

    private void number() {
        while (isDigit(input.LA(1))) {
            input.consume();
        }
        // "1.5" is one number, while "1." and "1.x" give the number 1 and leave the dot.
        if (input.LA(1) == '.' && isDigit(input.LA(2))) {
            input.consume();
            while (isDigit(input.LA(1))) {
                input.consume();
            }
        }
        state.type = RULE_NUMBER;
    }

    private void text(int[] lit) throws RecognitionException {
        int begin = input.index();
        // The closing quote is checked first. Any text read before an item becomes STR_MID, and
        // the item is tokenized on the next call, so "ab%x" gives STR_MID then TPL_DELIM.
        int stop = scan(lit);
        if (stop == '"') {
            input.consume();
            open.pop();
            state.type = RULE_STR_END;
        } else if (input.index() > begin) {
            state.type = RULE_STR_MID;
        } else if (stop == '%') {
            // The delimiter and the closing quote are consumed together as TPL_TAIL; this occurs
            // only in double-quoted literals.
            input.consume();
            input.consume();
            open.pop();
            state.type = RULE_TPL_TAIL;
        } else {
            // Consumes the delimiter, '%' or '$'.
            input.consume();
            if (input.LA(1) == '{') {
                input.consume();
                lit[1] = ITEM;
                lit[2] = 0;
                state.type = RULE_TPL_OPEN;
            } else {
                lit[1] = NAME;
                state.type = RULE_TPL_DELIM;
            }
        }
    }

    /**
     * Consumes literal text up to the closing quote (returns '"'), an item (returns '{') or a delimiter right
     * before a closing double quote (returns '%'); escapes are kept as written.
     */
    private int scan(int[] lit) throws MismatchedTokenException {
        while (true) {
            int c = input.LA(1);
            if (c == CharStream.EOF) {
                // Input ending inside a literal is an error that expects its quote.
                throw new MismatchedTokenException(lit[0], input);
            }
            if (c == lit[0]) {
                return '"';
            }
            // A delimiter followed by neither '{', a letter nor the closing double quote is plain
            // text, e.g. "100% done".
            if (c == '%' && lit[3] > 0 || c == '$' && lit[3] > 1) {
                int next = input.LA(2);
                if (next == '{' || isLetter(next)) {
                    return '{';
                }
                if (next == '"' && lit[3] > 1) {
                    return '%';
                }
            }
            // The escaped character is consumed too, so an escaped quote or delimiter neither ends
            // the literal nor starts an item. A backslash at the end of input falls to the EOF
            // error.
            if (c == '\\' && input.LA(2) != CharStream.EOF) {
                input.consume();
            }
            input.consume();
        }
    }

    /** Whether the quote at the current position directly follows a name (a typed literal's type). */
    private boolean afterName() {
        // Looks backwards from the quote. At least one name character is needed and the run must
        // start with a letter, so "12'" or "x '" is not typed.
        int i = -1;
        while (isNamePart(input.LA(i))) {
            i--;
        }
        return i < -1 && isLetter(input.LA(i + 1));
    }

    private static boolean isNamePart(int c) {
        return isLetter(c) || isDigit(c);
    }

    private static boolean isDigit(int c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Latin letters, underscore and the basic Cyrillic alphabet with its two yo letters; other
     * Unicode letters are not name characters.
     */
    private static boolean isLetter(int c) {
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c == '_'
            || c >= '\u0410' && c <= '\u044F' || c == '\u0401' || c == '\u0451';
    }
}
