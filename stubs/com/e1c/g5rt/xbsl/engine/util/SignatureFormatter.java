// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import com.e1c.g5rt.types.G5GenParamRef;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.serv.ITypeSpecByNameProvider;
import com.e1c.g5rt.types.utils.TypePresentationUtils;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Presents method signatures, e.g. {@code Array<Number>.Add(Item: Number)} or {@code Length(): Number}. */
public final class SignatureFormatter {

    private SignatureFormatter() {
    }

    /** @param klass  the type the method is presented in, or null */
    public static String format(IG5Type klass, ICompileTimeMetaMethod method, LangAlias lang, ITypeSpecByNameProvider provider) {
        StringBuilder result = new StringBuilder();
        if (klass != null) {
            result.append(TypePresentationUtils.typePres(klass, lang, provider)).append('.');
        }
        result.append(method.getQNames().getName(lang)).append('(');
        for (int i = 0; i < method.getParametersCount(); i++) {
            result.append(i == 0 ? "" : ", ").append(method.getParameterName(i, lang));
            Collection<? extends IG5TypeRef> types = method.getParameterTypes(i);
            if (!types.isEmpty()) {
                result.append(": ").append(types(types, lang, provider));
            }
        }
        result.append(')');
        if (method.hasReturnValue()) {
            result.append(": ").append(types(method.getReturnTypes(), lang, provider));
        }
        return result.toString();
    }

    /** Concrete types, then generic parameters by name. */
    private static String types(Collection<? extends IG5TypeRef> refs, LangAlias lang, ITypeSpecByNameProvider provider) {
        List<IG5Type> concrete = new ArrayList<>();
        StringBuilder params = new StringBuilder();
        for (IG5TypeRef ref : refs) {
            if (ref instanceof IG5Type) {
                concrete.add((IG5Type) ref);
            } else if (ref instanceof G5GenParamRef) {
                G5GenParamRef param = (G5GenParamRef) ref;
                params.append('|').append(param.getOwner() instanceof G5GenTypeSpec
                        ? ((G5GenTypeSpec) param.getOwner()).genParamName(param.getIndex()).inLang(lang)
                        : "T" + (param.getIndex() + 1));
            }
        }
        String result = concrete.isEmpty() ? "" : TypePresentationUtils.typePres(concrete, lang, provider);
        return result.isEmpty() ? params.substring(Math.min(1, params.length())) : result + params;
    }
}
