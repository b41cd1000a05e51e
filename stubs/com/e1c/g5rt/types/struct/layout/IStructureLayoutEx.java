// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.struct.layout;

import com.e1c.annotations.Nullable;

/** A layout whose fields can compute their initial values. */
public interface IStructureLayoutEx extends IStructureLayout {
    interface Field extends IStructureLayout.Field {
        @Nullable
        Object computeInitValue();
    }

    interface ConstructorArg extends IStructureLayout.ConstructorArg {
        @Override
        Field field();
    }
}
