// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

public interface IQNamed {
    QNames getQNames();
}
