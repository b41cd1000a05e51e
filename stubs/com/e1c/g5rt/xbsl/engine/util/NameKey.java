// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.util;

import java.util.Locale;

/** A name as a map key that ignores letter case. */
public final class NameKey {

    private final String name;
    private final String key;

    public NameKey(String name) {
        this.name = name;
        this.key = name.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NameKey && key.equals(((NameKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
