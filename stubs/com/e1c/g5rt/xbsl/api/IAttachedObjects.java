// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import java.util.List;

/** Objects attached to a context. */
public interface IAttachedObjects<T> {

    List<? extends T> getAllAttached();
}
