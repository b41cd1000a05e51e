// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5SingletonType;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutEx;

import java.util.Map;

/** Caches of a process. */
public interface IBslCaches {

    Map<?, ?> getMetaCache();

    Map<G5TypeSpec, IMetaObject> getMetaObjectsCache();

    Map<G5SingletonType, Object> getSingletonCache();

    Map<IG5StructuralType, IStructureLayoutEx> getStructureLayoutsCache();
}
