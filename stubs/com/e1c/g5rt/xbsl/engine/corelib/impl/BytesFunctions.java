// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.corelib.impl;

import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.xbsl.api.exceptions.IllegalFormatBslException;

/** Functions of the Bytes type. */
public final class BytesFunctions {

    public static final BytesFunctions INSTANCE = new BytesFunctions();

    private BytesFunctions() {
    }

    /** Bytes from pairs of hex digits (either case). */
    public ByteString fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalFormatBslException("Нечетное число шестнадцатеричных цифр: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalFormatBslException("Недопустимая шестнадцатеричная цифра: " + hex);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return ByteString.copyOf(bytes);
    }
}
