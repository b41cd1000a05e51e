// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;

/** Declared visibility, from narrow to wide (callers compare ordinals). */
public enum VisibilityScope {
    LOCAL(Term.term("local", "локально")),
    SUBSYSTEM(Term.term("subsystem", "подсистема")),
    GLOBAL(Term.term("global", "глобально"));

    private final Term modifier;

    VisibilityScope(Term modifier) {
        this.modifier = modifier;
    }

    /** The modifier as written in source. */
    public String inLang(LangAlias lang) {
        return modifier.inLang(lang);
    }
}
