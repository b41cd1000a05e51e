/*
 * Tests `ModuleInterfaceFactory`. `create` builds a module's interface from a parsed tree under
 * one fixed, permissive setup: every namespace exists, and a default compile environment uses a
 * fresh type registry. An owner type is optional, and the short overload passes null. `merge`
 * combines interfaces of modules that share an owner and records constants and methods that clash.
 * The first test checks method lists, folded constant values and structure meta objects; the
 * second checks the recorded clashes.
 */
package com.e1c.g5rt.xbsl.compiler.moduleinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.INamespaceContext;
import com.e1c.g5rt.types.utils.INamespaceRegistry;
import com.e1c.g5rt.types.utils.Namespace;
import com.e1c.g5rt.types.utils.NamespaceTerm;
import com.e1c.g5rt.types.utils.QName;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.LangAlias;
import com.e1c.g5rt.xbsl.api.ICompileTimeMetaMethod;
import com.e1c.g5rt.xbsl.api.IMetaConstant;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.compiler.CompileContextBuilder;
import com.e1c.g5rt.xbsl.compiler.TypeResolver;
import com.e1c.g5rt.xbsl.engine.runtime.BslModuleType;
import com.e1c.g5rt.xbsl.engine.util.DefaultCompileEnvironment;
import com.e1c.g5rt.xbsl.engine.util.DefaultTypeRegistry;
import com.e1c.g5rt.types.struct.layout.IStructureLayoutExProvider;
import com.e1c.g5rt.xbsl.language.parser.BslParserHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Map;

import org.junit.Test;

public class ModuleInterfaceFactoryTest {

    private static CompilationResult create(String module, String source) {
        return create(module, source, null);
    }

    private static CompilationResult create(String module, String source, IG5Type owner) {
        BslParserHelper.ParseResult parsed = BslParserHelper.parse(source);
        assertEquals("[]", parsed.errors().toString());
        // The module is named under "Модули"; with ALL_EXISTS, the import of Система::Данные
        // resolves without any registry setup.
        return ModuleInterfaceFactory.create(parsed.module(), new ModuleName("Модули", module), owner, VisibilityScope.GLOBAL,
            INamespaceRegistry.ALL_EXISTS, INamespaceContext.allImportedVisibleSamePriorityExceptStd(), Collections.emptySet(),
            true, LangAlias.DEFAULT, CompileContextBuilder.MethodKindFilter.ALL, Collections.emptySet(), TypeResolver.EMPTY,
            new DefaultCompileEnvironment(new DefaultTypeRegistry(), IStructureLayoutExProvider.DUMMY));
    }

    /**
     * Renders each method as name/parameter count in list order, so overloads with different
     * counts stay distinct.
     */
    private static String names(List<? extends ICompileTimeMetaMethod> methods) {
        List<String> names = new ArrayList<>();
        for (ICompileTimeMetaMethod m : methods) {
            names.add(m.getQNames().getName(LangAlias.DEFAULT) + "/" + m.getParametersCount());
        }
        return names.toString();
    }

    @Test
    public void moduleGivesItsInterface() {
        CompilationResult result = create("Фигуры", ""
            + "импорт Система::Данные\n"
            + "глобально конст Сумма = 1 + 2 * 3\n"
            + "конст Текст: Строка = \"ab\" + \"c\"\n"
            + "конст День = Дата'2020-01-02'\n"
            + "конст Ид = Ууид'123e4567-e89b-12d3-a456-426614174000'\n"
            + "структура Точка { X: Число = Сумма }\n"
            + "перечисление Цвет { Красный, Синий }\n"
            + "метод Площадь(а: Число): Число { возврат а }\n"
            + "метод Площадь(а: Число, б: Число): Число { возврат а }\n"
            + "статический метод Создать(): Точка { возврат новый Точка() }\n");
        assertEquals("[]", result.getDiagnostics().toString());
        assertTrue(result.isValid());
        TypeInterface type = result.getModuleInterface().getTypeInterface();
        // Both overloads of Площадь are kept as separate entries, and the static Создать goes to
        // its own list.
        assertEquals("[Площадь/1, Площадь/2]", names(type.methods));
        assertEquals("[Создать/0]", names(type.staticMethods));
        // Keyed by each constant's default-language name for lookup by name.
        Map<String, Object> constants = new TreeMap<>();
        for (IMetaConstant c : type.constants) {
            constants.put(c.getQNames().getName(LangAlias.DEFAULT), c.getValue());
        }
        // 1 + 2 * 3 is folded to 7, but the BigDecimal's scale may differ; BigDecimal.equals
        // compares scale too, so stripping zeros and setting scale 0 makes it match 7.
        assertEquals(new BigDecimal(7), ((BigDecimal) constants.get("Сумма")).stripTrailingZeros().setScale(0));
        // The string concatenation is folded at interface-building time.
        assertEquals("abc", constants.get("Текст"));
        // Date and identifier literals keep their values; both are compared through toString.
        assertEquals("2020-01-02", constants.get("День").toString());
        assertEquals("123e4567-e89b-12d3-a456-426614174000", constants.get("Ид").toString());
        // The structure Точка is registered as a meta object under its name in the "Модули"
        // namespace.
        assertNotNull(result.getModuleInterface().getMetaObjects().get(QName.create(Arrays.asList("Модули"), "Точка")));
    }

    @Test
    public void mergeRecordsClashes() {
        // Both modules get this same owner type, so merge treats their members as members of one
        // type.
        IG5Type owner = new BslModuleType(QNames.createNoCache(NamespaceTerm.of(Namespace.create(Arrays.asList("Модули"))), "Тип"),
            VisibilityScope.GLOBAL, false);
        ModuleInterface first = create("А", "конст К = 1\nметод М(а: Число) {}\n", owner).getModuleInterface();
        ModuleInterface second = create("Б", "конст К = 2\nметод М(б: Число) {}\n", owner).getModuleInterface();
        // Both modules define К with different values and М with one number parameter under
        // different parameter names.
        MergedModuleInterface merged = ModuleInterfaceFactory.merge(Arrays.asList(first, second));
        assertTrue(merged.hasConflicts());
        assertEquals("[К]", merged.getConstantConflicts().keySet().toString());
        // Method clashes are recorded by name in the overload map, apart from the constant
        // conflicts.
        assertEquals("[М]", merged.getMethodOverloads().keySet().toString());
    }
}
