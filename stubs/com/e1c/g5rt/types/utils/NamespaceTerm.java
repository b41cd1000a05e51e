// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.utils.common.LangAlias;

import java.util.Objects;

/** A bilingual namespace: its English and Russian spellings. */
public final class NamespaceTerm {
    private final Namespace en;
    private final Namespace ru;

    private NamespaceTerm(Namespace en, Namespace ru) {
        this.en = Objects.requireNonNull(en);
        this.ru = Objects.requireNonNull(ru);
    }

    public static NamespaceTerm of(Namespace en, Namespace ru) {
        return new NamespaceTerm(en, ru);
    }

    public static NamespaceTerm of(Namespace same) {
        return new NamespaceTerm(same, same);
    }

    public Namespace en() {
        return en;
    }

    public Namespace ru() {
        return ru;
    }

    public Namespace inLang(LangAlias lang) {
        return lang == LangAlias.Russian ? ru : en;
    }

    /** True if either spelling equals {@code ns}. */
    public boolean hasValue(Namespace ns) {
        return en.equals(ns) || ru.equals(ns);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespaceTerm && en.equals(((NamespaceTerm) o).en) && ru.equals(((NamespaceTerm) o).ru);
    }

    @Override
    public int hashCode() {
        return en.hashCode() * 31 + ru.hashCode();
    }

    @Override
    public String toString() {
        return inLang(LangAlias.DEFAULT).asString();
    }
}
