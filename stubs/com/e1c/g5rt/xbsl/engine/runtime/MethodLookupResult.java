// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

/** Outcome of choosing a method for a call: found, ambiguous, none applicable, or no member of that name. */
public final class MethodLookupResult<T> {

    private enum State { FOUND, AMBIGUOUS, NOT_APPLICABLE, ABSENT }

    private final State state;
    private final T method;

    private MethodLookupResult(State state, T method) {
        this.state = state;
        this.method = method;
    }

    static <T> MethodLookupResult<T> found(T method) {
        return new MethodLookupResult<>(State.FOUND, method);
    }

    static <T> MethodLookupResult<T> ambiguous() {
        return new MethodLookupResult<>(State.AMBIGUOUS, null);
    }

    static <T> MethodLookupResult<T> notApplicable() {
        return new MethodLookupResult<>(State.NOT_APPLICABLE, null);
    }

    static <T> MethodLookupResult<T> absent() {
        return new MethodLookupResult<>(State.ABSENT, null);
    }

    public boolean isFound() {
        return state == State.FOUND;
    }

    /** No member of that name, or none that accepts the call. */
    public boolean isNotFound() {
        return state == State.ABSENT || state == State.NOT_APPLICABLE;
    }

    /** No member of that name. */
    public boolean isAbsent() {
        return state == State.ABSENT;
    }

    /** The chosen method, or null unless found. */
    public T getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return state + (method == null ? "" : " " + method);
    }
}
