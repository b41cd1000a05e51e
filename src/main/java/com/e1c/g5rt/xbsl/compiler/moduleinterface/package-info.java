/**
 * Makes the parameters in this package non-null by default.
 */
@ParametersAreNonnullByDefault
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import com.e1c.annotations.ParametersAreNonnullByDefault;
