/*
 * Tests statement-level checks on English-keyword sources through `CompileFixture.diagnostics`.
 * Its expected strings give each diagnostic as CODE@line:column. Each test packs several faulty
 * statements into one source and pins the codes, positions and order of the whole result.
 */
package com.e1c.g5rt.xbsl.compiler;

import static com.e1c.g5rt.xbsl.compiler.CompileFixture.diagnostics;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatementChecksTest {

    @Test
    public void returnsFollowTheReturnType() {
        // F returns a string from a number function; G has a bare return in a function; H falls
        // off the end when neither branch is taken, reported at column 1; K gets nothing, since
        // its loop on true has no exit other than the return; P returns a value from a procedure;
        // M uses P() as a value.
        assertEquals("INCOMPATIBLE_TYPES@1:29, FUNCTION_RETURN_NO_VALUE@2:42, FUNCTION_HAS_NO_RETURN@3:1, "
            + "PROCEDURE_RETURN_VALUE@5:21, PROC_AS_FUNC@6:22", diagnostics(""
            + "method F(): Number { return \"x\" }\n"
            + "method G(x: Number): Number { if x > 0 { return } return 1 }\n"
            + "method H(x: Number): Number { if x > 0 { return 1 } else if x < 0 { throw 1 } }\n"
            + "method K(x: Number): Number { while true { if x > 0 { return 1 } } }\n"
            + "method P() { return 1 }\n"
            + "method M() { var v = P() }\n"));
    }

    @Test
    public void conditionsAreBooleanAndLoopsIterate() {
        // Columns 26, 37 and 52 are the non-boolean conditions of if, while and the ternary; 71
        // loops over a plain number.
        assertEquals("EXPECTED_BOOL_EXPR@1:26, EXPECTED_BOOL_EXPR@1:37, EXPECTED_BOOL_EXPR@1:52, NOT_ITERABLE_TYPE@1:71",
            diagnostics("method M(x: Number) { if x {} while \"s\" {} var y = x ? 1 : 2 for i in 5 {} }\n"));
    }

    @Test
    public void tryBlocksCatchOnceAndFinallyBlocksEnd() {
        assertEquals("TRY_NO_CATCH_OR_FINALLY@2:5, TRY_MULTIPLE_CATCH@3:29, TRY_MULTIPLE_CATCH@4:46, "
            + "FINALLY_INTERRUPT@5:70, FINALLY_INTERRUPT@5:78, FINALLY_INTERRUPT@6:22", diagnostics(""
            + "method M(x: Number) {\n"
            + "    try {}\n"
            + "    try {} catch e {} catch f {}\n"
            + "    try {} catch e: Number | String {} catch f: Number {}\n"
            + "    while true { try {} finally { for i in 1..2 { break } if x > 0 { break } continue } }\n"
            + "    try {} finally { return }\n"
            + "}\n"));
    }

    @Test
    public void usedResourcesAreClosable() {
        // A number and a string literal cannot be used as resources; returning the resource d from
        // its own scope is flagged even though the parameter c itself is closeable.
        assertEquals("NOT_CLOSEABLE_TYPE@1:45, NOT_CLOSEABLE_TYPE@1:51, RETURN_USED_RESOURCE@1:72", diagnostics(""
            + "method M(c: Closeable): Closeable { use r = 5 use \"s\" use d = c return d }\n"));
    }

    @Test
    public void whenClausesNeedTheSelectorAndAreReachable() {
        assertEquals("EXPECTED_BOOL_EXPR@2:19, EXPECTED_BOOL_EXPR@2:27, UNREACHABLE_WHEN@3:34, "
            + "UNREACHABLE_WHEN@3:62, UNREACHABLE_WHEN@3:107", diagnostics(""
            + "method M(x: Number | String) {\n"
            + "    switch { when > 10 {} when 1 > 0, true {} }\n"
            + "    switch x { when 1, 2 {} when 1 {} when is String {} when is String {} when is Number | String {} when is Number {} }\n"
            + "}\n"));
    }

    @Test
    public void assignmentsWriteWhatCanBeWritten() {
        // Neither a call result, a literal nor a safe-navigation access can be assigned; x = x is
        // a self-assignment; a ReadableArray element and the structure constant A are read-only.
        assertEquals("NOT_LEFT_EXPR@4:5, NOT_LEFT_EXPR@4:13, NOT_LEFT_EXPR@4:19, SELF_ASSIGNMENT@4:28, "
            + "READONLY_INDEX@4:34, READONLY_PROPERTY@4:43", diagnostics(""
            + "structure S { const A: Number = 1 }\n"
            + "method G(): Number { return 1 }\n"
            + "method M(x: Number, p: S?, r: ReadableArray<Number>, s: S) {\n"
            + "    G() = 1 1 = x p?.A = 1 x = x r[0] = 1 s.A = 2\n"
            + "}\n"));
    }

    @Test
    public void droppedValuesAndDeadStatements() {
        // Only the discarded x + 1 (column 27) counts as an unused value; the dropped G() result
        // does not. After the return, only the first dead statement is reported, not each one.
        assertEquals("UNUSED_VALUE@1:27, UNREACHABLE_STATEMENT@1:41", diagnostics(""
            + "method M(x: Number) { G() x + 1 return; G() G() }\nmethod G(): Number { return 1 }\n"));
    }
}
