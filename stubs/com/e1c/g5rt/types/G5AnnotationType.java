// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.types.vals.G5EnvAnnotation;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Set;

/** An annotation type: where it may be placed, whether it repeats, how long it is kept. */
public class G5AnnotationType extends G5SimpleType {

    public enum G5AnnotationTarget {
        TYPE, FIELD, CONSTANT, CONSTRUCTOR, METHOD, STATIC_METHOD, PARAMETER
    }

    public enum G5RetentionPolicy {
        /** Checked by the compiler, not kept in the module image. */
        SOURCE
    }

    private final Set<G5AnnotationTarget> targets;
    private final boolean repeatable;
    private final G5RetentionPolicy retentionPolicy;
    private final boolean environment;

    /** @param environment values are {@link G5EnvAnnotation}s (availability in an environment) */
    public G5AnnotationType(QNames qnames, VisibilityScope visibilityScope, Set<G5AnnotationTarget> targets,
        boolean repeatable, G5RetentionPolicy retentionPolicy, boolean environment) {
        super(qnames, visibilityScope, false, true, Collections.emptyList());
        this.targets = ImmutableSet.copyOf(targets);
        this.repeatable = repeatable;
        this.retentionPolicy = retentionPolicy;
        this.environment = environment;
    }

    public Set<G5AnnotationTarget> getTargets() {
        return targets;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    public G5RetentionPolicy retentionPolicy() {
        return retentionPolicy;
    }

    public G5Annotation createValue() {
        return environment ? new G5EnvAnnotation(this) : new G5Annotation(this);
    }
}
