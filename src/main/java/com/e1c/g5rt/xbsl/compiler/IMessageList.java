/*
 * Declares the compiler's catalogue of error and warning texts as one localizable interface. Each
 * method carries a Russian template in its @RuString annotation, whose numbered placeholders line
 * up with the method's parameters in declaration order. The shared Messages instance is produced
 * by LocalizableFactory from this interface. Compiler code gets a finished message by calling the
 * matching method on Messages with the names, types or counts to insert.
 */
package com.e1c.g5rt.xbsl.compiler;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

/**
 * The localized messages set based on RuString annotation for errors and warnings.
 */
@Localizable
public interface IMessageList {

    /**
     * Interface fields are implicitly public, static and final, so this single instance is created
     * when the interface is initialised and is shared by every caller. Callers write
     * IMessageList.Messages.some_method(args) and get back a String.
     */
    IMessageList Messages = LocalizableFactory.create(IMessageList.class);

    /**
     * Reports that type {0} coincides with or includes type {1}. The first argument fills {0} and
     * the second fills {1}; the numbers between double underscores in method names follow this
     * same order throughout the interface.
     */
    @RuString("Тип \"{0}\" совпадает с или включает в себя тип \"{1}\"")
    String type__0__is_same_or_supertype_for__1(String type0, String type1);

    /**
     * Text: type {0} is not {1}. The template is word for word the same as that of
     * type__0__is_not__1 further down, so either method yields identical wording.
     */
    @RuString("Тип \"{0}\" не является \"{1}\"")
    String type__0__not__1(String type0, String type1);

    /**
     * Whatever the method name suggests, the template only says that an initializer is expected.
     * It has no placeholder, so the call takes no arguments.
     */
    @RuString("Ожидается инициализатор")
    String use_not_initialized();

    @RuString("Ожидается форматная строка")
    String format_string_is_expected();

    @RuString("Переменная \"{0}\" не определена")
    String variable__0__is_not_defined(String var);

    @RuString("Выражение невозможно вычислить на этапе компиляции")
    String uncomputable_expression();

    /**
     * Text: a method named {0} cannot be defined if it differs from an already defined method's
     * name only in letter case.
     */
    @RuString("Невозможно определить метод с именем \"{0}\" отличающимся от имени уже определенного метода только регистром")
    String method__0__already_defined_with_other_case(String method);

    @RuString("Перегрузка метода \"{0}\" допускает неоднозначный вызов")
    String method__0__overload_allow_ambiguous_invocation(String method);

    /**
     * Same ambiguity report as the previous method, extended with {1}, the base type whose method
     * the overload clashes with.
     */
    @RuString("Перегрузка метода \"{0}\" допускает неоднозначный вызов для метода в базовом типе \"{1}\"")
    String method__0__in_type__1__overload_allow_ambiguous_invocation(String method, String type);

    @RuString("Тип с именем \"{0}\" уже определен")
    String type_with_name__0__already_defined(String typeName);

    @RuString("Неизвестное пространство имен \"{0}\"")
    String unknown_namespace(String namespaceName);

    @RuString("Пространство имен \"{0}\" уже импортировано")
    String namespace__0__already_imported(String namespaceName);

    /**
     * Text: subsystem {0} is not listed as one being used. It is separate from the
     * namespace-not-imported message below.
     */
    @RuString("Подсистема \"{0}\" не указана в качестве используемой")
    String subsystem__0__is_not_using(String subsystemName);

    @RuString("Пространство имен \"{0}\" не импортировано")
    String namespace__0__is_not_imported(String namespaceName);

    /**
     * "прервать" is the source-language break statement; the text says it may be used only inside
     * a loop. The next template does the same for "продолжить".
     */
    @RuString("Оператор \"прервать\" может быть использован только внутри цикла")
    String break_may_be_used_only_within_loop();

    @RuString("Оператор \"продолжить\" может быть использован только внутри цикла")
    String continue_may_be_used_only_within_loop();

    /**
     * Paired with the next template: this one reports a missing return value, the next reports an
     * explicit return value where none is expected.
     */
    @RuString("Ожидается возвращаемое значение")
    String return_value_expected();

    @RuString("Не ожидается явное возвращаемое значение")
    String return_value_is_not_expected();

