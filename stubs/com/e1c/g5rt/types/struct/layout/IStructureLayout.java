// Stand-in for the runtime type library, written from the compiler's calls.
package com.e1c.g5rt.types.struct.layout;

import com.e1c.annotations.Nullable;
import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.vals.G5Annotation;

import java.util.List;
import java.util.Set;

/** The fields and constructors of a structural type. */
public interface IStructureLayout {
    List<? extends Field> fields();

    List<? extends Constructor> constructors();

    /** The field whose names match {@code name}, or null. */
    @Nullable
    Field getField(QName name);

    Set<G5Annotation> getAnnotations();

    interface Field {
        QNames names();

        G5TypeSet types();

        /** A system field is never a property or a constructor parameter. */
        boolean isSystem();

        boolean isReadOnly();

        boolean isOverride();

        Set<G5Annotation> getAnnotations();

        boolean hasInitialValue();
    }

    interface Constructor {
        List<? extends ConstructorArg> args();

        Set<G5Annotation> getAnnotations();
    }

    interface ConstructorArg {
        Field field();

        Set<G5Annotation> getAnnotations();

        /** The argument may be left out, the field's initial value standing in. */
        boolean useFieldInitAsDefaultValue();
    }
}
