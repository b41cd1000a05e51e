// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.IGeneric;
import com.e1c.g5rt.xbsl.api.IMeta;
import com.e1c.g5rt.xbsl.api.IParameterCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The overloads that fit a call: one selected if exactly one fits, else the fitting candidates. */
public final class OverloadResult<T extends IParameterCollection> {

    private final IG5Type receiverType;
    private final boolean notFound;
    private final Collection<T> candidates;
    private final MethodLookupResult<T> selected;
    private final List<G5TypeSet> typeArgs;

    OverloadResult(IG5Type receiverType, boolean notFound, List<T> fitting, List<G5TypeSet> typeArgs) {
        this.receiverType = receiverType;
        this.notFound = notFound;
        this.selected = fitting.size() == 1 ? MethodLookupResult.found(fitting.get(0)) : null;
        this.candidates = selected == null ? fitting : Collections.emptyList();
        this.typeArgs = typeArgs;
    }

    /** No visible member of that name. */
    public boolean isNotFound() {
        return notFound;
    }

    /** May be null. */
    public IG5Type getReceiverType() {
        return receiverType;
    }

    /** The explicit type arguments of the call for a generic candidate, else null. */
    public IGeneric getGenericArgs(IMeta candidate) {
        return candidate instanceof IParameterCollection
                ? MethodResolver.genericFor((IParameterCollection) candidate, null, typeArgs) : null;
    }

    public Collection<? extends T> getCandidates() {
        return candidates;
    }

    /** The only fitting overload, or null. */
    public MethodLookupResult<T> getSelected() {
        return selected;
    }
}