    @RuString("Присваивание в себя запрещено")
    String self_assignment_prohibited();

    @RuString("Параметр с именем \"{0}\" уже определен")
    String formal_param_with_name__0__already_defined(String param);

    @RuString("Параметр \"{0}\" не имеет значения по умолчанию")
    String param__0__has_no_def_value(String param);

    @RuString("Константа с именем \"{0}\" уже определена")
    String constant_with_name__0__already_defined(String constant);

    @RuString("Переменная с именем \"{0}\" уже определена")
    String variable_with_name__0__already_defined(String variable);

    @RuString("Поле объекта с именем \"{0}\" уже определено")
    String object_field_with_name__0__already_defined(String field);

    @RuString("Недопустимое имя поля \"{0}\"")
    String object_field_with_name__0__forbidden(String field);

    @RuString("Слишком много параметров вызова")
    String too_many_actual_parameters();

    @RuString("Переменная \"{0}\" доступна только для чтения")
    String variable__0__is_read_only(String var);

    /**
     * Text: variable {0} cannot be used while it is being initialised, as in a declaration that
     * reads the variable in its own initializer.
     */
    @RuString("Нельзя использовать переменную \"{0}\" в момент её инициализации")
    String can_not_use_variable_in_its_initializer(String var);

    /**
     * Text: a "попытка" (try) block must have at least one of the "поймать" (catch) and "вконце"
     * (finally) sections.
     */
    @RuString("Блок \"попытка\" должен иметь хотя бы одну из секций \"поймать\" и \"вконце\"")
    String try_has_no_except_and_finally();

    /**
     * This template covers several catch sections with no known exception type; the next one
     * covers several sections naming the same type {0}.
     */
    @RuString("Несколько секций \"поймать\" обрабатывают неизвестное исключение")
    String try_has_several_catch_blocks_with_unknown_type();

    @RuString("Несколько секций \"поймать\" обрабатывают \"{0}\"")
    String try_has_several_catch_blocks_with_same_type(String errorType);

    /**
     * Text: the "вконце" section must not contain interrupting constructs. The method name spells
     * these out as return, break and continue.
     */
    @RuString("Секция \"вконце\" не может иметь прерывающие конструкции")
    String finally_must_not_contains_return_break_continue();

    @RuString("Тип \"{0}\" не имеет конструктора и значения по умолчанию")
    String type__0__has_no_def_initializer_and_ctor(String typeName);

    /**
     * Text: a declaration of a compound-type variable must contain an explicit initializer or the
     * type Неопределено (Undefined).
     */
    @RuString("Объявление переменной составного типа должно содержать явный инициализатор или тип Неопределено")
    String comp_field_has_no_init_or_undefined();

    /**
     * The argument order is source then target. Arguments ("A", "B") read as "A cannot be assigned
     * to B".
     */
    @RuString("Несовместимые типы: \"{0}\" не может быть присвоен в \"{1}\"")
    String incompatible_assign_types__0__and__1(String type0, String type1);

    @RuString("Значение уже было обработано")
    String value_has_been_handled();

    @RuString("Значение типа \"{0}\" было обработано")
    String type__0__has_been_handled(String typeName);

    /**
     * Unlike most templates here, the operator is quoted with two apostrophes on each side instead
     * of a double quote. The same style appears in unexpected_token__0,
     * const__0__conflict_with_enum_item and local_var__0__shadowing_object_prop.
     */
    @RuString("Несовместимые типы операндов оператора ''{0}''")
    String operator__0__operands_bad_types(String operator);

    @RuString("Несовместимые типы операндов логического оператора")
    String logical_operator_operands_bad_types();

    @RuString("Несовместимые типы операндов числовой операции")
    String numeric_operator_operands_bad_types();

    /**
     * Unlike the logical and numeric variants above, which take no arguments, the comparison
     * message names both operand types.
     */
    @RuString("Несовместимые типы \"{0}\" и \"{1}\" операндов операции сравнения")
    String comparation_operator_operands_bad_types(String type0, String type1);

    @RuString("Недопустимый тип операнда унарной операции")
    String unary_operator_operand_bad_type();

    @RuString("Тип \"{0}\" не определен")
    String unknown_type__0(String typeText);

