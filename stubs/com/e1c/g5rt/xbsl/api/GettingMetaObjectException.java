// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** The meta object of a type cannot be had. */
public class GettingMetaObjectException extends RuntimeException {

    public GettingMetaObjectException(String message) {
        super(message);
    }
}
