// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.serv.ITypeSpecByNameProvider;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayout;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutEx;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutProvider;

/** What the compiler asks of its surroundings: types by name, meta objects, the global context, structure layouts. */
public interface ICompileEnvironment extends ITypeSpecByNameProvider, IStructureLayoutProvider {

    /** @throws GettingMetaObjectException if the meta object of {@code spec} cannot be had */
    ICompileTimeMetaObject getMetaObject(G5TypeSpec spec);

    /** Meta objects whose permanent members are global. */
    IAttachedObjects<? extends ICompileTimeMetaObject> getGlobalContext();

    IStructureLayoutEx findLayout(IG5StructuralType type);

    @Override
    default <TYPE extends G5TypeSpec & IG5StructuralType> IStructureLayout getLayout(TYPE type) {
        return findLayout(type);
    }
}
