// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5TypeSpec;

/** Something declared by a type: a member, a parameter list, an index operator. */
public interface IMeta {

    /** The declaring type, or null for members outside any type. */
    G5TypeSpec owner();
}
