package com.e1c.g5rt.xbsl.compiler;

/**
 * Код диагностики компилятора.
 */
public enum DiagnosticCode
{
    /**
     * Неизвестный тип.
     */
    UNKNOWN_TYPE,

    /**
     * Неизвестное свойство или поле.
     */
    UNKNOWN_PROPERTY,

    /**
     * Неизвестный метод.
     */
    UNKNOWN_METHOD,

    /**
     * Пространство имен не обнаружено.
     */
    UNKNOWN_NAMESPACE,

    /**
     * Пространство имен не подключено.
     */
    NAMESPACE_IS_NOT_USING,

    /**
     * Неподходящий конструктор.
     */
    UNKNOWN_CTOR,

    /**
     * Неизвестный параметр.
     */
    UNKNOWN_PARAM,

    /**
     * Неизвестная константа.
     */
    UNKNOWN_CONST,

    /**
     * Неизвестный литерал.
     */
    UNKNOWN_LITERAL,

    /**
     * Тип невидим в текущей среде.
     */
    INVISIBLE_TYPE,

    /**
     * Свойство или поле невидимо в текущей среде.
     */
    INVISIBLE_PROPERTY,

    /**
     * Метод невидим в текущей среде.
     */
    INVISIBLE_METHOD,

    /**
     * Конструктор невидим в текущей среде.
     */
    INVISIBLE_CTOR,

    /**
     * Константа невидима в текущей среде.
     */
    INVISIBLE_CONST,

    /**
     * Тип из другого окружения.
     */
    OTHER_ENV_TYPE,

    /**
     * Свойство из другого окружения.
     */
    OTHER_ENV_PROPERTY,

    /**
     * Метод из другого окружения.
     */
    OTHER_ENV_METHOD,

    /**
     * Конструктор из другого окружения.
     */
    OTHER_ENV_CTOR,

    /**
     * Неоднозначный тип.
     */
    AMBIGUOUS_TYPE,

    /**
     * Неоднозначное свойство или поле.
     */
    AMBIGUOUS_PROPERTY,

    /**
     * Неоднозначный метод.
     */
    AMBIGUOUS_METHOD,

    /**
     * Неоднозначная константа.
     */
    AMBIGUOUS_CONST,

    /**
     * Неоднозначный именованный вызов.
     */
    AMBIGUOUS_NAMED_CALL,

    /**
     * Несовместимые типы.
     */
    INCOMPATIBLE_TYPES,

    /**
     * Нет общего наследника.
     */
    NO_COMMON_INHERITOR,

    /**
     * Имя не является уникальным.
     */
    DEFINED_NAME_NOT_UNIQUE,

    /**
     * Зарезервированное имя.
     */
    FORBIDDEN_NAME,

    /**
     * Неоднозначная перегрузка.
     */
    AMBIGUOUS_OVERLOAD,

    //
    // Диагностики контрактов
    //

    /**
     * Неабстрактный метод в контракте.
     */
    NONABSTRACT_METHOD_IN_CONTRACT,

    /**
     * Абстрактный метод в неабстрактном модуле.
     */
    ABSTRACT_METHOD_IN_NONABSTRACT_MODULE,

    /**
     * Не найдена реализация абстрактного метода.
     */
    METHOD_IMPLEMENTATION_NOT_FOUND,

    /**
     * Реализация абстрактного метода имеет несовместимое возвращаемое значение.
     */
    INCOMPATIBLE_IMPLEMENTATION_METHOD_RETURN_TYPE,

    /**
     * Реализация абстрактного метода имеет несовместимую сигнатуру.
     */
    INCOMPATIBLE_IMPLEMENTATION_METHOD_SIGNATURE,

    /**
     * Недопустимая область видимости.
     */
    VISIBILITY_SCOPE_FORBIDDEN,

    /**
     * Несовместимая область видимости.
     */
    INCOMPATIBLE_VISIBILITY_SCOPE,

    /**
     * Не найден абстрактный метод.
     */
    ABSTRACT_METHOD_NOT_FOUND,

    /**
     * Разные имена параметров у метода-реализации.
     */
    DIFFERENT_PARAM_NAME_IN_IMPLEMENTATION_METHOD(true),

    /**
     * Ожидается исключительный тип.
     */
    NOT_EXCEPTION_TYPE,

    /**
     * Ожидается закрываемый тип.
     */
    NOT_CLOSEABLE_TYPE,

    /**
     * Ожидается форматируемый тип.
     */
    NOT_FORMATTABLE_TYPE,

