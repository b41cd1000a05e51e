// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image.constant;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.collections.ReadableMapG5Type;
import com.e1c.g5rt.types.collections.ReadableSetG5Type;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds the values of constant collection literals. */
public final class ConstantFactory {

    private ConstantFactory() {
    }

    /**
     * An immutable collection of runtime type {@code type}: a map for map types (values alternate key, value; a later
     * key replaces an earlier one), a set for set types, else a list.
     */
    public static Object createConstant(List<Object> values, G5GenType type) {
        Object content;
        if (type.getSpec().hasBaseWithSpec(ReadableMapG5Type.INSTANCE)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (int i = 0; i + 1 < values.size(); i += 2) {
                map.put(values.get(i), values.get(i + 1));
            }
            content = ImmutableMap.copyOf(map);
        } else if (type.getSpec().hasBaseWithSpec(ReadableSetG5Type.INSTANCE)) {
            content = ImmutableSet.copyOf(values);
        } else {
            content = ImmutableList.copyOf(values);
        }
        return new ConstantCollection(type, content);
    }

    /** A constant collection: its type and its immutable content (List, Set or Map). */
    public static final class ConstantCollection {

        private final G5GenType type;
        private final Object content;

        ConstantCollection(G5GenType type, Object content) {
            this.type = type;
            this.content = content;
        }

        public G5GenType getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ConstantCollection && type.equals(((ConstantCollection) o).type)
                    && content.equals(((ConstantCollection) o).content);
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + content.hashCode();
        }

        @Override
        public String toString() {
            return content.toString();
        }
    }
}
