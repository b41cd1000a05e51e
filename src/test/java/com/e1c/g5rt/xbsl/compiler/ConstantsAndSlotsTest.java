/*
 * Pins how module constants are ordered, folded and checked for initialisation, and which variable
 * slots a range loop allocates. It does so by inspecting the compiled module image and the
 * reported diagnostics.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.builder;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.code;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static com.e1c.g5rt.xbsl.compiler.CompileFixture.image;
import static org.junit.Assert.assertEquals;

import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;
import com.e1c.g5rt.xbsl.engine.image.VariableImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConstantsAndSlotsTest {

    /**
     * Lists the English names of the given variable images, in their order.
     */
    private static String names(VariableImage[] variables) {
        List<String> names = new ArrayList<>();
        for (VariableImage v : variables) {
            names.add(v.getName().enName());
        }
        return names.toString();
    }

    @Test
    public void constantsNameLaterOnesAndNotThemselves() {
        ModuleImage image = image(builder("const A: Number = B * 2\nconst B: Number = 3\n"
            + "method F(): Number { return A + 1 }\n"));
        Object[] constants = image.getConstants();
        // A = B * 2 folds to 6 through the later constant B = 3, and A + 1 in F folds to the
        // constant 7 at index 2; only the first ten characters of the code are compared.
        assertEquals("[A, B] 6 7 [1:2, 32:0", names(image.getVariables()) + " " + constants[image.getVariables()[0]
            .getInitializer()] + " " + constants[2] + " " + code(image).substring(0, 10));
        // A may use the later B, but B using A then closes a cycle; C uses itself, and Nope names
        // nothing.
        assertEquals("USE_NO_INIT@2:11, USE_NO_INIT@3:11, UNKNOWN_PROPERTY@4:11",
            diagnostics("const A = B + 1\nconst B = A * 2\nconst C = C\nconst D = Nope\n"));
    }

    @Test
    public void rangeLoopKeepsItsEndBoundSlot() {
        ModuleImage image = image(builder("method F() {\n var s = 0\n"
            + " for i in 1..3 { var k = 10  for j in 1..2 { s += i * j + k } }\n}\n"));
        // Each range loop gets a hidden #end slot right after its loop variable, numbered per
        // loop, and the inner k and j follow the outer loop's slots.
        assertEquals("[s, i, #end0, k, j, #end1]", names(((FunctionImage) image.getRoutines()[0]).getVariables()));
        // The full instruction list is fixed, so changing the slot order or the loop code changes
        // this string.
        assertEquals("[4:0, 1:0, 30:1, 4:1, 1:1, 30:0, 90:1, 1:2, 30:2, 92:35, 4:3, 1:3, 30:4, 4:4, 1:1, 30:0, 90:4, 1:4, "
            + "30:5, 92:30, 4:0, 5:1, 5:4, 52:0, 5:3, 50:0, 31:0, 4:4, 93:0, 80:19, 94:0, 4:1, 93:0, 121:3, 80:9, 94:0, "
            + "120:0, 120:0]", code(image));
    }
}
