/*
 * Builds the compile-time meta object of a structural type from its structure layout. The
 * constructor turns each non-system layout field into a property whose annotations come straight
 * from that field. It wraps each layout constructor in a ConstructorParameters view and adds one
 * overriding method built from the core library's overridable method. ConstructorParameters
 * exposes only the non-system constructor arguments, so every parameter index it accepts refers to
 * that filtered list, not to the layout's own argument order.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5TypeRef;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayout;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutEx;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaProperty;
import com.e1c.g5rt.xbsl.api.IParameterCollection;
import com.e1c.g5rt.xbsl.api.Skipped;
import com.e1c.g5rt.xbsl.api.proxy.BslMetaHelpers;
import com.e1c.g5rt.xbsl.engine.corelib.CoreLibMethods;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaObject;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaProperty;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

@SuppressWarnings("deprecation")
public class StructureMetaObject extends BslCtMetaObject {

    private final IStructureLayout layout;
    private final IG5StructuralType structType;

    /**
     * Fields marked system are left out, so they never appear as properties or
     * constructor parameters.
     */
    public <TYPE extends G5TypeSpec & IG5StructuralType> StructureMetaObject(TYPE spec, IStructureLayout layout) {
        super(spec);
        this.structType = spec;
        this.layout = layout;
        for (IStructureLayout.Field field : layout.fields()) {
            if (!field.isSystem()) {
                addProperty(createProperty(spec, field));
            }
        }
        for (IStructureLayout.Constructor constructor : layout.constructors()) {
            addConstructor(new ConstructorParameters(spec, constructor));
        }
        addMethod(BslMetaHelpers.override(spec, CoreLibMethods.OVERRIDABLE_METHOD));
    }

    /**
     * The returned property stays bound to the layout field, so its annotations are read from the
     * field on every call. Visibility is fixed to GLOBAL for every structure field, and the layout
     * supplies none here.
     */
    protected ICompileTimeMetaProperty createProperty(G5TypeSpec ownerType, IStructureLayout.Field field) {
        return new BslCtMetaProperty(
                ownerType,
                field.names(),
                field.types(),
                VisibilityScope.GLOBAL,
                field.isReadOnly(),
                field.isOverride()
        ) {
            public Set<G5Annotation> getAnnotations() {
                return field.getAnnotations();
            }
        };
    }

    /**
     * Indexes run from 0 to getParametersCount() - 1 over the non-system arguments; for example,
     * with arguments a, sys and b, where sys is a system field, index 1 names b.
     */
    protected static final class ConstructorParameters implements IParameterCollection {

        private final G5TypeSpec ownerType;
        private final List<? extends IStructureLayout.ConstructorArg> ctorArgs;
        private final Set<G5Annotation> annotations;

        public ConstructorParameters(G5TypeSpec ownerType, IStructureLayout.Constructor constructor) {
            this.ownerType = ownerType;
            // Filtering on the argument's field keeps constructor parameters in step with the
            // properties, which also skip system fields.
            this.ctorArgs = StreamSupport.stream(constructor.args())
                    .filter(f -> !f.field().isSystem())
                    .collect(Collectors.toList());
            this.annotations = constructor.getAnnotations();
        }

        @Override
        public G5TypeSpec owner() {
            return ownerType;
        }

        @Override
        public int getParametersCount() {
            return ctorArgs.size();
        }

        @Override
        public String getParameterName(int ctorArgIndex, LangAlias alias) {
            return ctorArgs.get(ctorArgIndex).field().names().getName(alias);
        }

        @Override
        public Collection<? extends IG5TypeRef> getParameterTypes(int ctorArgIndex) {
            return ctorArgs.get(ctorArgIndex).field().types();
        }

        public Set<G5Annotation> getParameterAnnotations(int ctorArgIndex) {
            return ctorArgs.get(ctorArgIndex).getAnnotations();
        }

        @Override
        public boolean parameterHasDefaultValue(int ctorArgIndex) {
            // True only when the argument opts into its field initializer as the default and that
            // field actually has an initial value; getParameterDefaultValue applies the same test
            // through isDefaultInitArg.
            return isDefaultInitArg(ctorArgs.get(ctorArgIndex));
        }

        public Object getParameterDefaultValue(int ctorArgIndex) {
            IStructureLayout.ConstructorArg arg = ctorArgs.get(ctorArgIndex);
            // A default-init argument yields its field's computed initial value when the argument
            // is the extended layout type, and Skipped.INSTANCE otherwise. An argument without
            // such a default yields null.
            if (isDefaultInitArg(arg)) {
                if (arg instanceof IStructureLayoutEx.ConstructorArg) {
                    return ((IStructureLayoutEx.ConstructorArg) arg).field().computeInitValue();
                } else {
                    return Skipped.INSTANCE;
                }
            }
            return null;
        }

        private static boolean isDefaultInitArg(IStructureLayout.ConstructorArg arg) {
            return arg.useFieldInitAsDefaultValue() && arg.field().hasInitialValue();
        }

        public Set<G5Annotation> getAnnotations() {
            return annotations;
        }
    }

    public IStructureLayout getLayout() {
        return layout;
    }

    public IG5StructuralType getStructType() {
        return structType;
    }

    /**
     * Structure-level annotations come from the layout, not from the type spec given to the
     * constructor.
     */
    public Set<G5Annotation> getAnnotations() {
        return layout.getAnnotations();
    }
}
