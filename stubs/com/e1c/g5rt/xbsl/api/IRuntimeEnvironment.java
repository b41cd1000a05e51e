// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.utils.common.LangAlias;

import org.threeten.bp.ZoneId;

/** The environment of a running process. */
public interface IRuntimeEnvironment extends ICompileEnvironment {

    IG5Type getType(Object instance);

    @Override
    IMetaObject getMetaObject(G5TypeSpec spec);

    ZoneId getTimeZone();

    LangAlias getDefaultAlias();

    BslException wrapException(RuntimeException underlying, IBslProcess process);

    @Override
    IAttachedObjects<IMetaObject> getGlobalContext();

    IAttachedObjects<Object> getGlobalContextValues();

    ILiteralLoader getLiteralLoader();
}
