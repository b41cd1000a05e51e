// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.corelib.impl;

import com.e1c.g5rt.types.G5GenParamRef;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.base.EnumTypeG5Type;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.CompileMetaObjectBase;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.engine.corelib.CoreLibMethods;

import java.util.Collection;
import java.util.Collections;

/** Members common to all enumerations, owned by {@code EnumType<T>} (T is the enumeration). */
public final class EnumTypeMeta extends CompileMetaObjectBase {

    public static final EnumTypeMeta INSTANCE = new EnumTypeMeta();

    /** {@code FromString(Name: String): T}, the item of that name. */
    private final Collection<ICompileTimeMetaMethod> methods = Collections.singletonList(CoreLibMethods.method(EnumTypeG5Type.INSTANCE,
            Term.term("FromString", "ИзСтроки"), Collections.singletonList(new G5GenParamRef(EnumTypeG5Type.INSTANCE, 0)),
            CoreLibMethods.param("Name", "Имя", StringG5Type.INSTANCE)));

    private EnumTypeMeta() {
    }

    @Override
    public G5TypeSpec owner() {
        return EnumTypeG5Type.INSTANCE;
    }

    @Override
    public Collection<ICompileTimeMetaMethod> getPermanentMetaMethods() {
        return methods;
    }
}
