// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.core.debug.IProcessUnderDebug;

/** A running script process. */
public interface IBslProcess {

    String toString(Object instance);

    IRuntimeEnvironment getEnvironment();

    <T extends AutoCloseable> T registerResource(T resource);

    <T extends AutoCloseable> T registerResourceSilent(T resource);

    void unregisterResource(AutoCloseable resource);

    IStackFrame getStackFrame();

    BslException getCurrentException();

    IProcessUnderDebug getDebugProxy();

    IBslInterpreter getInterpreter();

    IBslCaches getCaches();

    <T> T getService(Class<T> serviceClass);

    String getBslStackTrace();
}
