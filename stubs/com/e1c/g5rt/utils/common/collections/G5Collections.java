// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.utils.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class G5Collections {
    private G5Collections() {
    }

    /** The elements of {@code a} followed by those of {@code b}, as an unmodifiable copy. */
    public static <T> Collection<T> concat(Collection<? extends T> a, Collection<? extends T> b) {
        List<T> result = new ArrayList<>(a.size() + b.size());
        result.addAll(a);
        result.addAll(b);
        return Collections.unmodifiableList(result);
    }
}
