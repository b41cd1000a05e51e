// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.vals.G5Annotation;

import java.util.List;
import java.util.Set;

/** A constructor overload of a type: per parameter its field position and annotations. */
public final class ParameterListImage {

    private final List<Integer> positions;
    private final List<Set<G5Annotation>> parameterAnnotations;
    private final Set<G5Annotation> annotations;

    public ParameterListImage(List<Integer> positions, List<Set<G5Annotation>> parameterAnnotations,
            Set<G5Annotation> annotations) {
        this.positions = positions;
        this.parameterAnnotations = parameterAnnotations;
        this.annotations = annotations;
    }
}
