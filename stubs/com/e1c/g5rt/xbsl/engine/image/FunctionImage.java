// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.G5TypeSet;
import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.vals.G5Annotation;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/** Image of a method or lambda. Its code lies in the module's code array from {@link #getEntryAddress()} on. */
public final class FunctionImage extends RoutineImage {

    public static final VariableImage[] EMPTY_VARIABLES = new VariableImage[0];

    private final G5TypeSpec typeSpec;
    private final VariableImage[] variables;
    private final List<InstructionImage> closures;
    private final Object[] paramDefaults;
    private final SwitchImage[] switches;
    private final List<G5TypeSet> paramTypes;
    private final List<Set<G5Annotation>> paramAnnotations;
    private final List<String> paramNames;
    private final int entryAddress;
    private final Collection<IG5Type> returnTypes;
    private final Set<G5Annotation> annotations;

    /**
     * @param variables  parameters first, then locals
     * @param closures  closure descriptors: opcode = routine index, operands = captured variables
     * @param paramDefaults  per parameter: default value, null or {@code Skipped.INSTANCE}
     * @param entryAddress  as filled by the compiler: the routine's entry address
     */
    public FunctionImage(G5TypeSpec typeSpec, QNames names, int flags, VariableImage[] variables,
            List<InstructionImage> closures, Object[] paramDefaults, SwitchImage[] switches, List<G5TypeSet> paramTypes,
            List<Set<G5Annotation>> paramAnnotations, List<String> paramNames, int entryAddress,
            Collection<IG5Type> returnTypes, Set<G5Annotation> annotations) {
        super(names, flags);
        this.typeSpec = typeSpec;
        this.variables = variables;
        this.closures = closures;
        this.paramDefaults = paramDefaults;
        this.switches = switches;
        this.paramTypes = paramTypes;
        this.paramAnnotations = paramAnnotations;
        this.paramNames = paramNames;
        this.entryAddress = entryAddress;
        this.returnTypes = returnTypes;
        this.annotations = annotations;
    }

    public VariableImage[] getVariables() {
        return variables;
    }

    public int getEntryAddress() {
        return entryAddress;
    }

    @Override
    public String toString() {
        return String.valueOf(getNames());
    }
}
