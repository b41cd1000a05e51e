// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.utils.common;

public final class G5Preconditions {
    private G5Preconditions() {
    }

    public static <T> T checkArgumentNotNull(T value) {
        if (value == null) {
            throw new IllegalArgumentException("argument is null");
        }
        return value;
    }

    public static String checkIsNotNullOrEmpty(String value) {
        if (G5Strings.isNullOrEmpty(value)) {
            throw new IllegalArgumentException("argument is null or empty");
        }
        return value;
    }
}