    /**
     * First of four parallel messages for members not available in the current environment: type,
     * property, method, then constructor.
     */
    @RuString("Тип \"{0}\" не доступен в текущем окружении")
    String type__0__in_other_env(String typeName);

    @RuString("Свойство \"{0}\" не доступно в текущем окружении")
    String property__0__in_other_env(String propName);

    @RuString("Метод \"{0}\" не доступен в текущем окружении")
    String method__0__in_other_env(String method);

    @RuString("Конструктор типа \"{0}\" не доступен в текущем окружении")
    String ctor__0__in_other_env(String typeName);

    /**
     * Text: {0} may be used only as a return type. Because the type name is passed in, the same
     * text serves whichever name the caller supplies.
     */
    @RuString("\"{0}\" может быть использован только в качестве возвращаемого типа")
    String void_can_be_used_only_as_return_type(String typeName);

    @RuString("Тип \"{0}\" не имеет конструкторов")
    String unknown_ctor__0(String typeName);

    @RuString("Неизвестный метод \"{0}\"")
    String unknown_method__0(String method);

    @RuString("Неизвестное свойство \"{0}\"")
    String unknown_property__0(String propName);

    @RuString("Неизвестная константа \"{0}\"")
    String unknown_const__0(String constName);

    /**
     * The visibility modifier {1} is inserted without quotes, while the type name {0} is quoted.
     * The next three templates keep this style for methods, properties and constants.
     */
    @RuString("Тип \"{0}\" не виден из-за модификатора видимости {1}")
    String invisible_type__0__by_scope__1(String typeName, String scope);

    @RuString("Метод \"{0}\" не виден из-за модификатора видимости {1}")
    String invisible_method__0__by_scope__1(String method, String scope);

    @RuString("Свойство \"{0}\" не видимо из-за модификатора видимости {1}")
    String invisible_property__0__by_scope__1(String propName, String scope);

    @RuString("Константа \"{0}\" не видима из-за модификатора видимости {1}")
    String invisible_const__0__by_scope__1(String constName, String scope);

    @RuString("Свойство \"{0}\" доступно только для чтения")
    String property__0__is_read_only(String propName);

    /**
     * Text: no suitable operator[] was found for key type {0}.
     */
    @RuString("Не найден подходящий оператор[] для типа ключа \"{0}\"")
    String no_sutable_index_operator_for_index_type(String typeName);

    @RuString("Доступ по индексу только для чтения")
    String index_access_is_readonly();

    @RuString("Выражение слева не допускает присваивания")
    String cannot_assign_to_the_left_expr();

    @RuString("Ожидается логическое выражение")
    String boolean_expression_is_expected();

    @RuString("Ожидается имя типа")
    String type_is_expected();

    /**
     * This template and the next two reject literal presentations: hexadecimal, unique identifier
     * and version.
     */
    @RuString("Недопустимое шестнадцатиричное представление")
    String invalid_hex_presentation();

    @RuString("Недопустимое представление уникального идентификатора")
    String invalid_uuid_presentation();

    @RuString("Недопустимое представление версии")
    String invalid_version_presentation();

    @RuString("Тип \"{0}\" не является \"{1}\"")
    String type__0__is_not__1(String type0, String type1);

    /**
     * Text: type {0} is not {1} and cannot be used in a 'для' (for) loop. The caller supplies the
     * required iterable type name as the second argument.
     */
    @RuString("Тип \"{0}\" не является \"{1}\" и не может быть использован в цикле 'для'")
    String type__0__is_not_iterable(String typeName, String iterableType);

    @RuString("Неизвестный элемент перечисления: \"{0}\"")
    String unknown_enum_item__0(String itemName);

    @RuString("Не задан ни один элемент перечисления \"{0}\"")
    String empty_enumeration__0(String typeName);

    /**
     * Text: more than one default value is given for enumeration {0}.
     */
    @RuString("Задано более одного значения по умолчанию для перечисления \"{0}\"")
    String enumeration__0_has_multiple_default_values(String typeName);

    @RuString("Элемент \"{0}\" перечисления \"{1}\" уже определен")
    String item__0__of__1__enum_already_defined(String itemName, String typeName);

