// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** Loads literals for a built module; the compiler only hands it over. */
public interface ILiteralLoader {

    ILiteralLoader EMPTY = new ILiteralLoader() {
    };
}
