// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api.exceptions;

import com.e1c.g5rt.xbsl.api.BslException;

/** An operation met a state it cannot handle. */
public class IllegalStateBslException extends BslException {

    public IllegalStateBslException(String message) {
        super(message);
    }
}
