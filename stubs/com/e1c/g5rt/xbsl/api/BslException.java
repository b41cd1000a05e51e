// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

/** An error of the script language (e.g. division by zero while folding constants). */
public class BslException extends RuntimeException {

    public BslException(String message) {
        super(message);
    }

    /** The message without any decoration. */
    public String getRawMessage() {
        return getMessage();
    }
}
