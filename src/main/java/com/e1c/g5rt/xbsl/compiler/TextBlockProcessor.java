/*
 * Normalizes one string template in place through the static normalize method. It flattens the raw
 * parts into a list of physical lines interleaved with the "%" and "$" delimiters, and counts text
 * segments to decide whether the template spans lines. Only in that case does it strip the indent.
 * It then unescapes the text runs and regroups them with the delimiters into new parts and part
 * kinds. Indent and escape errors are raised as TextBlockException and caught in normalize, which
 * reports them against the template.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.TemplatePartKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

/**
 * Brings string-template content to its assembled form.
 *
 * This pass:
 *  - Sets the multi-line flag via {@link StringTemplate#setMultiLine(boolean)}.
 *  - Assembles {@link StringTemplate#parts()} into the alternating literal /
 *    delimiter list. Delimiter slots hold "%" / "$".
 *  - Fills {@link StringTemplate#partKinds()}.
 *  - Applies escape processing and the leading-indent strip.
 */
public final class TextBlockProcessor {

    private static final char NBSP = 0xA0;
    private static final int UNICODE_ESCAPE_LENGTH = 5;
    private static final Pattern LINE_BREAK = Pattern.compile("(\r\n|\r|\n)");

    /**
     * Unchecked, so unescape and stripIndent can abort the pass from any depth; normalize catches
     * it and turns it into a reported error.
     */
    static final class TextBlockException extends RuntimeException {

        final INode errorObject;

        TextBlockException(String message, INode errorObject) {
            super(message);
            this.errorObject = errorObject;
        }
    }

