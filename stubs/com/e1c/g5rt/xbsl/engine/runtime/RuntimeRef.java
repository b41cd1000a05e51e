// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

/** Something the runtime provides natively and a module image refers to. */
public interface RuntimeRef {
}