    /**
     * Ожидается перебираемый тип.
     */
    NOT_ITERABLE_TYPE,

    /**
     * Ожидается сравниваемый тип.
     */
    NOT_COMPARABLE_TYPE,

    /**
     * Нет подходящего индекса.
     */
    NO_SUITABLE_INDEX_OPERATOR,

    /**
     * Доступ к составному члену.
     */
    COMPOUND_MEMBER_ACCESS,

    /**
     * Ошибка записи с помощью индекса.
     */
    READONLY_INDEX,

    /**
     * Ошибка записи свойства.
     */
    READONLY_PROPERTY,

    /**
     * Конструкция находится в зоне finally и прерывает либо передает управление за её пределы.
     */
    FINALLY_INTERRUPT,

    /**
     * Переход (break, continue) вне цикла.
     */
    BREAK_CONTINUE_NOT_IN_LOOP,

    /**
     * В перечислении несколько значений, заданных вручную, у одного объекта.
     */
    ENUM_MULTIPLE_DEF_VALUES,

    /**
     * Конструкция try может содержать только один обработчик catch.
     */
    TRY_MULTIPLE_CATCH,

    /**
     * Конструкция try должна содержать либо обработчик catch, либо finally, либо обоих.
     */
    TRY_NO_CATCH_OR_FINALLY,

    /**
     * Возврат отсутствующего значения из функции.
     */
    FUNCTION_RETURN_NO_VALUE,

    /**
     * Не везде происходит возврат значения и это может привести к ошибке.
     */
    FUNCTION_HAS_NO_RETURN,

    /**
     * Возврат значения из процедуры.
     */
    PROCEDURE_RETURN_VALUE,

    /**
     * Слишком много параметров.
     */
    TOO_MANY_PARAMS,

    /**
     * Отсутствует обязательный параметр.
     */
    NO_REQUIRED_PARAM,

    /**
     * Переменная с составным типом не может быть не проиницилизирована.
     */
    VARIABLE_TYPE_COMPOUND_NO_INIT,

    /**
     * У неинициализированной переменной должен быть указан тип.
     */
    VARIABLE_TYPE_NO_INIT,

    /**
     * Переменная должна содержать либо тип, либо инициализатор.
     */
    VARIABLE_NO_TYPE_AND_INIT,

    /**
     * Использование неинициализированной переменной.
     */
    USE_NO_INIT,

    /**
     * Контекст вызова не использован.
     */
    CONTEXT_NOT_USED,

    /**
     * Неизвестный элемент перечисления.
     */
    UNKNOWN_ENUM_ITEM,

    /**
     * Конструктор данных или структуры конфликтует с другим конструктором.
     */
    CONSTRUCTOR_CONFLICT,

    /**
     * Конструктор данных или структуры не объявляет поле.
     */
    CONSTRUCTOR_UNKNOWN_FIELD,

    /**
     * Конструктор данных или структуры не может однозначно подобрать поле.
     */
    CONSTRUCTOR_AMBIGUOUS_FIELD,

    /**
     * Конструктор данных или структуры опеределяет поле много раз.
     */
    CONSTRUCTOR_DUPLICATED_FIELD,

    /**
     * Поле данных или структуры не задано в конструкторе и не имеет значения по умолчанию.
     */
    CONSTRUCTOR_NO_FIELD_INIT,

    /**
     * Ошибка при вычислении выражения.
     */
    EXPR_COMPUTING_ERROR,

    /**
     * Значение у фильтра when недостижимо.
     */
    UNREACHABLE_WHEN,

    /**
     * Ожидается буловское выражение.
     */
    EXPECTED_BOOL_EXPR,

    /**
     * Ошибочный литерал.
     */
    BAD_LITERAL,

    /**
     * Значение выражения не используется.
     */
    UNUSED_VALUE,

    /**
     * Недостижимая инструкция.
     */
    UNREACHABLE_STATEMENT,

    /**
     * Неверное количество параметриков при вызове обобщенного типа.
     */
    GEN_TYPE_PARAMS_COUNT,

    /**
     * Неудовлетворяющий границе тип при вызове обобщенного типа.
     */
    GEN_TYPE_BOUND,

    /**
     * Тип не является обобщенным.
     */
    NOT_GEN_TYPE,

    /**
     * Выражение не может стоять слева от присваивания.
     */
    NOT_LEFT_EXPR,

    /**
     * Самоприсваивание значения переменной.
     */
    SELF_ASSIGNMENT,

