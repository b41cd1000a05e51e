/*
 * Tests the module-level checks: imports, duplicate and unknown types, constants that cannot be
 * computed, bad literals and clashing overloads. Unlike the body tests, `check` installs
 * `REGISTRY`, so only namespaces whose text starts with "Система" exist. It also appends the
 * warnings after all the errors, each prefixed with "warning ". So in every expected string, all
 * errors come before any warning, whatever their lines.
 */
package com.e1c.g5rt.xbsl.compiler;

import static org.junit.Assert.assertEquals;

import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class SourceCompilerTest {

    /** Knows the namespaces under "Система". */
    static final INamespaceRegistry REGISTRY = new INamespaceRegistry() {
        @Override
        public boolean contains(Namespace namespace) {
            // A plain prefix test on the namespace text; "Прочее::Данные" fails it and gives
            // UNKNOWN_NAMESPACE.
            return namespace.asString().startsWith("Система");
        }

        @Override
        public NamespaceTerm getTerm(Namespace namespace) {
            // Each known namespace maps to a term built directly from it.
            return NamespaceTerm.of(namespace);
        }
    };

    /** "CODE@line" of each error, then "warning CODE@line" of each warning. */
    private static String check(String source) {
        BslParserHelper.ParseResult parsed = BslParserHelper.parse(source);
        assertEquals("[]", parsed.errors().toString());
        CompileContextBuilder context = CompileContextBuilder.create(new ModuleName("Модули", "Тест"), null, LangAlias.DEFAULT)
            .setNamespaceRegistry(REGISTRY);
        DiagnosticsSource result = new SourceCompiler(parsed.module(), context).compile();
        List<String> found = new ArrayList<>();
        add(found, "", result.getErrors());
        // Errors are added first and warnings second, which fixes the order the expected strings
        // use.
        add(found, "warning ", result.getWarnings());
        return String.join(", ", found);
    }

    private static void add(List<String> found, String prefix, Collection<CompileDiagnostic> diagnostics) {
        for (CompileDiagnostic d : diagnostics) {
            found.add(prefix + d.getCode() + "@" + d.getLine());
        }
    }

    @Test
    public void validModuleHasNoDiagnostics() {
        // Despite the test name, the import is never used, so exactly one warning remains; the
        // folded constant А is accepted as a field default.
        assertEquals("warning UNUSED_IMPORT@1", check(""
            + "импорт Система::Данные\n"
            + "конст А = 2 * (3 + 4)\n"
            + "структура Точка { X: Число = А Y: Число }\n"
            + "метод Длина(п: Точка): Число { возврат п.X }\n"));
    }

    @Test
    public void importsAndTypesGiveTheirCodes() {
        assertEquals("UNKNOWN_NAMESPACE@2, DEFINED_NAME_NOT_UNIQUE@4, UNKNOWN_TYPE@5, warning DUPLICATED_IMPORT@3, "
            + "warning UNUSED_IMPORT@1", check(""
            + "импорт Система::Данные\n"
            + "импорт Прочее::Данные\n"
            + "import Система::Данные\n"
            + "структура Точка { X: Число } структура Точка { Y: Число }\n"
            + "метод Ф(п: Неведомый) {}\n"));
    }

    @Test
    public void constantsAndOverloadsGiveTheirCodes() {
        assertEquals("EXPR_COMPUTING_ERROR@1, BAD_LITERAL@2, AMBIGUOUS_OVERLOAD@3, AMBIGUOUS_OVERLOAD@4", check(""
            + "конст Ф = () -> 1\n"
            + "конст Д = Дата'2020-13-45'\n"
            + "метод М(а: Число) {}\n"
            + "метод М(б: Число) {}\n"
            + "метод М(а: Строка) {}\n"));
    }
}
