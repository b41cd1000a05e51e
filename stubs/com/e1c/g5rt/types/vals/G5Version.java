// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.vals;

import com.e1c.annotations.Nullable;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A version: one to four dot-separated non-negative integers, e.g. {@code 1.2.30}. */
public final class G5Version {
    private static final int MAX_PARTS = 4;

    private final int[] parts;

    private G5Version(int[] parts) {
        this.parts = parts;
    }

    /** The version written as {@code text}, or null if it is not a valid presentation. */
    @Nullable
    public static G5Version tryParse(String text) {
        String[] items = text.split("\\.", -1);
        if (items.length > MAX_PARTS) {
            return null;
        }
        int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            if (!items[i].matches("[0-9]{1,9}")) {
                return null;
            }
            parts[i] = Integer.parseInt(items[i]);
        }
        return new G5Version(parts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof G5Version && Arrays.equals(parts, ((G5Version) o).parts);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(parts);
    }

    @Override
    public String toString() {
        return Arrays.stream(parts).mapToObj(Integer::toString).collect(Collectors.joining("."));
    }
}
