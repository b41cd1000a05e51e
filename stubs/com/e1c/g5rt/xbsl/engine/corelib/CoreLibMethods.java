// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.corelib;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.utils.compiletime.BslMetaParameter;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Methods of the core library. */
public final class CoreLibMethods {

    /** {@code ToString(): String}, the presentation of a value, which every structure overrides. */
    public static final ICompileTimeMetaMethod OVERRIDABLE_METHOD =
            method(null, Term.term("ToString", "ВСтроку"), StringG5Type.INSTANCE.asTypeSet());

    private CoreLibMethods() {
    }

    /** A method of {@code owner} (null for a global one), named in Std; no return types means no return value. */
    public static ICompileTimeMetaMethod method(G5TypeSpec owner, Term name, Collection<? extends IG5TypeRef> returnTypes,
            BslMetaParameter... params) {
        return new CoreMethod(owner, QNames.inStd(name), ImmutableList.copyOf(params), returnTypes);
    }

    /** A parameter without default value. */
    public static BslMetaParameter param(String en, String ru, IG5TypeRef... types) {
        return BslMetaParameter.param(Term.term(en, ru), null, Arrays.asList(types), Collections.emptySet());
    }

    private static final class CoreMethod implements ICompileTimeMetaMethod {

        private final G5TypeSpec owner;
        private final QNames names;
        private final List<BslMetaParameter> params;
        private final Collection<? extends IG5TypeRef> returnTypes;

        CoreMethod(G5TypeSpec owner, QNames names, List<BslMetaParameter> params, Collection<? extends IG5TypeRef> returnTypes) {
            this.owner = owner;
            this.names = names;
            this.params = params;
            this.returnTypes = returnTypes;
        }

        @Override
        public G5TypeSpec owner() {
            return owner;
        }

        @Override
        public QNames getQNames() {
            return names;
        }

        @Override
        public int getParametersCount() {
            return params.size();
        }

        @Override
        public String getParameterName(int index, LangAlias lang) {
            return params.get(index).getName().inLang(lang);
        }

        @Override
        public Collection<? extends IG5TypeRef> getParameterTypes(int index) {
            return params.get(index).getTypes();
        }

        @Override
        public boolean parameterHasDefaultValue(int index) {
            return params.get(index).hasDefaultValue();
        }

        @Override
        public VisibilityScope getVisibilityScope() {
            return VisibilityScope.GLOBAL;
        }

        @Override
        public boolean hasReturnValue() {
            return !returnTypes.isEmpty();
        }

        @Override
        public Collection<? extends IG5TypeRef> getReturnTypes() {
            return returnTypes;
        }

        @Override
        public boolean isAbstract() {
            return false;
        }

        @Override
        public boolean isOverride() {
            return false;
        }

        @Override
        public Set<G5Annotation> getAnnotations() {
            return Collections.emptySet();
        }

        @Override
        public String toString() {
            return (owner == null ? "" : owner + ".") + names.getName();
        }
    }
}
