// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.pattern;

import com.e1c.g5rt.types.pattern.exceptions.IllegalRegularExpressionException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A regular expression value; compared by its source text. */
public final class G5Pattern {
    private final Pattern pattern;

    /** @throws IllegalRegularExpressionException if {@code regex} is not a valid expression */
    public G5Pattern(String regex) {
        try {
            this.pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new IllegalRegularExpressionException(e.getDescription() + " near index " + e.getIndex(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof G5Pattern && pattern.pattern().equals(((G5Pattern) o).pattern.pattern());
    }

    @Override
    public int hashCode() {
        return pattern.pattern().hashCode();
    }

    @Override
    public String toString() {
        return pattern.pattern();
    }
}