    /**
     * The list of candidates is a single String, so the caller must join the possible namespaced
     * types into one text before the call.
     */
    @RuString("Неоднозначный тип \"{0}\", необходимо явно указать пространство имен из возможных: {1}")
    String type__0__is_ambiguous_possible_types__1(String typeName, String possibleTypes);

    @RuString("Неоднозначная переменная \"{0}\", необходимо явно указать пространство имен из возможных: {1}")
    String var__0__is_ambiguous_possible_vars__1(String var, String vars);

    @RuString("Неоднозначный метод \"{0}\", необходимо явно указать пространство имен из возможных: {1}")
    String meth__0__is_ambiguous_possible_namespaces__1(String methodName, String namespaces);

    @RuString("Неоднозначный вызов метода \"{0}\" с именованными параметрами")
    String ambiguous_method__0__cal_with_named_params(String method);

    @RuString("Неоднозначный вызов конструктора \"{0}\" с именованными параметрами")
    String ambiguous_ctor__0__cal_with_named_params(String ctor);

    /**
     * Text: the overload of {0} cannot be resolved because one argument has an unknown type.
     */
    @RuString("Невозможно разрешить перегрузку метода \"{0}\" так как один из аргументов имеет неизвестный тип")
    String can_not_resolve_overload_of_meth__0__in_case_of_unknown_typed_arg(String method);

    @RuString("Неоднозначное свойство \"{0}\", необходимо явно указать пространство имен из возможных: {1}")
    String props__0__is_ambiguous_possible_namespaces__1(String propName, String ns);

    @RuString("Неоднозначная константа \"{0}\", необходимо явно указать пространство имен из возможных: {1}")
    String const__0__is_ambiguous_possible_namespaces__1(String constName, String ns);

    @RuString("Должен быть указан тип переменной \"{0}\" или инициализатор")
    String variable__0__must_have_type_or_initializer(String var);

    /**
     * Warning pair: this template says a type check is always true, the next says it is always
     * false. Both name the expression's static type.
     */
    @RuString("Проверка типа всегда истинна: выражение имеет тип \"{0}\"")
    String is_allways_true_expression_has__0__type(String typeName);

    @RuString("Проверка типа всегда ложна: выражение имеет тип \"{0}\"")
    String is_allways_false_expression_has__0__type(String typeName);

    @RuString("Несовместимые типы \"{0}\" и \"{1}\"")
    String incompatible_types__0__and__1(String type0, String type1);

    /**
     * This template forbids member access on compound types; the next forbids operations with
     * them.
     */
    @RuString("Обращение к членам составных типов недопустимо")
    String can_not_access_members_of_compound_type();

    @RuString("Операции с составными типами недопустимы")
    String compound_type_operation_not_supported();

    @RuString("Вычисляемое выражение пусто")
    String empty_eval_expression();

    /**
     * One of only three templates here that take an int. The value is inserted as a number, so
     * ctor_with__0__params_already_defined(2) reads "Конструктор с 2 параметрами уже объявлен".
     */
    @RuString("Конструктор с {0} параметрами уже объявлен")
    String ctor_with__0__params_already_defined(int paramCount);

    @RuString("Параметр конструктора \"{0}\" не соответствует свойству")
    String ctor_param__0__does_not_match_unknown_property(String param);

    @RuString("Параметр конструктора \"{0}\" указан несколько раз")
    String ctor_param__0__has_several_entries(String param);

    /**
     * Text: the constructor lacks properties that have no default values, listed in {0}. Like the
     * other list messages, it takes a pre-joined String.
     */
    @RuString("Конструктор не содержит свойства, неимеющие значений по умолчанию: {0}")
    String ctor_has_no_props_with_no_def_vals__0(String props);

    /**
     * Text: the predicate form is allowed only when the "выбор" (select) statement has a selector
     * expression. The next template states the same rule for multiple values in one branch.
     */
    @RuString("Предикатная форма допустима только при наличии выражения выбора в операторе \"выбор\"")
    String predicate_form_allowed_only_with_case_expression();

    @RuString("Множественное условие выбора допустимо только при наличии выражения выбора в операторе \"выбор\"")
    String multiple_values_allowed_only_with_case_expression();

    @RuString("Неизвестная директива \"{0}\"")
    String unknown_directive__0(String directiveName);

