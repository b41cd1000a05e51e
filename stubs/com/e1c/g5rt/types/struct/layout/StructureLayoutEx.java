// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.struct.layout;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

/** The layout of a structural type declared in source, made by a {@link Builder}. */
public final class StructureLayoutEx implements IStructureLayoutEx {
    private final IG5StructuralType type;
    private final List<FieldImpl> fields;
    private final List<ConstructorImpl> constructors;
    private final Set<G5Annotation> annotations;

    private StructureLayoutEx(Builder builder, List<ConstructorImpl> constructors) {
        this.type = builder.type;
        this.fields = ImmutableList.copyOf(builder.fields);
        this.constructors = ImmutableList.copyOf(constructors);
        this.annotations = builder.annotations;
    }

    public static Builder builder(IG5StructuralType type) {
        return new Builder(type);
    }

    @Override
    public List<? extends IStructureLayoutEx.Field> fields() {
        return fields;
    }

    @Override
    public List<? extends Constructor> constructors() {
        return constructors;
    }

    @Override
    @Nullable
    public IStructureLayoutEx.Field getField(QName name) {
        for (FieldImpl field : fields) {
            if (field.names.hasQName(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Set<G5Annotation> getAnnotations() {
        return annotations;
    }

    /** Makes the arguments of one constructor; runs when the layout is built. */
    @FunctionalInterface
    public interface ArgsFactory {
        /** @return the {@link ConstructorArg}s made through {@code services}, in order */
        List<?> createArgs(Services services);
    }

    /** What an {@link ArgsFactory} may use. */
    public interface Services {
        /** An argument for the field named {@code fieldNames}. */
        IStructureLayoutEx.ConstructorArg createArg(QNames fieldNames, boolean useFieldInitAsDefault,
            Set<G5Annotation> annotations);
    }

    public static final class Builder {
        private final IG5StructuralType type;
        private final List<FieldImpl> fields = new ArrayList<>();
        private final List<Object> constructors = new ArrayList<>();
        private Set<G5Annotation> annotations = ImmutableSet.of();

        private Builder(IG5StructuralType type) {
            this.type = type;
        }

        public Builder setAnnotations(Set<G5Annotation> annotations) {
            this.annotations = ImmutableSet.copyOf(annotations);
            return this;
        }

        /**
         * @param initValue the field's constant initial value, or null
         * @param initValueComputer computes the initial value when it is not a constant, or null
         */
        public Builder addFieldWithInitValue(QNames names, G5TypeSet types, @Nullable Object initValue,
            boolean readOnly, Set<G5Annotation> annotations, @Nullable Supplier<?> initValueComputer) {
            fields.add(new FieldImpl(names, types, initValue, readOnly, annotations, initValueComputer));
            return this;
        }

        public List<? extends IStructureLayoutEx.Field> getFields() {
            return fields;
        }

        /** A constructor taking every field in order, each argument defaulting to the field's initial value. */
        public Builder addAllArgsConstructor() {
            List<ArgImpl> args = new ArrayList<>(fields.size());
            for (FieldImpl field : fields) {
                args.add(new ArgImpl(field, true, ImmutableSet.of()));
            }
            constructors.add(new ConstructorImpl(args, ImmutableSet.of()));
            return this;
        }

        public Builder addConstructor(ArgsFactory argsFactory, Set<G5Annotation> annotations) {
            constructors.add(new PendingConstructor(argsFactory, ImmutableSet.copyOf(annotations)));
            return this;
        }

        public StructureLayoutEx build() {
            Services services = (fieldNames, useInit, argAnnotations) -> {
                for (FieldImpl field : fields) {
                    if (field.names.equals(fieldNames)) {
                        return new ArgImpl(field, useInit, argAnnotations);
                    }
                }
                throw new IllegalArgumentException("no field " + fieldNames);
            };
            List<ConstructorImpl> built = new ArrayList<>(constructors.size());
            for (Object ctor : constructors) {
                if (ctor instanceof PendingConstructor) {
                    PendingConstructor pending = (PendingConstructor) ctor;
                    List<ArgImpl> args = new ArrayList<>();
                    for (Object arg : pending.factory.createArgs(services)) {
                        args.add((ArgImpl) arg);
                    }
                    built.add(new ConstructorImpl(args, pending.annotations));
                } else {
                    built.add((ConstructorImpl) ctor);
                }
            }
            return new StructureLayoutEx(this, built);
        }
    }

    private static final class PendingConstructor {
        final ArgsFactory factory;
        final Set<G5Annotation> annotations;

        PendingConstructor(ArgsFactory factory, Set<G5Annotation> annotations) {
            this.factory = factory;
            this.annotations = annotations;
        }
    }

    private static final class FieldImpl implements IStructureLayoutEx.Field {
        final QNames names;
        final G5TypeSet types;
        final Object initValue;
        final boolean readOnly;
        final Set<G5Annotation> annotations;
        final Supplier<?> initValueComputer;

        FieldImpl(QNames names, G5TypeSet types, Object initValue, boolean readOnly, Set<G5Annotation> annotations,
            Supplier<?> initValueComputer) {
            this.names = names;
            this.types = types;
            this.initValue = initValue;
            this.readOnly = readOnly;
            this.annotations = ImmutableSet.copyOf(annotations);
            this.initValueComputer = initValueComputer;
        }

        @Override
        public QNames names() {
            return names;
        }

        @Override
        public G5TypeSet types() {
            return types;
        }

        /** Fields declared in source are never system fields. */
        @Override
        public boolean isSystem() {
            return false;
        }

        @Override
        public boolean isReadOnly() {
            return readOnly;
        }

        /** Fields declared in source override nothing. */
        @Override
        public boolean isOverride() {
            return false;
        }

        @Override
        public Set<G5Annotation> getAnnotations() {
            return annotations;
        }

        @Override
        public boolean hasInitialValue() {
            return initValue != null || initValueComputer != null;
        }

        @Override
        public Object computeInitValue() {
            return initValueComputer != null ? initValueComputer.get() : initValue;
        }
    }

    private static final class ArgImpl implements IStructureLayoutEx.ConstructorArg {
        final FieldImpl field;
        final boolean useFieldInit;
        final Set<G5Annotation> annotations;

        ArgImpl(FieldImpl field, boolean useFieldInit, Set<G5Annotation> annotations) {
            this.field = field;
            this.useFieldInit = useFieldInit;
            this.annotations = ImmutableSet.copyOf(annotations);
        }

        @Override
        public IStructureLayoutEx.Field field() {
            return field;
        }

        @Override
        public Set<G5Annotation> getAnnotations() {
            return annotations;
        }

        @Override
        public boolean useFieldInitAsDefaultValue() {
            return useFieldInit;
        }
    }

    private static final class ConstructorImpl implements Constructor {
        final List<ArgImpl> args;
        final Set<G5Annotation> annotations;

        ConstructorImpl(List<ArgImpl> args, Set<G5Annotation> annotations) {
            this.args = ImmutableList.copyOf(args);
            this.annotations = annotations;
        }

        @Override
        public List<? extends ConstructorArg> args() {
            return args;
        }

        @Override
        public Set<G5Annotation> getAnnotations() {
            return annotations;
        }
    }
}
