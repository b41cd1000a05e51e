// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

/**
 * Function types, one spec per number of parameters: type arguments are the parameter types followed by the
 * result type. Shown as {@code (A, B) -> R}.
 */
public final class FuncG5Type extends G5GenTypeSpec {
    private static final ConcurrentMap<Integer, FuncG5Type> BY_ARITY = new ConcurrentHashMap<>();

    private FuncG5Type(int paramCount) {
        super(QNames.inStd(Term.term("Function", "Функция")), VisibilityScope.GLOBAL, false, true,
            paramNames(paramCount));
    }

    private static List<Term> paramNames(int paramCount) {
        List<Term> names = new ArrayList<>(paramCount + 1);
        for (int i = 1; i <= paramCount; i++) {
            names.add(Term.term("T" + i));
        }
        names.add(Term.term("R"));
        return names;
    }

    /** The function type with these parameter types and result type ({@link VoidG5Type#typeSet()} for none). */
    public static G5GenType func(List<G5TypeSet> params, G5TypeSet result) {
        List<G5TypeSet> args = new ArrayList<>(params);
        args.add(result);
        return BY_ARITY.computeIfAbsent(params.size(), FuncG5Type::new).specialize(args);
    }

    /** The types of parameter {@code position} of a function type; empty past the last parameter. */
    public static Collection<? extends IG5Type> extractParamTypes(G5GenType fun, int position) {
        return position < fun.getTypeArgCount() - 1 ? fun.typeArg(position) : G5TypeSet.emptyTypeSet();
    }

    /** Parameters are contravariant: a function taking wider parameter types may stand in. */
    @Override
    protected boolean isContravariant(int index) {
        return index < genParamsCount() - 1;
    }

    @Override
    public String getSignature(LangAlias lang) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < genParamsCount(); i++) {
            names.add(genParamName(i).inLang(lang));
        }
        return present(names);
    }

    @Override
    protected String signatureOf(List<G5TypeSet> args, LangAlias lang) {
        return present(args.stream().map(a -> argSignature(a, lang)).collect(Collectors.toList()));
    }

    private static String present(List<String> parts) {
        return "(" + String.join(", ", parts.subList(0, parts.size() - 1)) + ") -> " + parts.get(parts.size() - 1);
    }
}
