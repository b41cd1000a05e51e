// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.vals;

import com.e1c.g5rt.types.G5AnnotationType;

/** An annotation placed on a declaration; compared by its type. */
public class G5Annotation {
    private final G5AnnotationType type;

    public G5Annotation(G5AnnotationType type) {
        this.type = type;
    }

    public G5AnnotationType getG5Type() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((G5Annotation) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return "@" + type;
    }
}
