// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** Meta object of the runtime. */
public interface IMetaObject extends ICompileTimeMetaObject {
}
