// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** A namespace as written in one language: a list of parts, shown joined with dots. */
public final class Namespace {
    /** Parts of a namespace that name its subsystem: the first two. */
    private static final int SUBSYSTEM_DEPTH = 2;

    private final List<String> parts;

    private Namespace(List<String> parts) {
        this.parts = ImmutableList.copyOf(parts);
    }

    public static Namespace create(List<String> parts) {
        return new Namespace(parts);
    }

    /** The leading part of {@code ns} that names its subsystem, or {@code ns} itself if it is that short. */
    public static Namespace getSubsystemNamespace(Namespace ns) {
        return ns.parts.size() <= SUBSYSTEM_DEPTH ? ns : new Namespace(ns.parts.subList(0, SUBSYSTEM_DEPTH));
    }

    public boolean isEmpty() {
        return parts.isEmpty();
    }

    public String asString() {
        return String.join(".", parts);
    }

    /** True if this namespace equals {@code other} or is one of its leading parts. */
    public boolean isParentOrEquals(Namespace other) {
        return other.parts.size() >= parts.size() && other.parts.subList(0, parts.size()).equals(parts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Namespace && parts.equals(((Namespace) o).parts);
    }

    @Override
    public int hashCode() {
        return parts.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
