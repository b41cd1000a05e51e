// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeRef;

import java.util.Collection;

/** The index operator of a type: key and value types, which may name the owner's type parameters. */
public class IndexOperatorInfo implements IMeta {

    private final G5TypeSpec owner;
    private final boolean readOnly;
    private final Collection<? extends IG5TypeRef> keyTypes;
    private final Collection<? extends IG5TypeRef> valueTypes;

    public IndexOperatorInfo(G5TypeSpec owner, boolean readOnly, Collection<? extends IG5TypeRef> keyTypes,
            Collection<? extends IG5TypeRef> valueTypes) {
        this.owner = owner;
        this.readOnly = readOnly;
        this.keyTypes = keyTypes;
        this.valueTypes = valueTypes;
    }

    @Override
    public G5TypeSpec owner() {
        return owner;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public Collection<? extends IG5TypeRef> getKeyTypes() {
        return keyTypes;
    }

    public Collection<? extends IG5TypeRef> getValueTypes() {
        return valueTypes;
    }
}