    /**
     * Требуется указание типов параметров лямбды.
     */
    LAMBDA_PARAM_TYPING,

    /**
     * Ошибка при подборе типов.
     */
    TYPE_INFERENCE_ERROR,

    /**
     * Константа конфликтует с элементом перечисления.
     */
    CONST_CONFLICTS_WITH_ENUM_ITEM,

    /**
     * Контекст {@code this} не определён.
     */
    THIS_NOT_DEFINED,

    /**
     * Запрещено ключевое слово {@code this} в статическом контексте.
     */
    THIS_NOT_ALLOWED_IN_STATIC,

    /**
     * Метод не является статическим
     */
    METHOD_NOT_STATIC,

    /**
     * Данный вид метода запрещён
     */
    ALLOWED_METHOD_KIND,

    /**
     * Не именованный параметр должен быть только перед именованным
     */
    UNNAMED_PARAM_AFTER_NAMED,

    /**
     * Параметр с таким именем уже определён
     */
    DUPLICATED_NAMED_PARAM,

    /**
     * Можно использовать только именованный вызов
     */
    ONLY_NAMED_CALL_EXPECTED,

    /**
     * Использованный ресурс представляет собой возвращаемое значение.
     */
    RETURN_USED_RESOURCE,

    /**
     * Обобщённый тип без параметризации
     */
    RAW_TYPE,

    /**
     * Недопустимый экземпляр сырого обобщённого типа.
     */
    RAW_INSTANCE,

    /**
     * Функция не может вернуть void
     */
    VOID_NOT_AS_RETURN,

    /**
     * Процедура используется как функция
     */
    PROC_AS_FUNC,

    /**
     * Ожидался обобщённый метод
     */
    NOT_GEN_METHOD,

    /**
     * Неверное количество параметров при параметризации метода
     */
    GEN_METHOD_PARAMS_COUNT,

    /**
     * Ошибка проверки границ при вызове метода
     */
    GEN_METHOD_BOUND,

    /**
     * Тип не является аннотацией.
     */
    NOT_ANNOTATION_TYPE,

    /**
     * Аннотация неприменима к данному элементу.
     */
    ANNOTATION_BAD_TARGET,

    /**
     * Повторное использование неповторяемой аннотации
     */
    ANNOTATION_NOT_REPEATABLE,

    /**
     * Ошибочное регулярное выражение
     */
    PATTERN_SYNTAX,

    /**
     * Неожиданный разделитель пространства имен.
     */
    UNEXPECTED_NAMESPACE_DELIMETER,

    /**
     * С указанным контекстом вызова не удалось разрешить вызов
     */
    UNRESOLVED_CONTEXT_METHOD,

    /**
     * Локальная переменная не используется.
     */
    UNUSED_VARIABLE(true),

    /**
     * Параметр метода не используется.
     */
    UNUSED_PARAM(true),

    /**
     * Импорт не используется.
     */
    UNUSED_IMPORT(true),

    /**
     * Пакет импортирован несколько раз.
     */
    DUPLICATED_IMPORT(true),

    /**
     * Значение всегда известно.
     */
    ALWAYS_KNOWN_VALUE(true),

    /**
     * Избыточный тип.
     */
    COMPOUND_TYPE_EXCESS(true),

    /**
     * Может содержать неопределенное значение.
     */
    MAY_BE_UNDEFINED(true),

    /**
     * Значение может быть заменено на литеральное.
     */
    CAN_BE_REPLACED_WITH_LITERAL(true),

    /**
     * Наименование объекта с таким же именем, как другой объект в области видимости.
     */
    VAR_SHADOWING(true),

    /**
     * Избыточное приведение до этого типа.
     */
    REDUNDANT_TYPE_CAST(true),

    /**
     * Проверка значения на Undefined.
     */
    EQ_ONLY_UNDEFINED(true),

    /**
     * Значение может быть только определенным (не может быть undefined).
     */
    NOT_UNDEFINABLE(true),

    /**
     * Область видимости может быть сужена.
     */
    REDUNDANT_SCOPE(true),

    /**
     * Прочие.
     */
    OTHER;

    /**
     * True only for codes built with (true), which marks them as warnings. All codes without an
     * argument are false.
     */
    private final boolean warning;

    DiagnosticCode()
    {
        warning = false;
    }

    DiagnosticCode(boolean warning)
    {
        this.warning = warning;
    }

    public boolean isWarning()
    {
        return warning;
    }
}
