// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.corelib.impl;

import com.e1c.g5rt.types.G5GenParamRef;
import com.e1c.g5rt.types.G5GenTypeSpec;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeRef;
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
import com.e1c.g5rt.types.base.VoidG5Type;
import com.e1c.g5rt.types.collections.ArrayG5Type;
import com.e1c.g5rt.types.collections.CollectionG5Type;
import com.e1c.g5rt.types.collections.MapG5Type;
import com.e1c.g5rt.types.collections.ReadableArrayG5Type;
import com.e1c.g5rt.types.collections.ReadableCollectionG5Type;
import com.e1c.g5rt.types.collections.ReadableMapG5Type;
import com.e1c.g5rt.types.collections.ReadableSetG5Type;
import com.e1c.g5rt.types.collections.SetG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.IMetaObject;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.IndexOperatorInfo;
import com.e1c.g5rt.xbsl.engine.corelib.CoreLibMethods;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaObject;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaProperty;
import com.e1c.g5rt.xbsl.utils.compiletime.BslMetaParameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/** Meta objects of the core library's types: a few common members of each, index operators, constructors. */
public final class CoreLibMetaFactory {

    private static final Map<G5TypeSpec, CoreLibMetaObject> REGISTRY = new IdentityHashMap<>();

    static {
        for (G5TypeSpec spec : Arrays.<G5TypeSpec>asList(BooleanG5Type.INSTANCE, NumberG5Type.INSTANCE, DurationG5Type.INSTANCE,
                InstantG5Type.INSTANCE, TimeZoneG5Type.INSTANCE, UuidG5Type.INSTANCE, VersionG5Type.INSTANCE, TypeG5Type.INSTANCE,
                UndefinedG5Type.INSTANCE, VoidG5Type.INSTANCE, CloseableG5Type.INSTANCE, IterableG5Type.INSTANCE,
                KeyAndValueG5Type.INSTANCE, EnumTypeG5Type.INSTANCE)) {
            register(spec);
        }
        register(StringG5Type.INSTANCE)
                .method("Length", "Длина", NumberG5Type.INSTANCE)
                .method("Upper", "ВРег", StringG5Type.INSTANCE)
                .method("Lower", "НРег", StringG5Type.INSTANCE)
                .method("Contains", "Содержит", BooleanG5Type.INSTANCE, CoreLibMethods.param("Substring", "Подстрока", StringG5Type.INSTANCE));
        register(BytesG5Type.INSTANCE).method("Size", "Размер", NumberG5Type.INSTANCE);
        register(DateG5Type.INSTANCE).property("Year", "Год").property("Month", "Месяц").property("Day", "День");
        register(TimeG5Type.INSTANCE).property("Hour", "Час").property("Minute", "Минута");
        register(DateTimeG5Type.INSTANCE).property("Year", "Год").property("Month", "Месяц").property("Day", "День")
                .property("Hour", "Час").property("Minute", "Минута");
        collection(ReadableCollectionG5Type.INSTANCE, false);
        collection(CollectionG5Type.INSTANCE, true);
        collection(ReadableSetG5Type.INSTANCE, false);
        collection(SetG5Type.INSTANCE, true).constructor();
        array(ReadableArrayG5Type.INSTANCE, false);
        array(ArrayG5Type.INSTANCE, true).constructor();
        map(ReadableMapG5Type.INSTANCE, false);
        map(MapG5Type.INSTANCE, true).constructor();
    }

    private CoreLibMetaFactory() {
    }

    /** The meta object of {@code spec}: the core library's one, or one without members for other types. */
    public static CoreLibMetaObject create(G5TypeSpec spec) {
        CoreLibMetaObject result = REGISTRY.get(spec);
        return result != null ? result : new CoreLibMetaObject(spec);
    }

    /** The meta object of a core library type, or null for other types. */
    public static IMetaObject getMetaObject(G5TypeSpec spec) {
        return REGISTRY.get(spec);
    }

    private static CoreLibMetaObject register(G5TypeSpec spec) {
        CoreLibMetaObject result = new CoreLibMetaObject(spec);
        REGISTRY.put(spec, result);
        return result;
    }

