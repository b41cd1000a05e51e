// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.base.StdBaseNs;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;

import java.util.Objects;

/** The declared bilingual identity of a type or member: a namespace term and a name term. */
public final class QNames {
    private final NamespaceTerm namespace;
    private final Term name;

    private QNames(NamespaceTerm namespace, Term name) {
        this.namespace = Objects.requireNonNull(namespace);
        this.name = Objects.requireNonNull(name);
    }

    public static QNames create(NamespaceTerm namespace, Term name) {
        return new QNames(namespace, name);
    }

    public static QNames create(NamespaceTerm namespace, String name) {
        return new QNames(namespace, Term.term(name));
    }

    /** Names are never interned here, so this is the same as {@link #create(NamespaceTerm, String)}. */
    public static QNames createNoCache(NamespaceTerm namespace, String name) {
        return create(namespace, name);
    }

    public static QNames inStd(Term name) {
        return new QNames(StdBaseNs.STD_TERM, name);
    }

    public static QNames inStd(String name) {
        return inStd(Term.term(name));
    }

    public static QNames inStdNoCache(String name) {
        return inStd(name);
    }

    public NamespaceTerm getNamespace() {
        return namespace;
    }

    public Namespace getNamespace(LangAlias lang) {
        return namespace.inLang(lang);
    }

    public Namespace enNamespace() {
        return namespace.en();
    }

    public Term getName() {
        return name;
    }

    public String getName(LangAlias lang) {
        return name.inLang(lang);
    }

    public String enName() {
        return name.en();
    }

    public String ruName() {
        return name.ru();
    }

    public QName en() {
        return inLang(LangAlias.English);
    }

    public QName inDefault() {
        return inLang(LangAlias.DEFAULT);
    }

    private QName inLang(LangAlias lang) {
        return QName.create(namespace.inLang(lang), name.inLang(lang));
    }

    public String getFullName(LangAlias lang) {
        return inLang(lang).getFullName();
    }

    public String getFullNameInDefault() {
        return getFullName(LangAlias.DEFAULT);
    }

    /** True if either spelling of the name equals {@code s} exactly. */
    public boolean hasName(String s) {
        return name.hasValue(s);
    }

    /** True if the qualified name matches, each part in either language. */
    public boolean hasQName(QName qname) {
        return namespace.hasValue(qname.getNamespace()) && name.hasValue(qname.getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QNames && namespace.equals(((QNames) o).namespace) && name.equals(((QNames) o).name);
    }

    @Override
    public int hashCode() {
        return namespace.hashCode() * 31 + name.hashCode();
    }

    @Override
    public String toString() {
        return getFullNameInDefault();
    }
}
