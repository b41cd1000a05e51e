// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.base.StdBaseNs;

/** What the current module can see: namespace availability, visibility of types, lookup priority. */
public interface INamespaceContext {

    /** How a namespace can be reached, ascending. */
    enum NsAvailability {
        /** The namespace's subsystem is not used. */
        None,
        /** Reachable only by a qualified name, {@code ns::Name}. */
        Qualified,
        /** Imported: reachable by the simple name. */
        Unqualified
    }

    NsAvailability getAvailability(NamespaceTerm namespace);

    /** Lookup priority of a namespace; among candidates only those with the highest one are kept. */
    int getPriority(NamespaceTerm namespace);

    boolean isNamespaceUsing(Namespace namespace);

    /** The namespace is reachable and the type's visibility modifier lets this module see it. */
    boolean isVisible(G5TypeSpec spec);

    default NsAvailability getAvailability(G5TypeSpec spec) {
        return getAvailability(spec.getQNames().getNamespace());
    }

    /** Every namespace imported, every type visible, one priority for all. */
    static INamespaceContext allImportedVisibleSamePriority() {
        return AllImported.SAME_PRIORITY;
    }

    /** As {@link #allImportedVisibleSamePriority()}, but types of the Std namespace lose to others of the same name. */
    static INamespaceContext allImportedVisibleSamePriorityExceptStd() {
        return AllImported.STD_LAST;
    }

    /** Availability and priority of {@code base}; visibility modifiers ignored. */
    static INamespaceContext allVisible(INamespaceContext base) {
        return new INamespaceContext() {
            @Override
            public NsAvailability getAvailability(NamespaceTerm namespace) {
                return base.getAvailability(namespace);
            }

            @Override
            public int getPriority(NamespaceTerm namespace) {
                return base.getPriority(namespace);
            }

            @Override
            public boolean isNamespaceUsing(Namespace namespace) {
                return base.isNamespaceUsing(namespace);
            }

            @Override
            public boolean isVisible(G5TypeSpec spec) {
                return getAvailability(spec).compareTo(NsAvailability.Qualified) >= 0;
            }
        };
    }

    /** The contexts where everything is imported and visible. */
    final class AllImported implements INamespaceContext {
        static final AllImported SAME_PRIORITY = new AllImported(false);
        static final AllImported STD_LAST = new AllImported(true);

        private final boolean stdLast;

        private AllImported(boolean stdLast) {
            this.stdLast = stdLast;
        }

        @Override
        public NsAvailability getAvailability(NamespaceTerm namespace) {
            return NsAvailability.Unqualified;
        }

        @Override
        public int getPriority(NamespaceTerm namespace) {
            return stdLast && StdBaseNs.STD.isParentOrEquals(namespace.en()) ? 0 : 1;
        }

        @Override
        public boolean isNamespaceUsing(Namespace namespace) {
            return true;
        }

        @Override
        public boolean isVisible(G5TypeSpec spec) {
            return true;
        }
    }
}
