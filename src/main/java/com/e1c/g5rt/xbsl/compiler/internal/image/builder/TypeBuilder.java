/*
 * Accumulates the name, object type, annotations, fields and overloads of one global data type and
 * converts them into a TypeImage. ImageBuilder.addType creates one and records it. Callers then
 * add fields and overloads through the returned nested builders and configure them. build converts
 * everything in insertion order. Nested builders are built only when build runs, so setters called
 * on them before that are reflected in the image.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.xbsl.api.BslObjectType;
import com.e1c.g5rt.xbsl.engine.image.ParameterListImage;
import com.e1c.g5rt.xbsl.engine.image.TypeImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Построитель глобального типа данных.
 *
 * @param <TType>  класс типа данных (объекта)
 */
public final class TypeBuilder<TType extends BslObjectType> {

    private final String name;
    private final TType type;
    /**
     * The capacity of 5 only presizes the list; further overloads are still accepted.
     */
    private final List<ParameterListBuilder> overloads = new ArrayList<>(5);
    private final List<FieldBuilder> fields = new ArrayList<>();
    private final Set<G5Annotation> annotations;

    /**
     * Создаёт новый построитель глобального типа данных.
     *
     * @param name  имя типа данных
     * @param type  объект
     * @param annotations  множество аннотаций
     */
    public TypeBuilder(String name, TType type, Set<G5Annotation> annotations) {
        // The name must be non-null and non-empty and the type non-null; annotations are stored
        // without any check.
        G5Preconditions.checkIsNotNullOrEmpty(name);
        G5Preconditions.checkArgumentNotNull(type);
        this.name = name;
        this.type = type;
        this.annotations = annotations;
    }

    /**
     * Добавляет новое поле.
     *
     * @param name  имя поля
     * @return  новый построитель поля
     */
    public FieldBuilder addField(String name) {
        var result = new FieldBuilder(name);
        fields.add(result);
        return result;
    }

    /**
     * Добавляет новую перегрузку.
     *
     * @param annotations  множество аннотаций
     * @return  новый построитель перегрузки
     */
    public ParameterListBuilder addOverload(Set<G5Annotation> annotations) {
        var result = new ParameterListBuilder(annotations);
        overloads.add(result);
        return result;
    }

    /**
     * Строит образ глобального типа данных.
     *
     * @return  новый образ типа данных
     */
    public TypeImage<TType> build() {
        // Each array keeps add order, so element i comes from the i-th addField or addOverload
        // call.
        var fieldsArray = new TypeImage.FieldImage[fields.size()];
        for (int i = 0; i < fieldsArray.length; i++) {
            fieldsArray[i] = fields.get(i).build();
        }
        var overloadsArray = new ParameterListImage[overloads.size()];
        for (int i = 0; i < overloadsArray.length; i++) {
            overloadsArray[i] = overloads.get(i).build();
        }
        return new TypeImage<>(name, type, fieldsArray, overloadsArray, annotations);
    }

    /**
     * Построитель поля образа типа данных.
     */
    public static final class FieldBuilder {

        private final String name;

        /**
         * type, value and annotations stay null, and readOnly stays false, unless their setters
         * run before build.
         */
        private G5TypeSet type;
        private Object value;

        private boolean readOnly;

        private Set<G5Annotation> annotations;

        /**
         * Private, so outside this class a FieldBuilder is obtained through addField, which also
         * registers it for build.
         */
        private FieldBuilder(String name) {
            this.name = name;
        }

        public void setType(G5TypeSet type) {
            this.type = type;
        }

        public void setAnnotations(Set<G5Annotation> annotations) {
            this.annotations = annotations;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        /**
         * Passes the field's current state; setter calls made after this do not change the image
         * already returned.
         */
        public TypeImage.FieldImage build() {
            return new TypeImage.FieldImage(name, type, readOnly, value, annotations);
        }
    }

    /**
     * Построитель перегрузки образа типа данных.
     */
    public static final class ParameterListBuilder {

        /**
         * Parallel lists: entry i of each comes from the i-th addParameter call.
         */
        private final List<Integer> positions = new ArrayList<>();
        private final List<Set<G5Annotation>> annotationSets = new ArrayList<>();
        private final Set<G5Annotation> annotations;

        /**
         * Private, so overload builders come from addOverload, which also registers them with the
         * type.
         */
        private ParameterListBuilder(Set<G5Annotation> annotations) {
            this.annotations = annotations;
        }

        /**
         * Returns this so calls can be chained; for example, addParameter(0, a).addParameter(1, b)
         * leaves positions as [0, 1] and annotationSets as [a, b].
         */
        public ParameterListBuilder addParameter(int position, Set<G5Annotation> parameterAnnotations) {
            positions.add(position);
            annotationSets.add(parameterAnnotations);
            return this;
        }

        public ParameterListImage build() {
            return new ParameterListImage(positions, annotationSets, annotations);
        }
    }
}
