/*
 * Maps each grammar rule to how a token's text becomes the value stored in the model, by wrapping
 * a String-to-value function in the private Converter. Numbers become BigDecimal, booleans and
 * visibility keywords are matched in English and Russian forms, and namespace names are split on
 * '::'. Literal and template tokens lose a fixed number of characters at each end through cut.
 * Converting any value back to text is String.valueOf.
 */
package com.e1c.g5rt.xbsl.language.parser;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.function.Function;

import org.eclipse.xtext.conversion.IValueConverter;
import org.eclipse.xtext.conversion.ValueConverter;
import org.eclipse.xtext.conversion.impl.AbstractDeclarativeValueConverterService;
import org.eclipse.xtext.conversion.impl.AbstractNullSafeConverter;
import org.eclipse.xtext.nodemodel.INode;

import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.VisibilityScope;

/** Token values: literal texts without their quotes and braces, numbers, booleans, namespaces, visibility. */
public class BslValueConverters extends AbstractDeclarativeValueConverterService {

    @ValueConverter(rule = "NUMBER")
    public IValueConverter<Object> number() {
        // BigDecimal keeps the literal's exact scale, so 1.50 stays 1.50; text that is not a
        // decimal number makes the constructor throw NumberFormatException.
        return new Converter<>(BigDecimal::new);
    }

    @ValueConverter(rule = "BooleanValue")
    public IValueConverter<Object> booleanValue() {
        // Matching is exact and case-sensitive: any text other than these two forms yields false.
        return new Converter<>(s -> s.equals("true") || s.equals("истина"));
    }

    @ValueConverter(rule = "UndefinedValue")
    public IValueConverter<Object> undefinedValue() {
        return new Converter<>(s -> UndefinedG5Type.UndefinedValue.INSTANCE);
    }

    @ValueConverter(rule = "NamespaceName")
    public IValueConverter<Namespace> namespaceName() {
        // Splits a qualified name at each '::', so a::b::c gives the parts [a, b, c].
        return new Converter<>(s -> Namespace.create(Arrays.asList(s.split("::"))));
    }

    @ValueConverter(rule = "Visibility")
    public IValueConverter<VisibilityScope> visibility() {
        // Only the local and global forms are matched; any other text of the rule maps to
        // SUBSYSTEM.
        return new Converter<>(s -> s.equals("local") || s.equals("локально") ? VisibilityScope.LOCAL
            : s.equals("global") || s.equals("глобально") ? VisibilityScope.GLOBAL : VisibilityScope.SUBSYSTEM);
    }

    /** The '?' of an optional type stands for the type Undefined. */
    @ValueConverter(rule = "OptionalMark")
    public IValueConverter<String> optionalMark() {
        return new Converter<>(s -> "Undefined");
    }

    @ValueConverter(rule = "STRING")
    public IValueConverter<String> string() {
        // Drops one character from each end, so a 4-character token keeps its 2 middle characters.
        return cut(1, 1);
    }

    @ValueConverter(rule = "STR_START")
    public IValueConverter<String> strStart() {
        // Only the first character is dropped and the end of the token is kept.
        return cut(1, 0);
    }

    @ValueConverter(rule = "STR_END")
    public IValueConverter<String> strEnd() {
        return cut(0, 1);
    }

    @ValueConverter(rule = "TPL_OPEN")
    public IValueConverter<String> tplOpen() {
        return cut(0, 1);
    }

    @ValueConverter(rule = "TPL_TAIL")
    public IValueConverter<String> tplTail() {
        return cut(0, 1);
    }

    @ValueConverter(rule = "TYPED")
    public IValueConverter<String> typed() {
        return cut(1, 1);
    }

    @ValueConverter(rule = "PATTERN")
    public IValueConverter<String> pattern() {
        return cut(1, 1);
    }

    /**
     * Keeps s from index head up to its length minus tail; a token shorter than head + tail makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private static IValueConverter<String> cut(int head, int tail) {
        return new Converter<>(s -> s.substring(head, s.length() - tail));
    }

    /**
     * The base class handles null text and null values, so parse only receives non-null token
     * text.
     */
    private static final class Converter<T> extends AbstractNullSafeConverter<T> {

        private final Function<String, T> parse;

        Converter(Function<String, T> parse) {
            this.parse = parse;
        }

        @Override
        protected T internalToValue(String string, INode node) {
            return parse.apply(string);
        }

        @Override
        protected String internalToString(T value) {
            return String.valueOf(value);
        }
    }
}
