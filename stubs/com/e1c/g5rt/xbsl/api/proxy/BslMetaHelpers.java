// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api.proxy;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;

import java.util.Collection;
import java.util.Set;

/** Helpers that derive meta members from others. */
public final class BslMetaHelpers {

    private BslMetaHelpers() {
    }

    /** {@code base} as overridden by {@code owner}: the same signature, owned by {@code owner}, not abstract. */
    public static ICompileTimeMetaMethod override(G5TypeSpec owner, ICompileTimeMetaMethod base) {
        return new Overriding(owner, base);
    }

    private static final class Overriding implements ICompileTimeMetaMethod {

        private final G5TypeSpec owner;
        private final ICompileTimeMetaMethod base;

        Overriding(G5TypeSpec owner, ICompileTimeMetaMethod base) {
            this.owner = owner;
            this.base = base;
        }

        @Override
        public G5TypeSpec owner() {
            return owner;
        }

        @Override
        public boolean isOverride() {
            return true;
        }

        @Override
        public boolean isAbstract() {
            return false;
        }

        @Override
        public int getParametersCount() {
            return base.getParametersCount();
        }

        @Override
        public String getParameterName(int index, LangAlias lang) {
            return base.getParameterName(index, lang);
        }

        @Override
        public Collection<? extends IG5TypeRef> getParameterTypes(int index) {
            return base.getParameterTypes(index);
        }

        @Override
        public boolean parameterHasDefaultValue(int index) {
            return base.parameterHasDefaultValue(index);
        }

        @Override
        public QNames getQNames() {
            return base.getQNames();
        }

        @Override
        public VisibilityScope getVisibilityScope() {
            return base.getVisibilityScope();
        }

        @Override
        public boolean hasReturnValue() {
            return base.hasReturnValue();
        }

        @Override
        public Collection<? extends IG5TypeRef> getReturnTypes() {
            return base.getReturnTypes();
        }

        @Override
        public Set<G5Annotation> getAnnotations() {
            return base.getAnnotations();
        }

        @Override
        public String toString() {
            return owner + "." + base.getQNames().getName();
        }
    }
}
