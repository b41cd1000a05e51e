// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.utils.common;

import java.math.BigDecimal;

public final class BigDecimalUtil {
    private BigDecimalUtil() {
    }

    /** Canonical form: numerically equal values normalise to equal objects. */
    public static BigDecimal normalize(BigDecimal value) {
        if (value.signum() == 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal stripped = value.stripTrailingZeros();
        return stripped.scale() < 0 ? stripped.setScale(0) : stripped;
    }
}
