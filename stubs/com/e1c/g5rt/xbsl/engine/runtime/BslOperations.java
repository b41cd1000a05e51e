// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.BslException;
import com.e1c.g5rt.xbsl.api.IBslProcess;
import com.e1c.g5rt.xbsl.api.IRuntimeEnvironment;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Objects;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.temporal.Temporal;

/**
 * Operations of the language on values: numbers (BigDecimal), strings, booleans, dates, times, moments and durations.
 * A value of a kind an operation does not take raises a {@link BslException}.
 */
public final class BslOperations {

    private static final MathContext PRECISION = MathContext.DECIMAL128;

    private BslOperations() {
    }

    /** Sum of numbers or durations, a date/time/moment moved by a duration, or a string followed by any value. */
    public static Object add(IBslProcess process, Object left, Object right) {
        if (left instanceof String) {
            return left + toString(process, right);
        }
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).add((BigDecimal) right);
        }
        if (right instanceof Duration) {
            return shift(left, (Duration) right, "+");
        }
        throw unsupported("+", left, right);
    }

    /** Difference of numbers or durations, a point moved back by a duration, or the duration between two points. */
    public static Object sub(IBslProcess process, Object left, Object right) {
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).subtract((BigDecimal) right);
        }
        if (right instanceof Duration) {
            return shift(left, ((Duration) right).negated(), "-");
        }
        if (left instanceof LocalDate && right instanceof LocalDate) {
            return Duration.between(((LocalDate) right).atStartOfDay(), ((LocalDate) left).atStartOfDay());
        }
        if (left instanceof Temporal && right != null && left.getClass() == right.getClass() && !(left instanceof LocalDate)) {
            return Duration.between((Temporal) right, (Temporal) left);
        }
        throw unsupported("-", left, right);
    }

    /** Product of numbers, or a duration times a number. */
    public static Object mul(IBslProcess process, Object left, Object right) {
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).multiply((BigDecimal) right);
        }
        if (left instanceof Duration && right instanceof BigDecimal) {
            return ofNanos(nanos((Duration) left).multiply((BigDecimal) right));
        }
        throw unsupported("*", left, right);
    }

    /** Quotient of numbers, or a duration divided by a number. */
    public static Object div(IBslProcess process, Object left, Object right) {
        if (right instanceof BigDecimal && ((BigDecimal) right).signum() == 0
                && (left instanceof BigDecimal || left instanceof Duration)) {
            throw new BslException("Деление на ноль");
        }
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).divide((BigDecimal) right, PRECISION);
        }
        if (left instanceof Duration && right instanceof BigDecimal) {
            return ofNanos(nanos((Duration) left).divide((BigDecimal) right, PRECISION));
        }
        throw unsupported("/", left, right);
    }

    /** Remainder of numbers, with the sign of the dividend. */
    public static Object mod(IRuntimeEnvironment environment, Object left, Object right) {
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            if (((BigDecimal) right).signum() == 0) {
                throw new BslException("Деление на ноль");
            }
            return ((BigDecimal) left).remainder((BigDecimal) right, PRECISION);
        }
        throw unsupported("%", left, right);
    }

    /** Power of numbers: exact for integer exponents, else in double precision. */
    public static Object pow(IRuntimeEnvironment environment, Object left, Object right) {
        if (!(left instanceof BigDecimal && right instanceof BigDecimal)) {
            throw unsupported("**", left, right);
        }
        BigDecimal base = (BigDecimal) left;
        BigDecimal exponent = (BigDecimal) right;
        try {
            if (exponent.signum() == 0 || exponent.stripTrailingZeros().scale() <= 0) {
                return base.pow(exponent.intValueExact(), PRECISION);
            }
            double result = Math.pow(base.doubleValue(), exponent.doubleValue());
            if (Double.isNaN(result) || Double.isInfinite(result)) {
                throw new BslException("Недопустимые аргументы возведения в степень: " + base + ", " + exponent);
            }
            return BigDecimal.valueOf(result);
        } catch (ArithmeticException e) {
            throw new BslException("Недопустимые аргументы возведения в степень: " + base + ", " + exponent);
        }
    }

    public static boolean castToBoolean(IRuntimeEnvironment environment, Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        throw new BslException("Значение не является булевым: " + value);
    }

    public static Object not(IRuntimeEnvironment environment, Object value) {
        return !castToBoolean(environment, value);
    }

    public static Object negate(IRuntimeEnvironment environment, Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).negate();
        }
        if (value instanceof Duration) {
            return ((Duration) value).negated();
        }
        throw new BslException("Операция \"-\" не применима к значению " + value);
    }

    /** Equality of values; numbers are equal when numerically equal (1.0 = 1). */
    public static boolean equals(Object left, Object right) {
        if (left instanceof BigDecimal && right instanceof BigDecimal) {
            return ((BigDecimal) left).compareTo((BigDecimal) right) == 0;
        }
        return Objects.equals(left, right);
    }

    /**
     * Order of two values of one comparable kind (numbers, strings, booleans, dates, times, moments, durations, ...).
     *
     * @param strict  passed as true by every caller; values of different kinds are never comparable here
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object left, Object right, IRuntimeEnvironment environment, boolean strict) {
        if (left instanceof Comparable && right != null && left.getClass() == right.getClass()) {
            return ((Comparable) left).compareTo(right);
        }
        throw new BslException("Значения несравнимы: " + left + ", " + right);
    }

    /**
     * The value as a string. Booleans and types are written in the process's language, so without a process language
     * (at compile time) they cannot be converted.
     */
    public static String toString(IBslProcess process, Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof BigDecimal) {
            BigDecimal number = (BigDecimal) value;
            return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
        }
        if (value instanceof UndefinedG5Type.UndefinedValue) {
            return "";
        }
        if (value instanceof Boolean) {
            boolean russian = process.getEnvironment().getDefaultAlias() == LangAlias.Russian;
            return (Boolean) value ? (russian ? "Истина" : "true") : (russian ? "Ложь" : "false");
        }
        if (value instanceof IG5Type) {
            return ((IG5Type) value).getSignature(process.getEnvironment().getDefaultAlias());
        }
        return String.valueOf(value);
    }

    /** The value as shown to a user: as {@link #toString(IBslProcess, Object)}. */
    public static String presentation(IBslProcess process, Object value) {
        return toString(process, value);
    }

    private static Object shift(Object point, Duration duration, String op) {
        if (point instanceof Duration) {
            return ((Duration) point).plus(duration);
        }
        if (point instanceof LocalDate) {
            return ((LocalDate) point).atStartOfDay().plus(duration).toLocalDate();
        }
        if (point instanceof LocalDateTime) {
            return ((LocalDateTime) point).plus(duration);
        }
        if (point instanceof LocalTime) {
            return ((LocalTime) point).plus(duration);
        }
        if (point instanceof Instant) {
            return ((Instant) point).plus(duration);
        }
        throw unsupported(op, point, duration);
    }

    private static BigDecimal nanos(Duration duration) {
        return new BigDecimal(BigInteger.valueOf(duration.getSeconds()).multiply(BigInteger.valueOf(1_000_000_000L))
                .add(BigInteger.valueOf(duration.getNano())));
    }

    private static Duration ofNanos(BigDecimal nanos) {
        BigInteger[] parts = nanos.setScale(0, RoundingMode.HALF_UP).toBigIntegerExact()
                .divideAndRemainder(BigInteger.valueOf(1_000_000_000L));
        return Duration.ofSeconds(parts[0].longValueExact(), parts[1].longValue());
    }

    private static BslException unsupported(String op, Object left, Object right) {
        return new BslException("Операция \"" + op + "\" не применима к значениям " + left + " и " + right);
    }
}
