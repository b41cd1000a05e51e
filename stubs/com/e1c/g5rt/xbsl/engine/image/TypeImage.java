// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.xbsl.api.BslObjectType;

import java.util.Set;

/** A structure or class declared by a module: its fields and constructor overloads. */
public final class TypeImage<T extends BslObjectType> {

    private final String name;
    private final T type;
    private final FieldImage[] fields;
    private final ParameterListImage[] overloads;
    private final Set<G5Annotation> annotations;

    public TypeImage(String name, T type, FieldImage[] fields, ParameterListImage[] overloads, Set<G5Annotation> annotations) {
        this.name = name;
        this.type = type;
        this.fields = fields;
        this.overloads = overloads;
        this.annotations = annotations;
    }

    public FieldImage[] getFields() {
        return fields;
    }

    /** A field of a type. */
    public static final class FieldImage {

        private final String name;
        private final G5TypeSet type;
        private final boolean readOnly;
        private final Object value;
        private final Set<G5Annotation> annotations;

        public FieldImage(String name, G5TypeSet type, boolean readOnly, Object value, Set<G5Annotation> annotations) {
            this.name = name;
            this.type = type;
            this.readOnly = readOnly;
            this.value = value;
            this.annotations = annotations;
        }

        public Object getValue() {
            return value;
        }
    }
}
