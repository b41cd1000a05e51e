// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.utils.common;

import java.util.Objects;

/** A bilingual identifier: an English and a Russian spelling (equal for single-language terms). */
public final class Term {
    private final String en;
    private final String ru;

    private Term(String en, String ru) {
        this.en = Objects.requireNonNull(en);
        this.ru = Objects.requireNonNull(ru);
    }

    public static Term term(String en, String ru) {
        return new Term(en, ru);
    }

    public static Term term(String same) {
        return new Term(same, same);
    }

    /** Terms are never interned here, so this is the same as {@link #term(String)}. */
    public static Term termNoCache(String same) {
        return new Term(same, same);
    }

    public String en() {
        return en;
    }

    public String ru() {
        return ru;
    }

    public String inLang(LangAlias lang) {
        return lang == LangAlias.Russian ? ru : en;
    }

    /** True if either spelling equals {@code value} exactly. */
    public boolean hasValue(String value) {
        return en.equals(value) || ru.equals(value);
    }

    public boolean isSingleLanguage() {
        return en.equals(ru);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Term && en.equals(((Term) o).en) && ru.equals(((Term) o).ru);
    }

    @Override
    public int hashCode() {
        return en.hashCode() * 31 + ru.hashCode();
    }

    @Override
    public String toString() {
        return inLang(LangAlias.DEFAULT);
    }
}
