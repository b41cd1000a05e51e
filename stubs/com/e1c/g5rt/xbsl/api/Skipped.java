// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** The value of an omitted argument, or of a default that can only be computed at run time. */
public final class Skipped {

    public static final Skipped INSTANCE = new Skipped();

    private Skipped() {
    }

    @Override
    public String toString() {
        return "Skipped";
    }
}