    @RuString("Директива \"{0}\" может находиться только в теле метода")
    String directive__0__can_be_only_in_method_body(String directiveName);

    /**
     * Text: a method with an explicit return type must have a "возврат" (return) statement.
     */
    @RuString("Метод с явным типом возвращаемого значения должен иметь оператор \"возврат\"")
    String function_has_no_return();

    @RuString("Недопустимая экранируемая последовательность \"{0}\" в строковом литерале")
    String illegal_escape__0__in_string_literal(String escape);

    /**
     * 65535 is 0xFFFF, the largest value of a 16-bit Java char. charNum is a String, so the caller
     * passes the number as written, for example "70000", and it appears unchanged.
     */
    @RuString("Номер символа {0} превышает максимальный 65535")
    String char_num_greater_than_max(String charNum);

    /**
     * Text: indentation may contain nothing but spaces.
     */
    @RuString("Отступы не могут содержать других символов, кроме пробелов")
    String not_only_whitespaces_in_ident();

    /**
     * This template starts a run of warnings: unused value, unused variable, unused parameter,
     * unused import, then unreachable statement.
     */
    @RuString("Значение не используется")
    String unused_value();

    @RuString("Неиспользуемая переменная \"{0}\"")
    String unused_variable__0(String name);

    @RuString("Неиспользуемый параметр \"{0}\"")
    String unused_param__0(String name);

    @RuString("Неиспользуемый импорт \"{0}\"")
    String unused_import__0(String name);

    @RuString("Недостижимая инструкция")
    String unreachable_statement();

    /**
     * Missing type arguments come in three wordings: a general one, one for a collection's element
     * type, and one for a map's key and value types.
     */
    @RuString("Не заданы параметры обобщенного типа \"{0}\"")
    String no_gen_type_params__0(String typeName);

    @RuString("Не задан тип элемента коллекции \"{0}\"")
    String no_gen_type_params__0__of_collection(String type);

    @RuString("Не заданы типы ключа и значения \"{0}\"")
    String no_gen_type_params__0__of_map(String typeName);

    @RuString("Экземпляр обобщенного типа должен иметь известные параметры типа")
    String raw_instance();

    /**
     * Example: a generic type declared with two type parameters but written with one gives exp = 2
     * and act = 1, rendering "ожидается 2, задано 1".
     */
    @RuString("Неправильное количество параметров обобщенного типа \"{0}\": ожидается {1}, задано {2}")
    String wrong_gen_type__0__count_exp__1__act__2(String typeName, int exp, int act);

    @RuString("Тип \"{0}\" не является обобщенным")
    String type__0__not_gen(String typeName);

    /**
     * The text reads "the expression's value cannot be {0}", and the next reads "can be {0}". The
     * type is passed in rather than fixed, whatever the method names suggest.
     */
    @RuString("Значением выражения не может быть {0}")
    String expression_value_can_not_be_Undefined_0(String type);

    @RuString("Значением выражения может быть {0}")
    String expression_value_can_be_Undefined(String type);

    /**
     * Text: the safe access operator cannot be used on the left side of an assignment.
     */
    @RuString("Оператор безопасного доступа не может использоваться в левой части оператора присваивания")
    String safe_access_op_can_not_be_used_in_left_of_assign_op();

    /**
     * Two capture rules: a lambda body may not change outer local variables, and a local may not
     * be changed after a lambda has captured it.
     */
    @RuString("Недопустимо изменять в теле лямбда-выражения внешние локальные переменные")
    String can_not_change_external_local_var_in_lambda();

    @RuString("Недопустимо изменять локальную переменную, после захвата её в лямбда-выражении")
    String can_not_change_local_var_after_lambda_captured();

    /**
     * Text: a lambda's typed and untyped parameters cannot be mixed. The following templates cover
     * failed inference for lambdas, overloaded method references and overloaded constructor
     * references.
     */
    @RuString("Недопустимо смешивать типизированные и нетипизированные параметры лямбда-выражения")
    String can_not_mix_lambda_params_typing();

    @RuString("Невозможно вывести типы параметров, укажите явно типы параметров лямбда-выражения")
    String can_not_inference_lambda_param_types();

    @RuString("Невозможно вывести типы параметров метода, имеющего перегрузки, укажите явно типы параметров ссылки")
    String can_not_inference_overloaded_method_param_types();

