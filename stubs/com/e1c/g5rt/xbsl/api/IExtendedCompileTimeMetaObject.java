// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** A meta object extended by modules; {@link #getBase()} is the type without those extensions. */
public interface IExtendedCompileTimeMetaObject extends ICompileTimeMetaObject {

    ICompileTimeMetaObject getBase();
}
