package com.e1c.g5rt.xbsl.language;

/** Guice bindings of the language (Xtext generates this file only where it is missing). */
public class BslRuntimeModule extends AbstractBslRuntimeModule {
}
