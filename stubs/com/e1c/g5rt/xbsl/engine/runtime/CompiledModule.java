// Stand-in for the script engine API, written from the compiler's calls.
package com.e1c.g5rt.xbsl.engine.runtime;

import com.e1c.g5rt.xbsl.api.DebugInfo;
import com.e1c.g5rt.xbsl.api.ILiteralLoader;
import com.e1c.g5rt.xbsl.engine.image.CompiledImage;

import java.util.function.Supplier;

/** A compiled module: its image, the loader of its literals and its debug information. */
public final class CompiledModule {

    private final CompiledImage image;
    private final ILiteralLoader literalLoader;
    private final Supplier<DebugInfo> debugInfo;

    CompiledModule(CompiledImage image, ILiteralLoader literalLoader, Supplier<DebugInfo> debugInfo) {
        this.image = image;
        this.literalLoader = literalLoader;
        this.debugInfo = debugInfo;
    }

    public CompiledImage getImage() {
        return image;
    }

    public DebugInfo getDebugInfo() {
        return debugInfo.get();
    }
}
