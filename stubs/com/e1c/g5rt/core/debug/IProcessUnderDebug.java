// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.core.debug;

/** A script process seen by a debugger. */
public interface IProcessUnderDebug {
}
