// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/** References to members, kept in the constant pool: by owner, name and parameter types. */
public final class MemberRefs {

    private MemberRefs() {
    }

    /** A method, or (for a parameter list that is not a method) a constructor. */
    public static MemberRef forParameters(IParameterCollection params, boolean isStatic) {
        QNames names = params instanceof ICompileTimeMetaMethod ? ((ICompileTimeMetaMethod) params).getQNames() : null;
        return new MemberRef(params.owner(), names, parameterTypes(params), isStatic, false);
    }

    public static MemberRef forProperty(ICompileTimeMetaProperty property, boolean isStatic) {
        return new MemberRef(property.owner(), property.getQNames(), null, isStatic, false);
    }

    /** A method of another module. */
    public static MemberRef externalMethodRef(ICompileTimeMetaMethod method) {
        return new MemberRef(method.owner(), method.getQNames(), parameterTypes(method), false, true);
    }

    /** A property of another module. */
    public static MemberRef externalPropertyRef(ICompileTimeMetaProperty property) {
        return new MemberRef(property.owner(), property.getQNames(), null, false, true);
    }

    private static List<Set<IG5TypeRef>> parameterTypes(IParameterCollection params) {
        ImmutableList.Builder<Set<IG5TypeRef>> result = ImmutableList.builder();
        for (int i = 0; i < params.getParametersCount(); i++) {
            result.add(ImmutableSet.copyOf(params.getParameterTypes(i)));
        }
        return result.build();
    }

    /** A member reference; equal references share one constant-pool slot. */
    public static final class MemberRef {

        private final G5TypeSpec owner;
        private final QNames names;
        private final List<Set<IG5TypeRef>> parameterTypes;
        private final boolean isStatic;
        private final boolean external;

        MemberRef(G5TypeSpec owner, QNames names, List<Set<IG5TypeRef>> parameterTypes, boolean isStatic, boolean external) {
            this.owner = owner;
            this.names = names;
            this.parameterTypes = parameterTypes;
            this.isStatic = isStatic;
            this.external = external;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MemberRef)) {
                return false;
            }
            MemberRef other = (MemberRef) o;
            return Objects.equals(owner, other.owner) && Objects.equals(names, other.names)
                    && Objects.equals(parameterTypes, other.parameterTypes) && isStatic == other.isStatic
                    && external == other.external;
        }

        @Override
        public int hashCode() {
            return Objects.hash(owner, names, parameterTypes, isStatic, external);
        }

        @Override
        public String toString() {
            return (external ? "external " : "") + (isStatic ? "static " : "") + owner + "."
                    + (names == null ? "<init>" : names.getName()) + (parameterTypes == null ? "" : parameterTypes);
        }
    }
}