    private static CoreLibMetaObject collection(G5GenTypeSpec spec, boolean mutable) {
        G5GenParamRef t = new G5GenParamRef(spec, 0);
        CoreLibMetaObject result = register(spec)
                .method("Size", "Размер", NumberG5Type.INSTANCE)
                .method("Contains", "Содержит", BooleanG5Type.INSTANCE, CoreLibMethods.param("Item", "Элемент", t));
        return mutable ? result.method("Add", "Добавить", null, CoreLibMethods.param("Item", "Элемент", t)) : result;
    }

    private static CoreLibMetaObject array(G5GenTypeSpec spec, boolean mutable) {
        G5GenParamRef t = new G5GenParamRef(spec, 0);
        return collection(spec, mutable)
                .method("Get", "Получить", t, CoreLibMethods.param("Index", "Индекс", NumberG5Type.INSTANCE))
                .indexer(!mutable, NumberG5Type.INSTANCE, t);
    }

    private static CoreLibMetaObject map(G5GenTypeSpec spec, boolean mutable) {
        G5GenParamRef k = new G5GenParamRef(spec, 0);
        G5GenParamRef v = new G5GenParamRef(spec, 1);
        CoreLibMetaObject result = register(spec)
                .method("Size", "Размер", NumberG5Type.INSTANCE)
                .method("ContainsKey", "СодержитКлюч", BooleanG5Type.INSTANCE, CoreLibMethods.param("Key", "Ключ", k))
                .method(Term.term("Get", "Получить"), Arrays.asList(v, UndefinedG5Type.INSTANCE), CoreLibMethods.param("Key", "Ключ", k))
                .indexer(!mutable, k, v);
        return mutable ? result.method("Put", "Вставить", null, CoreLibMethods.param("Key", "Ключ", k),
                CoreLibMethods.param("Value", "Значение", v)) : result;
    }

    /** Meta object of a core library type. */
    public static final class CoreLibMetaObject extends BslCtMetaObject implements IMetaObject {

        private IndexOperatorInfo indexer;

        CoreLibMetaObject(G5TypeSpec owner) {
            super(owner);
        }

        @Override
        public IndexOperatorInfo getIndexOperatorInfo() {
            return indexer;
        }

        /** @param returnType  null for a method without return value */
        private CoreLibMetaObject method(String en, String ru, IG5TypeRef returnType, BslMetaParameter... params) {
            return method(Term.term(en, ru), returnType == null ? Collections.emptyList() : Collections.singletonList(returnType), params);
        }

        private CoreLibMetaObject method(Term name, Collection<? extends IG5TypeRef> returnTypes, BslMetaParameter... params) {
            addMethod(CoreLibMethods.method(owner(), name, returnTypes, params));
            return this;
        }

        /** A read-only property of type Number. */
        private CoreLibMetaObject property(String en, String ru) {
            addProperty(new BslCtMetaProperty(owner(), QNames.inStd(Term.term(en, ru)), NumberG5Type.INSTANCE.asTypeSet(),
                    VisibilityScope.GLOBAL, true));
            return this;
        }

        private CoreLibMetaObject indexer(boolean readOnly, IG5TypeRef key, IG5TypeRef value) {
            indexer = new IndexOperatorInfo(owner(), readOnly, Collections.singletonList(key), Collections.singletonList(value));
            return this;
        }

        /** A constructor without parameters. */
        private CoreLibMetaObject constructor() {
            G5TypeSpec owner = owner();
            addConstructor(new IParameterCollection() {
                @Override
                public G5TypeSpec owner() {
                    return owner;
                }

                @Override
                public int getParametersCount() {
                    return 0;
                }

                @Override
                public String getParameterName(int index, LangAlias lang) {
                    throw new IndexOutOfBoundsException(String.valueOf(index));
                }

                @Override
                public Collection<? extends IG5TypeRef> getParameterTypes(int index) {
                    throw new IndexOutOfBoundsException(String.valueOf(index));
                }

                @Override
                public boolean parameterHasDefaultValue(int index) {
                    throw new IndexOutOfBoundsException(String.valueOf(index));
                }
            });
            return this;
        }
    }
}