    public static void normalize(StringTemplate template, DiagnosticReporter reporter) {
        ICompositeNode node = NodeModelUtils.getNode(template);
        List<String> lines = new ArrayList<>();
        int segmentCount = 0;
        // Non-null raw parts; a trailing delimiter is merged into the preceding text or marked with "@last".
        final List<String> raw = StreamSupport.stream(template.rawParts())
            .filter(s -> s != null)
            .collect(Collectors.toList());
        // When the last raw part is a delimiter, it is either folded into a preceding single-line
        // text, or kept aside in lastPart and replaced by an "@last" marker so it bypasses escape
        // processing below.
        boolean lastMarked = false;
        // lastPart comes from the unfiltered list, so a trailing null counts as no delimiter; when
        // it is a delimiter, it is also the last entry of raw.
        String lastPart = template.rawParts().get(template.rawParts().size() - 1);
        if (isDelimiter(lastPart)) {
            if (raw.size() >= 2) {
                String prev = raw.get(raw.size() - 2);
                if (!isDelimiter(prev)) {
                    // A text that spans lines marks the end with "@last" so the delimiter skips
                    // indent stripping and unescaping. A single-line text such as "cost " followed
                    // by "$" just becomes "cost $".
                    if (prev.contains("\n") || prev.contains("\r")) {
                        lastMarked = true;
                        raw.set(raw.size() - 2, prev + "@last");
                    } else {
                        raw.set(raw.size() - 2, prev + lastPart);
                    }
                    raw.remove(raw.size() - 1);
                } else {
                    lastMarked = true;
                    raw.set(raw.size() - 1, "@last");
                }
            } else {
                lastMarked = true;
                raw.set(raw.size() - 1, "@last");
            }
        }

        for (int i = 0; i < raw.size(); i++) {
            String r = raw.get(i);
            // An interior delimiter joins the text before and after it into one line, so it takes
            // one off the count. For example, "a", "%", "b" gives 1 - 1 + 1 = 1 and stays
            // single-line, while "a\nb" alone gives 2.
            if (isDelimiter(r)) {
                lines.add(r);
                if (i != 0 && i != raw.size() - 1) {
                    segmentCount--;
                }
                continue;
            }
            // Limit -1 keeps trailing empty strings, so a text that ends in a line break still
            // counts its final empty line.
            String[] parts = LINE_BREAK.split(r, -1);
            for (String part : parts) {
                lines.add(part);
                segmentCount++;
            }
        }

        try {
            // Only a template with more than one segment is treated as multi-line and stripped;
            // stripIndent is also what puts the '\n' endings back between lines.
            if (segmentCount > 1) {
                lines = stripIndent(node, lines);
            }
            boolean multiLine = segmentCount > 1;
            template.setMultiLine(multiLine);

            // Re-pack into parts / part kinds with escape processing applied on content runs.
            List<String> clauses = new ArrayList<>(lines.size());
            List<TemplatePartKind> kinds = new ArrayList<>(lines.size());
            StringBuilder batch = new StringBuilder();
            // Consecutive text lines are concatenated into one TEXT part. Each delimiter first
            // flushes the pending text and then becomes its own PERCENT or DOLLAR part, so kinds
            // stays index-aligned with parts.
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (isDelimiter(line)) {
                    if (batch.length() != 0) {
                        clauses.add(batch.toString());
                        kinds.add(TemplatePartKind.TEXT);
                        batch.setLength(0);
                    }
                    clauses.add(line);
                    kinds.add(line.equals("%") ? TemplatePartKind.PERCENT : TemplatePartKind.DOLLAR);
                    continue;
                }
                // The last entry is the "@last" marker or the text tagged with it; the marker is
                // replaced by lastPart, appended raw instead of unescaping it.
                if (lastMarked && i == lines.size() - 1) {
                    // Cuts off the five-character marker and appends the held-back delimiter
                    // unchanged, so a trailing "%" or "$" ends up as literal text in the final
                    // TEXT part.
                    batch.append(unescape(line.substring(0, line.length() - "@last".length()), node)).append(lastPart);
                } else {
                    batch.append(unescape(line, node));
                }
            }
            if (batch.length() != 0) {
                clauses.add(batch.toString());
                kinds.add(TemplatePartKind.TEXT);
            }
            // Parts and kinds are replaced only after every line has been processed, so on an
            // error they keep their previous contents.
            template.parts().clear();
            template.parts().addAll(clauses);
            template.partKinds().clear();
            template.partKinds().addAll(kinds);
        } catch (TextBlockException ex) {
            reporter.addError(ex.getMessage(), template);
        }
    }

    private static boolean isDelimiter(String value) {
        return value != null && (value.equals("%") || value.equals("$"));
    }

    private static String unescape(String str, INode src) {
        if (str.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder(str.length());
        int i = 0;
        while (i < str.length()) {
            char ch = str.charAt(i);
            if (ch == '\\') {
                // A lone backslash at the very end of the text has nothing to escape and is
                // rejected.
                if (i + 1 >= str.length()) {
                    throw illegalEscapeError("\\", src);
                }
                char escaped = str.charAt(i + 1);
                if (escaped == 'u' || escaped == 'ю') {
                    if (i + UNICODE_ESCAPE_LENGTH + 2 > str.length()) {
                        String badEscape = "\\" + escaped + str.substring(i + 2, str.length());
                        throw illegalEscapeError(badEscape, src);
                    }
                    String unicode = str.substring(i + 2, i + UNICODE_ESCAPE_LENGTH + 2);
                    try {
                        int code = Integer.parseInt(unicode);
                        if (code > 0xFFFF) {
                            throw error(IMessageList.Messages.char_num_greater_than_max(Integer.toString(code)), src);
                        }
                        builder.append((char) code);
                    } catch (NumberFormatException e) {
                        throw illegalEscapeError("\\" + escaped + unicode, src);
                    }
                    i += UNICODE_ESCAPE_LENGTH + 2;
                    continue;
                }
                Character escChar = ESCAPE_CHARS.get(escaped);
                if (escChar == null) {
                    throw illegalEscapeError("\\" + escaped, src);
                }
                builder.append(escChar);
                i += 2;
                continue;
            }
            builder.append(ch);
            i++;
        }
        return builder.toString();
    }

    private static List<String> stripIndent(ICompositeNode textBlockNode, List<String> text) {
        // Each line loses at most as many leading spaces as the column reported for the template's
        // start offset.
        int indent = NodeModelUtils.getLineAndColumn(textBlockNode, textBlockNode.getOffset()).getColumn();
        List<String> result = new ArrayList<>(text.size());
        for (int i = 0; i < text.size(); i++) {
            String line = text.get(i);
            boolean blockDelimiterNext = i + 1 < text.size() && isDelimiter(text.get(i + 1));
            boolean blockDelimiterBefore = i != 0 && isDelimiter(text.get(i - 1));
            int start = 0;
            int end = line.length() - 1;

            // The first line, and any line right after a delimiter, continues a source line
            // already in progress, so its leading spaces are content, not indent.
            if (i != 0 && !blockDelimiterBefore) {
                if (!line.isEmpty()) {
                    while (start < indent && start < line.length()
                            && isIndentSpace(line.charAt(start))) {
                        start++;
                    }
                }
                // Inside the indent area only spaces and non-breaking spaces are allowed. A tab or
                // other whitespace there is an error, while a visible character just ends the
                // strip early.
                if (line.length() != 0 && start < indent && start < line.length()
                        && isTrailingSpace(line.charAt(start))
                        && !isIndentSpace(line.charAt(start))) {
                    throw error(IMessageList.Messages.not_only_whitespaces_in_ident(), textBlockNode);
                }
            }

            if (i != text.size() - 1) {
                // Trailing whitespace is kept before a delimiter, where it belongs to the same
                // source line. No '\n' is added there or to a delimiter line itself, because the
                // line continues.
                if (!blockDelimiterNext) {
                    while (end >= start && isTrailingSpace(line.charAt(end))) {
                        end--;
                    }
                }
                String strippedLine = line.substring(start, end + 1);
                boolean delimiterLine = isDelimiter(strippedLine);
                if (!blockDelimiterNext && !delimiterLine) {
                    result.add(strippedLine + '\n');
                } else {
                    result.add(strippedLine);
                }
            } else {
                // The last line is neither right-trimmed nor terminated, so its trailing spaces
                // and any "@last" marker survive.
                result.add(line.substring(start));
            }
        }
        return result;
    }

    private static boolean isIndentSpace(char ch) {
        return ch == ' ' || ch == NBSP;
    }

    private static boolean isTrailingSpace(char ch) {
        // Character.isWhitespace excludes these non-breaking spaces, so they are added explicitly.
        return Character.isWhitespace(ch)
            || ch == NBSP
            || ch == '\u2007'
            || ch == '\u202F';
    }

    private static TextBlockException illegalEscapeError(String value, INode src) {
        return new TextBlockException(IMessageList.Messages.illegal_escape__0__in_string_literal(value), src);
    }

    private static TextBlockException error(String message, INode src) {
        return new TextBlockException(message, src);
    }

    /** Escape char set. */
    private static final Map<Character, Character> ESCAPE_CHARS =
        new HashMap<>(8, 1f);

    static {
        // Each control escape has a Latin and a Cyrillic letter form that map to the same
        // character.
        ESCAPE_CHARS.put('n', '\n');
        ESCAPE_CHARS.put('н', '\n');
        ESCAPE_CHARS.put('r', '\r');
        ESCAPE_CHARS.put('в', '\r');
        ESCAPE_CHARS.put('t', '\t');
        ESCAPE_CHARS.put('т', '\t');
        ESCAPE_CHARS.put('\\', '\\');
        ESCAPE_CHARS.put('"', '"');
        ESCAPE_CHARS.put('%', '%');
        ESCAPE_CHARS.put('$', '$');
    }
}
