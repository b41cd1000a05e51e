package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.code;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.xbsl.engine.image.ModuleImage;

import org.junit.Test;

public class CompileRobustnessTest {

    @Test
    public void referencesAndEnumItemsInStringsBuildRightImages() {
        // Diagnostics come in the order the compiler reports them, not by position, so 4:11
        // precedes 3:37.
        assertEquals("EXPR_COMPUTING_ERROR@4:11, METHOD_NOT_STATIC@3:37", diagnostics("enum Color { Red }\n"
            + "method F(): Color { var r = &Color.FromString  var x = r(\"Red\")  return x }\n"
            + "static method G(): Number { var g = &F  return 1 }\nconst C = \"x%{Color.Red}\"\n"));
        // a static method referenced from a static one with no owner type: the module's own function
        assertTrue(code(image(builder("static method F() { var g = &F }\n"))).startsWith("[4:0, 7:0, "));
        // an enum item is shown by the runtime, not folded into a string
        ModuleImage image = image(builder("enum Color { Red }\nmethod F(): String { return \"a%{Color.Red}\" + Color.Red }\n"));
        // The only String constant allowed is the literal "a"; the enum item must stay an item.
        for (Object constant : image.getConstants()) {
            assertTrue(String.valueOf(constant), !(constant instanceof String) || constant.equals("a"));
        }
        // a local of a compound type without Undefined and without an initializer has no value to start with
        assertEquals("VARIABLE_TYPE_COMPOUND_NO_INIT@1:14", diagnostics("method F() { var x: Number | String  var y: Number? }\n"));
        // an element that the literal's element type does not take
        assertEquals("INCOMPATIBLE_TYPES@1:41, INCOMPATIBLE_TYPES@1:64, INCOMPATIBLE_TYPES@1:105", diagnostics(
            "method F() { var a: Array<Number> = [1, \"x\"]  var b = <Number>[\"y\"]  var m: Map<String, Number> = {\"k\": \"v\"} }\n"));
    }
}
