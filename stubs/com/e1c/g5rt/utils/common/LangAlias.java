// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.utils.common;

/** Language of a bilingual name. */
public enum LangAlias {
    English, Russian;

    /** English forms serve as the canonical runtime keys. */
    public static final LangAlias DEFAULT = English;
}
