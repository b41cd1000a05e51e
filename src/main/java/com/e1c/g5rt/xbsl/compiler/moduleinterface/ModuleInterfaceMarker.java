package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.annotations.ParametersAreNonnullByDefault;

/**
 * Carries the package default that parameters are non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
interface ModuleInterfaceMarker
{
}
