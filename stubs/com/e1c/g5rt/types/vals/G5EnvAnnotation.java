// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.vals;

import com.e1c.g5rt.types.G5AnnotationType;

/** An annotation that tells in which environment a member is available. */
public class G5EnvAnnotation extends G5Annotation {
    public G5EnvAnnotation(G5AnnotationType type) {
        super(type);
    }
}
