// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.image;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.xbsl.api.ModuleName;

/** Image of a compiled module. */
public final class ModuleImage implements CompiledImage {

    private final G5TypeSpec typeSpec;
    private final byte[] sourceHash;
    private final int[] code;
    private final Object[] constants;
    private final RoutineImage[] routines;
    private final VariableImage[] variables;
    private final TypeImage<?>[] types;
    private final RuntimeRefImage[] runtimeRefs;
    private final ModuleName moduleName;

    /**
     * @param typeSpec  spec of the module's owner type, may be null
     * @param sourceHash  hash of the source text
     * @param variables  module-level variables and constants
     */
    public ModuleImage(G5TypeSpec typeSpec, byte[] sourceHash, int[] code, Object[] constants, RoutineImage[] routines,
            VariableImage[] variables, TypeImage<?>[] types, RuntimeRefImage[] runtimeRefs, ModuleName moduleName) {
        this.typeSpec = typeSpec;
        this.sourceHash = sourceHash;
        this.code = code;
        this.constants = constants;
        this.routines = routines;
        this.variables = variables;
        this.types = types;
        this.runtimeRefs = runtimeRefs;
        this.moduleName = moduleName;
    }

    public int[] getCode() {
        return code;
    }

    public Object[] getConstants() {
        return constants;
    }

    public RoutineImage[] getRoutines() {
        return routines;
    }

    public VariableImage[] getVariables() {
        return variables;
    }

    public TypeImage<?>[] getTypes() {
        return types;
    }
}
