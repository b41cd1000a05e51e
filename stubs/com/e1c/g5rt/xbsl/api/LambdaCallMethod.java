// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.api;

import com.e1c.g5rt.types.G5GenType;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.base.VoidG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.utils.common.LangAlias;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Call of the function value held in a property: parameters are the type arguments of the function type but the
 * last, which is the result.
 */
public final class LambdaCallMethod implements ICompileTimeMetaMethod {

    private final ICompileTimeMetaProperty property;
    private final G5GenType funcType;

    public LambdaCallMethod(ICompileTimeMetaProperty property, G5GenType funcType) {
        this.property = property;
        this.funcType = funcType;
    }

    /** The property holding the function value. */
    public ICompileTimeMetaProperty getProperty() {
        return property;
    }

    @Override
    public int getParametersCount() {
        return funcType.getTypeArgs().size() - 1;
    }

    /** Parameters of a function value have no names that an argument could give. */
    @Override
    public String getParameterName(int index, LangAlias lang) {
        return "#" + index;
    }

    @Override
    public Collection<? extends IG5Type> getParameterTypes(int index) {
        return funcType.typeArg(index);
    }

    @Override
    public boolean parameterHasDefaultValue(int index) {
        return false;
    }

    @Override
    public QNames getQNames() {
        return property.getQNames();
    }

    @Override
    public VisibilityScope getVisibilityScope() {
        return property.getVisibilityScope();
    }

    @Override
    public boolean hasReturnValue() {
        return !getReturnTypes().equals(VoidG5Type.typeSet());
    }

    @Override
    public G5TypeSet getReturnTypes() {
        return funcType.typeArg(getParametersCount());
    }

    @Override
    public boolean isAbstract() {
        return false;
    }

    @Override
    public boolean isOverride() {
        return false;
    }

    @Override
    public Set<G5Annotation> getAnnotations() {
        return Collections.emptySet();
    }

    @Override
    public G5TypeSpec owner() {
        return property.owner();
    }
}
