// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.utils.common.LangAlias;

import java.util.Collection;

/** Parameters of a method or constructor. */
public interface IParameterCollection extends IMeta {

    int getParametersCount();

    String getParameterName(int index, LangAlias lang);

    Collection<? extends IG5TypeRef> getParameterTypes(int index);

    boolean parameterHasDefaultValue(int index);

    /** Index of the parameter named {@code name} in either language, or -1. */
    default int getParamIndex(String name) {
        for (int i = 0; i < getParametersCount(); i++) {
            if (name.equals(getParameterName(i, LangAlias.English)) || name.equals(getParameterName(i, LangAlias.Russian))) {
                return i;
            }
        }
        return -1;
    }
}
