// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api.exceptions;

import com.e1c.g5rt.xbsl.api.BslException;

/** A text is not in the expected format. */
public class IllegalFormatBslException extends BslException {

    public IllegalFormatBslException(String message) {
        super(message);
    }
}
