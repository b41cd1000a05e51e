// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.struct.layout;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.struct.IG5StructuralType;

/** Finds the extended layouts of structural types; also serves as a plain layout provider. */
public interface IStructureLayoutExProvider extends IStructureLayoutProvider {
    /** Knows no layouts. */
    IStructureLayoutExProvider DUMMY = type -> {
        throw new UnsupportedOperationException("no structure layouts: " + type);
    };

    IStructureLayoutEx findLayout(IG5StructuralType type);

    @Override
    default <TYPE extends G5TypeSpec & IG5StructuralType> IStructureLayout getLayout(TYPE type) {
        return findLayout(type);
    }
}
