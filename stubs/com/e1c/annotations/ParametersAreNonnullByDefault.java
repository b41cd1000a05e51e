// Stand-in for the runtime library's annotation, written from the compiler's use of it.
package com.e1c.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Parameters of the annotated package or type are non-null unless marked {@link Nullable}.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface ParametersAreNonnullByDefault {
}
