// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;

/** Presents methods in messages. */
public final class MethodPresentation {

    private MethodPresentation() {
    }

    /** See {@link SignatureFormatter#format}. */
    public static String signature(IG5Type owner, ICompileTimeMetaMethod method, LangAlias lang, ICompileEnvironment env) {
        return SignatureFormatter.format(owner, method, lang, env);
    }
}
