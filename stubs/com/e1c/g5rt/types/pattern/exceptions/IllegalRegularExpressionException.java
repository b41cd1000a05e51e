// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.pattern.exceptions;

/** A regular expression that does not compile; the message tells why. */
public class IllegalRegularExpressionException extends RuntimeException {
    public IllegalRegularExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
