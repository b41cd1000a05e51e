// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.utils.common;

public final class G5Strings {
    private G5Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String nullToEmptyString(String s) {
        return s == null ? "" : s;
    }
}