    @RuString("Невозможно вывести типы параметров конструктора, имеющего перегрузки, укажите явно типы параметров ссылки")
    String can_not_inference_overloaded_ctor_param_types();

    @RuString("Неожиданный элемент ''{0}''")
    String unexpected_token__0(String token);

    /**
     * Hint, not error: a constructor call could be replaced by a literal of type {0}. The next
     * template gives the same hint for a type-lookup method call.
     */
    @RuString("Вызов конструктора может быть заменен на литерал типа \"{0}\"")
    String ctor_call_can_be_replaced_with_literal(String typeName);

    @RuString("Вызов метода поиска типа может быть заменен на литерал типа")
    String method_call_can_be_replaced_with_literal();

    @RuString("Константа ''{0}'' конфликтует с элементом перечисления")
    String const__0__conflict_with_enum_item(String constName);

    /**
     * 'этот' is the source-language this. The unescaped apostrophes here differ from the doubled
     * ones used elsewhere.
     */
    @RuString("'этот' не определен в данном контексте")
    String this_is_not_defined();

    @RuString("Ожидается доступ к глобальному методу или свойству")
    String global_context_item_expected();

    @RuString("Локальная переменная ''{0}'' скрывает одноименное свойство объекта")
    String local_var__0__shadowing_object_prop(String name);

    /**
     * Text: all positional arguments must come before named ones. Along with the next four
     * templates, it covers the rules for named-argument calls.
     */
    @RuString("Все позиционные параметры должны быть указаны до именованных")
    String unnamed_param_after_named();

    @RuString("Вызов функциональных типов с именованными параметрами не поддерживается")
    String can_not_call_func_type_with_named_params();

    @RuString("Неизвестный параметр \"{0}\"")
    String unknown_param__0(String param);

    @RuString("Значение параметра \"{0}\" уже указано")
    String duplicated_param(String param);

    @RuString("Допустим вызов только с именованной формой параметров")
    String only_named_params_expected();

    /**
     * Text: a resource declared with исп (use) is being returned in its closed state.
     */
    @RuString("Возвращается используемый (исп) ресурс в закрытом состоянии")
    String return_used_resource();

    /**
     * The three arguments are the offending type argument, the type parameter name and the generic
     * type. The method-level variant further down keeps the same order.
     */
    @RuString("Тип \"{0}\" не удовлетворяет ограничениям параметра \"{1}\" типа \"{2}\"")
    String type__0__not__satisfies_bound__1__of_type__2(String argType, String param, String type);

    @RuString("Избыточное приведение типа")
    String redundant_type_cast();

    @RuString("Объект контекста \"{0}\" можно использовать только в исп-переменой или исп-выражении")
    String context__0__can_be_used_only_in_use_var_or_expr(String contextName);

    /**
     * Text: the comparison can succeed only when the left and right sides are both Неопределено
     * (Undefined) at the same time.
     */
    @RuString("Сравнение может выполниться только когда левая и правая части одновременно Неопределено")
    String eq_undefined_only();

    @RuString("Неизвестный литерал \"{0}\"")
    String unknown_literal__0(String literal);

    @RuString("Недопустимо использовать ссылки на методы, допускающие только именованную форму вызова")
    String named_call_method_ref();

    @RuString("Недопустимы ссылки на методы экземпляра типа \"{0}\"")
    String any_type_method_ref(String typeName);

    /**
     * Text: a procedure, which returns no value, was called as a function.
     */
    @RuString("Процедура вызвана как функция")
    String proc_as_func_call();

    @RuString("Следует использовать \"{0}\" для функциональных типов без возвращаемого значения")
    String use__0__as_func_return(String typeName);

    @RuString("Метод не является обобщенным")
    String not_generic_method();

    /**
     * The counterpart of wrong_gen_type__0__count_exp__1__act__2 for generic methods, with the
     * same expected and actual int arguments.
     */
    @RuString("Неправильное количество типов-параметров обобщенного метода \"{0}\": ожидается {1}, задано {2}")
    String wrong_gen_meth__0__type_params_count_exp__1__act__2(String method, int exp, int act);

