// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

/** The native implementation of functions declared in a module. */
public interface RuntimeModule extends RuntimeRef {
}
