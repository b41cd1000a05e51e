// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.struct.layout;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.struct.IG5StructuralType;

public interface IStructureLayoutProvider {
    <TYPE extends G5TypeSpec & IG5StructuralType> IStructureLayout getLayout(TYPE type);
}