    @RuString("Типы-параметры обобщенного метода не могут быть выведены, укажите явно")
    String gen_meth_type_params_inference_error();

    @RuString("Тип \"{0}\" не удовлетворяет ограничениям параметра \"{1}\" метода \"{2}\"")
    String type__0__not__satisfies_bound__1__of_meth__2(String argType, String param, String meth);

    /**
     * Annotation placement rules: not allowed here, static methods only, non-static methods only,
     * not repeatable, and not an annotation type.
     */
    @RuString("Аннотация \"{0}\" не может быть размещена в данном месте")
    String annotation__0__can_not_be_placed_here(String annotation);

    @RuString("Аннотация \"{0}\" может размещаться только на статических методах или методах типов-одиночек")
    String annotation__0__can_be_placed_only_on_static_meths(String annotation);

    @RuString("Аннотация \"{0}\" может размещаться только на не статических методах или методах типов-одиночек")
    String annotation__0__can_be_placed_only_on_not_static_meths(String annotation);

    @RuString("Аннотация \"{0}\" уже размещена")
    String annotation__0__is_not_repeatable(String annotation);

    @RuString("Тип \"{0}\" не является аннотацией")
    String type__0__is_not_annotation(String typeName);

    /**
     * Text: 'этот' cannot be used in a static method. The next template reports calling non-static
     * method {0} from a static one.
     */
    @RuString("Обращение к 'этот' не допустимо в статическом методе")
    String this_is_not_defined_in_static_methods();

    @RuString("Не статический метод \"{0}\" не может быть вызван из статического")
    String method__0__is_not_static(String name);

    @RuString("Избыточный модификатор")
    String redundant_modifier();

    @RuString("В данном контексте допустимы только не статические методы")
    String only_non_static_methods_allowed();

    @RuString("В данном контексте допустимы только статические методы")
    String only_static_methods_allowed();

    /**
     * Contract modules may define only abstract methods, and ordinary modules only non-abstract
     * ones; each template names the offending method.
     */
    @RuString("Недопустимо определение неабстрактного метода \"{0}\"")
    String normal_method_is_not_allowed_in_contracts(String method);

    @RuString("Недопустимо определение абстрактного метода \"{0}\"")
    String abstract_method_is_not_allowed_in_normal_module(String method);

    @RuString("Отсутствует реализация метода \"{0}\" из контракта \"{1}\"")
    String method_implementation_not_found(String method, String contract);

    /**
     * The argument order is implementation return type, method name, contract return type, then
     * contract name.
     */
    @RuString("Тип \"{0}\" возвращаемого значения метода \"{1}\" не соответствует типу \"{2}\" метода из контракта \"{3}\"")
    String incompatible_impl_method_return_type(String implType, String method, String contractType, String contract);

    @RuString("Сигнатура метода \"{0}\" не соответствует сигнатуре абстрактного метода \"{1}\"")
    String incompatible_impl_method_signature(String method, String abstractMethod);

    @RuString("В модуле контракта недопустимо указывать модификаторы видимости \"{0}\"")
    String visibility_scope_forbidden_in_contract(String scope);

    /**
     * Text: the implementation's visibility {0} must be equal to or wider than the contract
     * method's visibility {2}.
     */
    @RuString("Модификатор видимости \"{0}\" метода \"{1}\" должен быть равен или больше модификатора видимости \"{2}\" метода из контракта \"{3}\"")
    String incompatible_impl_method_visibility_scope(String implScope, String method, String contractScope, String contract);

    @RuString("Для метода \"{0}\" не найден абстрактный метод")
    String abstract_method_not_found(String method);

    /**
     * Text: the parameter name {0} of method {1} does not match parameter {2} of the abstract
     * method in contract {3}.
     */
    @RuString("Имя параметра \"{0}\" метода \"{1}\" не соответствует параметру \"{2}\" абстрактного метода из контракта \"{3}\"")
    String different_implementation_param_name(String implParam, String method, String contractParam, String contract);

    /**
     * Text: the scope coincides with the scope of the enclosing code block.
     */
    @RuString("Область совпадает с областью внешнего блока кода")
    String redundant_scope();

    /**
     * Text: the value is always {0}. The caller supplies the value's text.
     */
    @RuString("Значением всегда {0}")
    String value_always__0(String value);
}
