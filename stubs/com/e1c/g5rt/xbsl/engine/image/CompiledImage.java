// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;


/** A compiled unit: one code array, its constant pool and its routines. */
public interface CompiledImage {
}
