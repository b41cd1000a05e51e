/*
 * Checks enums and contracts declared in a module. Enum items become EnumItem constants of the
 * image, are compared and converted through the enum type, and appear in the module interface;
 * contract methods are callable through a contract-typed value. interfaceType builds the module
 * interface straight from the parsed tree with ModuleInterfaceFactory, apart from the compile path
 * that diagnostics and image use.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.code;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.types.G5EnumType;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutExProvider;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaObject;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.compiler.moduleinterface.CompilationResult;
import com.e1c.g5rt.xbsl.compiler.moduleinterface.ModuleInterfaceFactory;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;
import com.e1c.g5rt.xbsl.engine.util.DefaultCompileEnvironment;
import com.e1c.g5rt.xbsl.engine.util.DefaultTypeRegistry;
import com.e1c.g5rt.xbsl.language.model.EnumItem;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DeclaredTypesTest {

    /** The meta object the module's interface gives for the type declared under this name. */
    private static ICompileTimeMetaObject interfaceType(String source, String name) {
        // The source must parse, since module() is passed on as is. The registry accepts every
        // namespace, and the environment uses a default type registry with a dummy structure
        // layout provider.
        CompilationResult result = ModuleInterfaceFactory.create(BslParserHelper.parse(source).module(),
            new ModuleName("app", "Main"), null, VisibilityScope.GLOBAL, INamespaceRegistry.ALL_EXISTS,
            INamespaceContext.allImportedVisibleSamePriorityExceptStd(), Collections.emptySet(), true, LangAlias.DEFAULT,
            CompileContextBuilder.MethodKindFilter.ALL, Collections.emptySet(), TypeResolver.EMPTY,
            new DefaultCompileEnvironment(new DefaultTypeRegistry(), IStructureLayoutExProvider.DUMMY));
        // Any interface diagnostic fails the test before the lookup.
        assertEquals("[]", result.getDiagnostics().toString());
        // Declared types live in namespace app, so Color is looked up under app plus the name
        // Color.
        return result.getModuleInterface().getMetaObjects().get(QName.create(List.of("app"), name));
    }

    @Test
    public void declaredEnumItemsAreConstantsOfItsType() {
        // The last two lines declare and use an enum with the Russian keywords, so both keyword
        // sets are checked in one module.
        String source = "enum Color { Red, Green }\n"
            + "method Pick(c: Color): Color { switch c { when Color.Red { return Color.Green } else { return c } } }\n"
            + "method Is(c: Color): Boolean { return c == Color.Red and Pick(Color.FromString(\"Red\")) == c }\n"
            + "перечисление Цвет { Красный }\n"
            + "метод Б(): Цвет { возврат Цвет.Красный }\n";
        assertEquals("", diagnostics(source));
        ModuleImage image = image(builder(source));
        List<String> items = new ArrayList<>();
        // Constants keep the order their items were declared in: Red, Green, then Красный.
        for (Object constant : image.getConstants()) {
            if (constant instanceof EnumItem) {
                items.add(((EnumItem) constant).getName());
            }
        }
        assertEquals("[Red, Green, Красный]", items.toString());
        // the switch value (5:1) compared (60) with Color.Red (1:0); FromString called through the enum (kind 2)
        String code = code(image);
        assertTrue(code, code.contains("5:1, 1:0, 60:0, ") && code.contains("40:26, "));
        // The interface meta object of Color is owned by the enum type, which resolves the item
        // Green by name.
        G5EnumType color = (G5EnumType) interfaceType(source, "Color").owner();
        assertTrue(color.getByName("Green") instanceof EnumItem);
        // Expected: an empty enum, items A and a that count as the same name, and an item B that D
        // does not declare.
        assertEquals("OTHER@1:1, DEFINED_NAME_NOT_UNIQUE@2:13, UNKNOWN_ENUM_ITEM@3:26",
            diagnostics("enum E { }\nenum D { A, a }\nmethod M(): D { return D.B }\n"));
    }

    @Test
    public void declaredContractMethodsAreCallable() {
        String source = "contract Shape { method Area(k: Number): Number }\n"
            + "method D(s: Shape): Number { return s.Area(2) }\n";
        assertEquals("", diagnostics(source));
        // Constant 1 of the image must render as a reference to Shape.Area, the method the call
        // s.Area(2) goes through.
        assertTrue(image(builder(source)).getConstants()[1].toString().startsWith("Shape.Area"));
        // The contract's interface type exposes Area as its first permanent meta method.
        assertEquals("Area", interfaceType(source, "Shape").getPermanentMetaMethods().iterator().next()
            .getQNames().getName(LangAlias.DEFAULT));
        // A contract method with a body is rejected and is then unknown to callers of the
        // contract.
        assertEquals("NONABSTRACT_METHOD_IN_CONTRACT@1:18, UNKNOWN_METHOD@2:37", diagnostics(
            "contract Shape { method Bad() { } }\nmethod D(s: Shape): Number { return s.Bad() }\n"));
    }
}
