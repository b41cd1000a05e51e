// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The declaration of a generic type with named parameters; {@link #specialize} makes a {@link G5GenType}. */
public abstract class G5GenTypeSpec extends G5TypeSpec implements IGenericSpec {
    private final List<Term> paramNames;

    protected G5GenTypeSpec(QNames qnames, VisibilityScope visibilityScope, boolean isAbstract, boolean isFinal,
        List<Term> paramNames) {
        super(qnames, visibilityScope, isAbstract, isFinal);
        this.paramNames = ImmutableList.copyOf(paramNames);
    }

    @Override
    public int genParamsCount() {
        return paramNames.size();
    }

    public Term genParamName(int index) {
        return paramNames.get(index);
    }

    /** True if argument {@code index} satisfies that parameter's bound; parameters here are unbounded. */
    public boolean checkBound(int index, List<G5TypeSet> args) {
        return true;
    }

    public G5GenType specialize(List<? extends Collection<? extends IG5Type>> args) {
        List<G5TypeSet> sets = new ArrayList<>(args.size());
        for (Collection<? extends IG5Type> arg : args) {
            sets.add(G5TypeSet.typeSet(arg));
        }
        return new G5GenType(this, sets);
    }

    /** True if argument {@code index} of a target type may be narrower than the source's (function parameters). */
    protected boolean isContravariant(int index) {
        return false;
    }

    /** The direct generic bases of the specialization with {@code args}. */
    protected List<G5GenType> genericBases(List<G5TypeSet> args) {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends IG5TypeSpecRef> getBaseSpecs() {
        return genericBases(Collections.nCopies(genParamsCount(), G5TypeSet.emptyTypeSet()));
    }

    @Override
    public String getSignature(LangAlias lang) {
        return getQNames().getName(lang) + "<"
            + paramNames.stream().map(t -> t.inLang(lang)).collect(Collectors.joining(", ")) + ">";
    }

    /** Presentation of the specialization with {@code args}: {@code Name<A|B, C>}. */
    protected String signatureOf(List<G5TypeSet> args, LangAlias lang) {
        return getQNames().getName(lang) + "<"
            + args.stream().map(a -> argSignature(a, lang)).collect(Collectors.joining(", ")) + ">";
    }

    /** A union joined with {@code |}; an unknown (empty) argument is shown as {@code ?}. */
    protected static String argSignature(G5TypeSet arg, LangAlias lang) {
        return arg.isEmpty() ? "?" : arg.stream().map(t -> t.getSignature(lang)).collect(Collectors.joining("|"));
    }
}
