// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.bytes;

import com.google.common.io.BaseEncoding;

import java.util.Arrays;

/** An immutable sequence of bytes, compared by value. */
public final class ByteString {
    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyOf(byte[] bytes) {
        return new ByteString(bytes.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteString && Arrays.equals(bytes, ((ByteString) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /** Hexadecimal digits, upper case. */
    @Override
    public String toString() {
        return BaseEncoding.base16().encode(bytes);
    }
}
