/*
 * Tests the checks the compiler runs on method bodies and the links it leaves on the parsed tree.
 * `check` parses the source and requires a clean parse. It then compiles the tree with
 * `SourceCompiler` and renders each error as CODE@line, joined with ", ". It also stores the
 * parsed tree in `module`, which `all` walks, so `all` only sees the tree of the most recent
 * `check` call. The first test checks types, links and captures on an error-free body; the second
 * checks the error codes for unknown names, wrong argument types and a jump outside a loop.
 */
package com.e1c.g5rt.xbsl.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.types.collections.ArrayG5Type;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.LambdaCallMethod;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.CollectionLiteral;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.GenericNode;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.LocalDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.TypeDescriptor;
import com.e1c.g5rt.xbsl.language.model.WhileStatement;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.junit.Test;

public class MethodBodyCheckTest {

    /**
     * Written by every `check` call and read by `all`; holds only the last checked module.
     */
    private static ModuleNode module;

    /** "CODE@line" of each error of the checked source; the checked module is left in {@link #module}. */
    private static String check(String source) {
        BslParserHelper.ParseResult parsed = BslParserHelper.parse(source);
        // Comparing the error list's text to "[]" shows any parse errors in the failure message
        // and keeps the compiler from receiving a broken tree.
        assertEquals("[]", parsed.errors().toString());
        module = parsed.module();
        CompileContextBuilder context = CompileContextBuilder.create(new ModuleName("Модули", "Тест"), null, LangAlias.DEFAULT);
        List<String> found = new ArrayList<>();
        for (CompileDiagnostic d : new SourceCompiler(module, context).compile().getErrors()) {
            found.add(d.getCode() + "@" + d.getLine());
        }
        // An error-free compile gives the empty string, which is what the first test expects.
        return String.join(", ", found);
    }

    /**
     * Returns every node of the given type below the module root in the pre-order containment
     * order of EMF's eAllContents, which leaves out the root itself. The indexes the tests pass to
     * get(...) depend on this order.
     */
    private static <T> List<T> all(Class<T> kind) {
        List<T> nodes = new ArrayList<>();
        // The method reference turns the tree iterator into a one-shot Iterable; the for-each
        // calls it once, so it gets one fresh walk.
        for (EObject node : (Iterable<EObject>) module::eAllContents) {
            if (kind.isInstance(node)) {
                nodes.add(kind.cast(node));
            }
        }
        return nodes;
    }

    @Test
    public void bodyLeavesLinksAndTypesForTheImageCompiler() {
        assertEquals("", check(""
            + "метод Сумма(а: Число, б: Число): Число { возврат а + б }\n"
            + "метод Главный(): Строка {\n"
            + "    пер список = [1, 2, 3]\n"
            + "    пер итог = 0\n"
            + "    для э из список { итог = Сумма(итог, э) }\n"
            + "    для н из 1..3 {\n"
            + "        если н == 2 { продолжить }\n"
            + "        список.Добавить(н)\n"
            + "    }\n"
            + "    пер к = 2\n"
            + "    пер умножить = (х: Число) -> х * к\n"
            + "    пока итог < 100 { итог = умножить(итог) }\n"
            + "    выбор итог { когда 1, 2 { возврат \"мало\" } иначе { } }\n"
            + "    возврат \"всего %итог\".ВРег()\n"
            + "}\n"));
        // Every expression must carry either an inferred type or a folded constant value.
        for (Expression e : all(Expression.class)) {
            assertTrue(e.toString(), e.getTypeDescriptor() != null || e.getConstantValue() != null);
        }
        for (NamedTypeRef name : all(NamedTypeRef.class)) {
            // A name that is the callee of a call is linked through the call, so only the other
            // names must resolve to a property.
            assertTrue(name.getName(), name.eContainer() instanceof CallExpression || name.getReferencedProperty() != null);
        }
        // Each generic node, whatever its type argument, must be linked to a meta method.
        for (GenericNode<?> call : all(GenericNode.class)) {
            assertNotNull(call.toString(), call.getMetaMethod());
        }
        // The first collection literal is [1, 2, 3], which must be typed as an array.
        assertEquals(ArrayG5Type.INSTANCE, all(CollectionLiteral.class).get(0).getTypeDescriptor().getSingleType().getSpec());
        LambdaExpression lambda = all(LambdaExpression.class).get(0);
        // Index 2 must be к, after список and итог, because the next assertion compares it with
        // the lambda's only capture; the test therefore relies on the loop variables not being
        // LocalDeclaration nodes.
        LocalDeclaration k = all(LocalDeclaration.class).get(2);
        // х is the lambda's own parameter, so к is its single captured variable.
        assertEquals(Collections.singletonList(k.getMetaProperty()), lambda.getCapturedProperties());
        // The result type comes from х * к, where х is declared as a number.
        assertEquals(TypeDescriptor.NUMBER, lambda.getReturnType());
        // Index 0 is the call to Сумма and index 1 is умножить(итог), a call through a local
        // holding a lambda, which must link to a lambda-call method.
        assertTrue(all(CallExpression.class).get(1).getMetaMethod() instanceof LambdaCallMethod);
        // four locals, both loop variables and the range loop's end bound are taken before the while loop starts
        assertEquals(7, all(WhileStatement.class).get(0).getBody().getBlockSpace());
    }

    @Test
    public void unlinkedNamesAndMisplacedJumpsGiveTheirCodes() {
        // Traced by source line: 3 passes an unknown name, 4 calls an unknown method, 6 reads a
        // missing property of a string, 7 passes a string to a number parameter, 8 breaks outside
        // any loop; Г declares no return type, so no return check fires.
        assertEquals("UNKNOWN_PROPERTY@3, UNKNOWN_METHOD@4, UNKNOWN_PROPERTY@6, INCOMPATIBLE_TYPES@7, "
            + "BREAK_CONTINUE_NOT_IN_LOOP@8", check(""
            + "метод Ф(а: Число) {}\n"
            + "метод Г() {\n"
            + "    Ф(неизвестная)\n"
            + "    Х()\n"
            + "    пер с = \"текст\"\n"
            + "    пер д = с.Ширина\n"
            + "    Ф(\"строка\")\n"
            + "    прервать\n"
            + "}\n"));
    }
}
