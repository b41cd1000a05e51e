// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.utils.compiletime;

import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.Term;

import java.util.Collection;
import java.util.Set;
import java.util.function.Supplier;

/** A parameter of a meta method. */
public final class BslMetaParameter {

    private final Term name;
    private final Supplier<Object> defaultValue;
    private final Collection<? extends IG5TypeRef> types;
    private final Set<G5Annotation> annotations;

    private BslMetaParameter(Term name, Supplier<Object> defaultValue, Collection<? extends IG5TypeRef> types,
            Set<G5Annotation> annotations) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.types = types;
        this.annotations = annotations;
    }

    /** @param defaultValue  supplier of the default value, or null if the parameter has none */
    public static BslMetaParameter param(Term name, Supplier<Object> defaultValue, Collection<? extends IG5TypeRef> types,
            Set<G5Annotation> annotations) {
        return new BslMetaParameter(name, defaultValue, types, annotations);
    }

    public Term getName() {
        return name;
    }

    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    /** The default value, or null if there is none. */
    public Object getDefaultValue() {
        return defaultValue == null ? null : defaultValue.get();
    }

    public Collection<? extends IG5TypeRef> getTypes() {
        return types;
    }

    public Set<G5Annotation> getAnnotations() {
        return annotations;
    }
}
