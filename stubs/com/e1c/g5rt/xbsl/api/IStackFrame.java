// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** A frame of a running process (none in this stand-in). */
public interface IStackFrame {
}
