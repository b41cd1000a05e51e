/*
 * Tests `this` and `::` global access. Without an owner type, `this` is undefined, and in a static
 * method it is not allowed. Giving the builder an owner type makes the same source compile, and
 * the test pins part of the emitted instruction text. `withGlobals` replaces the compile step with
 * one whose environment exposes a single global meta object, holding property Max and method
 * Count(). Every other lookup is delegated to the original environment.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.code;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.failure;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.base.NumberG5Type;
import com.e1c.g5rt.types.base.StringG5Type;
import com.e1c.g5rt.types.struct.IG5StructuralType;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutEx;
import com.e1c.g5rt.types.utils.Name;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.Term;
import com.e1c.g5rt.xbsl.api.IAttachedObjects;
import com.e1c.g5rt.xbsl.api.ICompileEnvironment;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.engine.corelib.CoreLibMethods;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaObject;
import com.e1c.g5rt.xbsl.utils.compiletime.BslCtMetaProperty;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ThisAndGlobalAccessTest {

    @Test
    public void thisIsTheOwnerTypesInstance() {
        String source = "method H(): Number { return 1 }\nmethod C(): Number { var u = this\n return this.H() }\n";
        // Both uses of `this` in C are undefined because the builder sets no owner type; the
        // static method adds a separate code at 4:29.
        assertEquals("THIS_NOT_DEFINED@2:30, THIS_NOT_DEFINED@3:9, THIS_NOT_ALLOWED_IN_STATIC@4:29",
            diagnostics(source + "static method S() { var u = this }\n"));
        // Setting a type on the builder gives the module an owner type, so `this` and this.H()
        // compile; the fragment below is pinned as it stands.
        String code = code(image(builder(source).setType(StringG5Type.INSTANCE)));
        assertTrue(code, code.contains("18:0, 30:1, 18:0, 40:10, 41:"));
    }

    @Test
    public void globalAccessReachesTheGlobalContextOnly() {
        CompilationBuilder ok = withGlobals("method F(): Number { return ::Max + ::Count() }\n");
        assertTrue(code(image(ok)).startsWith("[152:0, 40:8, 150:1, 50:0"));
        // Limit and A are members of the module, not of the global context, so `::` cannot reach
        // them; ::Nope fails as both a property and a method, giving four diagnostics in source
        // order.
        CompilationException e = failure(withGlobals("const Limit = 3\nmethod A(): Number { return 1 }\n"
            + "method F() { var x = ::Limit + ::A() + ::Nope\n ::Nope() }\n"));
        assertEquals("[UNKNOWN_PROPERTY, UNKNOWN_METHOD, UNKNOWN_PROPERTY, UNKNOWN_METHOD]",
            e.getDiagnostics().stream().map(CompileDiagnostic::getCode).collect(Collectors.toList()).toString());
        // Only the first diagnostic's message is checked: an unresolved `::` property is reported
        // with the global-context-item text.
        assertEquals(IMessageList.Messages.global_context_item_expected(), e.getDiagnostics().iterator().next().getMessage());
    }

    /** A host whose global context holds one meta object: property {@code Max} and method {@code Count()}. */
    private static CompilationBuilder withGlobals(String source) {
        // Max is declared with a number type and global visibility; Count is a no-argument
        // core-library method returning a number.
        ICompileTimeMetaObject globals = new BslCtMetaObject(null,
            List.of(new BslCtMetaProperty(null, QNames.inStd("Max"), NumberG5Type.INSTANCE.asTypeSet(),
                VisibilityScope.GLOBAL, true)),
            List.of(CoreLibMethods.method(null, Term.term("Count"), NumberG5Type.INSTANCE.asTypeSet())),
            Collections.emptySet(), Collections.emptySet());
        // The lambda receives the source text and the compile context, and runs the normal
        // compiler with only the environment swapped.
        return builder(source).setCompiler((text, cc) -> {
            // Read before the swap below, so every delegating method reaches the original
            // environment instead of calling the wrapper again.
            ICompileEnvironment base = cc.compileEnvironment;
            return XbslCompiler.compile(text, cc.setCompileEnvironment(new ICompileEnvironment() {
                @Override
                public ICompileTimeMetaObject getMetaObject(G5TypeSpec spec) {
                    return base.getMetaObject(spec);
                }

                @Override
                public IAttachedObjects<? extends ICompileTimeMetaObject> getGlobalContext() {
                    // The global context holds just the one meta object; a new single-element list
                    // is returned on every call.
                    return () -> List.of(globals);
                }

                @Override
                public IStructureLayoutEx findLayout(IG5StructuralType type) {
                    return base.findLayout(type);
                }

                @Override
                public Collection<? extends G5TypeSpec> findByName(Name name) {
                    return base.findByName(name);
                }
            }));
        });
    }
}
