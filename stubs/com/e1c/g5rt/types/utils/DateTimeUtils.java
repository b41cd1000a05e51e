// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.utils;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

/**
 * Parses the presentations of date and time literals (ISO 8601 with hyphens: {@code 2024-01-31},
 * {@code 2024-01-31T10:15[:30[.5]]}, {@code 10:15[:30[.5]]}, {@code 2024-01-31T10:15:30Z} or with an offset).
 * A bad presentation throws a {@link DateTimeException} whose message is shown to the user.
 */
public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    public static LocalDateTime parseISO8601HyphenDateTime(String text) {
        try {
            return LocalDateTime.parse(text, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        } catch (DateTimeParseException e) {
            throw invalid("даты и времени", text);
        }
    }

    public static LocalDate parseISO8601HyphenDate(String text) {
        try {
            return LocalDate.parse(text, DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (DateTimeParseException e) {
            throw invalid("даты", text);
        }
    }

    public static LocalTime parseTime(String text) {
        try {
            return LocalTime.parse(text, DateTimeFormatter.ISO_LOCAL_TIME);
        } catch (DateTimeParseException e) {
            throw invalid("времени", text);
        }
    }

    public static Instant parseISO8601HyphenInstant(String text) {
        try {
            return OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
        } catch (DateTimeParseException e) {
            throw invalid("момента времени", text);
        }
    }

    private static DateTimeException invalid(String what, String text) {
        return new DateTimeException("Недопустимое представление " + what + ": '" + text + "'");
    }
}
