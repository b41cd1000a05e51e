// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;

/** Members the runtime adds to a module's scope; they shadow the module's own methods. */
public class RuntimeScope {

    public ICompileTimeMetaObject metaObject;
}
