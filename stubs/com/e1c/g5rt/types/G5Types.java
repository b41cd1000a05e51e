// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.bytes.ByteString;
import com.e1c.g5rt.types.base.BooleanG5Type;
import com.e1c.g5rt.types.base.BytesG5Type;
import com.e1c.g5rt.types.base.CloseableG5Type;
import com.e1c.g5rt.types.base.DateG5Type;
import com.e1c.g5rt.types.base.DateTimeG5Type;
import com.e1c.g5rt.types.base.DurationG5Type;
import com.e1c.g5rt.types.base.EnumTypeG5Type;
import com.e1c.g5rt.types.base.InstantG5Type;
import com.e1c.g5rt.types.base.IterableG5Type;
import com.e1c.g5rt.types.base.KeyAndValueG5Type;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.base.TimeG5Type;
import com.e1c.g5rt.types.base.TimeZoneG5Type;
import com.e1c.g5rt.types.base.TypeG5Type;
import com.e1c.g5rt.types.base.UndefinedG5Type;
import com.e1c.g5rt.types.base.UuidG5Type;
import com.e1c.g5rt.types.base.VersionG5Type;
import com.e1c.g5rt.types.collections.ArrayG5Type;
import com.e1c.g5rt.types.collections.CollectionG5Type;
import com.e1c.g5rt.types.collections.MapG5Type;
import com.e1c.g5rt.types.collections.ReadableArrayG5Type;
import com.e1c.g5rt.types.collections.ReadableCollectionG5Type;
import com.e1c.g5rt.types.collections.ReadableMapG5Type;
import com.e1c.g5rt.types.collections.ReadableSetG5Type;
import com.e1c.g5rt.types.collections.SetG5Type;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.vals.G5Version;
import com.e1c.g5rt.xbsl.engine.image.constant.ConstantFactory;

import java.util.List;
import java.util.UUID;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

/** The built-in types of the Std namespace, found by name, and the types of built-in values. */
public final class G5Types {
    private static final List<G5TypeSpec> BUILTINS = List.of(
        StringG5Type.INSTANCE, NumberG5Type.INSTANCE, BooleanG5Type.INSTANCE, DurationG5Type.INSTANCE,
        TypeG5Type.INSTANCE, UndefinedG5Type.INSTANCE, CloseableG5Type.INSTANCE, UuidG5Type.INSTANCE,
        DateTimeG5Type.INSTANCE, DateG5Type.INSTANCE, TimeG5Type.INSTANCE, InstantG5Type.INSTANCE,
        TimeZoneG5Type.INSTANCE, BytesG5Type.INSTANCE, VersionG5Type.INSTANCE,
        IterableG5Type.INSTANCE, KeyAndValueG5Type.INSTANCE, EnumTypeG5Type.INSTANCE,
        ReadableCollectionG5Type.INSTANCE, CollectionG5Type.INSTANCE, ReadableArrayG5Type.INSTANCE,
        ArrayG5Type.INSTANCE, ReadableSetG5Type.INSTANCE, SetG5Type.INSTANCE, ReadableMapG5Type.INSTANCE,
        MapG5Type.INSTANCE);

    private G5Types() {
    }

    /** The built-in spec with this name (either language; a qualified name must match its namespace too). */
    @Nullable
    public static G5TypeSpec findType(Name name) {
        for (G5TypeSpec spec : BUILTINS) {
            boolean matches = name instanceof QName ? spec.getQNames().hasQName((QName) name)
                : spec.getQNames().hasName(name.getName());
            if (matches) {
                return spec;
            }
        }
        return null;
    }

    /** The type of a built-in value, or null for a value of any other kind. */
    @Nullable
    public static IG5Type tryGetTypeFromObject(@Nullable Object value) {
        if (value instanceof String) {
            return StringG5Type.INSTANCE;
        } else if (value instanceof Number) {
            return NumberG5Type.INSTANCE;
        } else if (value instanceof Boolean) {
            return BooleanG5Type.INSTANCE;
        } else if (value instanceof UndefinedG5Type.UndefinedValue) {
            return UndefinedG5Type.INSTANCE;
        } else if (value instanceof Duration) {
            return DurationG5Type.INSTANCE;
        } else if (value instanceof IG5Type) {
            return TypeG5Type.INSTANCE;
        } else if (value instanceof UUID) {
            return UuidG5Type.INSTANCE;
        } else if (value instanceof LocalDateTime) {
            return DateTimeG5Type.INSTANCE;
        } else if (value instanceof LocalDate) {
            return DateG5Type.INSTANCE;
        } else if (value instanceof LocalTime) {
            return TimeG5Type.INSTANCE;
        } else if (value instanceof Instant) {
            return InstantG5Type.INSTANCE;
        } else if (value instanceof ZoneId) {
            return TimeZoneG5Type.INSTANCE;
        } else if (value instanceof ByteString) {
            return BytesG5Type.INSTANCE;
        } else if (value instanceof G5Version) {
            return VersionG5Type.INSTANCE;
        } else if (value instanceof ConstantFactory.ConstantCollection) {
            return ((ConstantFactory.ConstantCollection) value).getType();
        }
        return null;
    }
}
