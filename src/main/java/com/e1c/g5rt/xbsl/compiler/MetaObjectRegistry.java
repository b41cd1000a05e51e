/*
 * Lookup interface over compile-time meta objects: type specs by name, whether a type exists by
 * string name, the full list, and the object for one spec, which may be null.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;

import java.util.Collection;
import java.util.List;

public interface MetaObjectRegistry {

	Collection<? extends G5TypeSpec> findTypeSpecs(Name typeName);

	boolean hasType(String typeName);

	List<? extends ICompileTimeMetaObject> getMetaObjects();

	@Nullable
	ICompileTimeMetaObject getMetaObject(G5TypeSpec type);
}
