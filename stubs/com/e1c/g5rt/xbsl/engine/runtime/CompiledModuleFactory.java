// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.xbsl.api.DebugInfo;
import com.e1c.g5rt.xbsl.api.ILiteralLoader;
import com.e1c.g5rt.xbsl.engine.image.CompiledImage;

import java.util.function.Supplier;

/** Makes compiled modules from images. */
public final class CompiledModuleFactory {

    private CompiledModuleFactory() {
    }

    public static CompiledModule create(CompiledImage image, ILiteralLoader literalLoader, Supplier<DebugInfo> debugInfo) {
        return new CompiledModule(image, literalLoader, debugInfo);
    }
}
