// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.serv.ITypeSpecByNameProvider;
import com.e1c.g5rt.utils.common.LangAlias;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Type names for messages. A type is shown by its simple name when that name finds exactly this spec, else as
 * {@code ns::Name}; generic arguments follow the type's own signature, a union is joined with {@code |}.
 */
public final class TypePresentationUtils {
    private TypePresentationUtils() {
    }

    public static String typePres(IG5Type type, LangAlias lang, ITypeSpecByNameProvider provider) {
        return present(type.getSignature(lang), type.getSpec(), lang, provider);
    }

    public static String typePres(G5TypeSpec spec, LangAlias lang, ITypeSpecByNameProvider provider) {
        return present(spec.getSignature(lang), spec, lang, provider);
    }

    public static String typePres(Collection<? extends IG5Type> types, LangAlias lang,
        ITypeSpecByNameProvider provider) {
        return types.stream().map(t -> typePres(t, lang, provider)).collect(Collectors.joining("|"));
    }

    /** The signature with its leading simple name qualified when the name alone is not enough. */
    private static String present(String signature, G5TypeSpec spec, LangAlias lang,
        ITypeSpecByNameProvider provider) {
        String name = spec.getQNames().getName(lang);
        if (!signature.startsWith(name)) {
            return signature;
        }
        Collection<? extends G5TypeSpec> found = provider.findByName(new Name(name));
        boolean unique = found.size() == 1 && found.contains(spec);
        return (unique ? name : spec.getQNames().getFullName(lang)) + signature.substring(name.length());
    }
}
