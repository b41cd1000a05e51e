package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.types.G5TypeSpec;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.vals.G5Annotation;
import com.e1c.g5rt.xbsl.api.BslObjectType;
import com.e1c.g5rt.xbsl.api.ModuleName;
import com.e1c.g5rt.xbsl.compiler.CompileResult;
import com.e1c.g5rt.xbsl.engine.image.InstructionCodes;
import com.e1c.g5rt.xbsl.engine.image.ModuleImage;
import com.e1c.g5rt.xbsl.engine.image.RoutineImage;
import com.e1c.g5rt.xbsl.engine.image.RuntimeRefImage;
import com.e1c.g5rt.xbsl.engine.image.TypeImage;
import com.e1c.g5rt.xbsl.engine.runtime.RuntimeRef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import java8.util.Objects;

/**
 * Построитель образа скомпилированного модуля.
 */
public final class ImageBuilder extends ScopeBuilder {

    /**
     * Instruction index in this list is the instruction address used by positions, jump targets
     * and the returned indexes of the add methods.
     */
    private final List<Instruction> instructions = new ArrayList<>();
    /**
     * Keys are the normalized constant values; insertion order of the LinkedHashMap fixes each
     * constant's index, so buildConstants emits them in the same order as ConstantOperand indexes.
     */
    private final Map<Object, ConstantOperand> constants = new LinkedHashMap<>();
    private final List<FunctionBuilder> routines = new ArrayList<>();
    private final List<TypeBuilder<?>> types = new ArrayList<>();
    private final List<RuntimeRefImage> runtimeRefs = new ArrayList<>();
    private final PositionTableBuilder positions;
    private final ModuleName moduleName;

    private final G5TypeSpec typeSpec;
    private final byte[] bytecode;

    /**
     * Создаёт новый построитель образа скомпилированного модуля.
     *
     * @param typeSpec  спецификация типов
     * @param moduleName  имя модуля
     * @param bytecode  массив байт-кода
     */
    public ImageBuilder(G5TypeSpec typeSpec, ModuleName moduleName, byte[] bytecode) {
        // The module builder is the root scope, so it has no parent scope.
        super(null);
        this.typeSpec = typeSpec;
        this.bytecode = bytecode;
        this.moduleName = Objects.requireNonNull(moduleName);
        this.positions = new PositionTableBuilder(bytecode);
    }

    /**
     * Строит образ скомпилированного модуля.
     *
     * @return  новый образ скомпилированного модуля
     */
    public CompileResult build() {
        // Arguments are evaluated left to right, so instruction operands are resolved before
        // routines, children and types are built; reference operands read their index at this
        // moment, not when the instruction was added.
        var image = new ModuleImage(
            typeSpec, bytecode,
            buildInstructionCodes(),
            buildConstants(),
            buildRoutines(),
            buildChildren(),
            buildTypes(),
            buildRuntimeRefs(),
            moduleName
        );
        return new CompileResult(image, positions.build());
    }

    /**
     * Добавляет инструкцию с непосредственным операндом.
     *
     * @param opCode  код операции
     * @param operand  непосредственный операнд
     * @return  индекс инструкции
     */
    public int addOperandInstruction(short opCode, int operand) {
        var index = instructions.size();
        instructions.add(new IntOperandInstruction(opCode, operand));
        return index;
    }

    /**
     * Добавляет инструкцию со ссылочным операндом.
     *
     * @param opCode  код операции
     * @param operandSource  ссылочный источник операнда
     * @return  индекс инструкции
     */
    public int addReferenceInstruction(short opCode, Operand operandSource) {
        var index = instructions.size();
        instructions.add(new RefOperandInstruction(opCode, operandSource));
        return index;
    }

    /**
     * Добавляет инструкцию без операнда.
     *
     * @param opCode  код операции
     * @return  индекс инструкции
     */
    public int addInstruction(short opCode) {
        var index = instructions.size();
        instructions.add(new PlainInstruction(opCode));
        return index;
    }

    /**
     * Возвращает количество добавленных инструкций.
     *
     * @return  количество инструкций
     */
    public int instructionCount() {
        return instructions.size();
    }

    /**
     * Добавляет новую константу.
     *
     * @param value  значение константы
     * @return  операнд константы
     */
    public ConstantOperand addConstant(Object value) {
        // The index is the map size before insertion, so the value must not be present yet;
        // internConstant checks that and is the method for values that may repeat.
        var result = new ConstantOperand(value, constants.size());
        constants.put(value, result);
        return result;
    }

    /**
     * Возвращает операнд константы, добавляя её при отсутствии.
     *
     * @param value  значение константы
     * @return  операнд константы
     */
    public ConstantOperand internConstant(Object value) {
        // Lookup uses the normalized value so equal constants written differently share one slot;
        // addConstant itself does not normalize.
        value = ConstantOperand.normalizeValue(value);
        var constant = constants.get(value);
        return (constant != null) ? constant : addConstant(value);
    }

    /**
     * Добавляет новый глобальный тип данных.
     *
     * @param name  имя глобального типа данных
     * @param type  тип данных
     * @param annotations  множество аннотаций
     * @return  новый построитель глобального типа данных
     */
    public TypeBuilder addType(String name, BslObjectType type, Set<G5Annotation> annotations) {
        // The builder is created raw-typed from a BslObjectType, so the returned TypeBuilder
        // carries no specific type parameter.
        var builder = new TypeBuilder<>(name, type, annotations);
        types.add(builder);
        return builder;
    }

    /**
     * Добавляет новую ссылку на runtime.
     *
     * @param runtimeRef  ссылка на runtime
     */
    public void addRuntimeRef(RuntimeRef runtimeRef) {
        runtimeRefs.add(new RuntimeRefImage(runtimeRef));
    }

    /**
     * Добавляет новую процедуру.
     *
     * @param name  имя процедуры
     * @param isAbstract  является ли процедура абстрактной
     * @param isOverride  переопределяет ли процедура метод
     * @param annotations  множество аннотаций
     * @return  новый построитель процедуры
     */
    public FunctionBuilder addRoutine(QNames name, boolean isAbstract, boolean isOverride, Set<G5Annotation> annotations) {
        var builder = new FunctionBuilder(this, typeSpec, name, isAbstract, isOverride, annotations);
        routines.add(builder);
        return builder;
    }

    /**
     * Возвращает массив глобальных типов данных.
     *
     * @return  массив глобальных типов данных
     */
    public TypeImage<?>[] buildTypes() {
        var result = new TypeImage<?>[types.size()];
        int i = 0;
        for (var builder : types) {
            result[i++] = builder.build();
        }
        return result;
    }

    /**
     * Добавляет позицию текущей инструкции в таблицу позиций.
     *
     * @param startLine  номер начальной строки
     * @param startCol  номер начальной колонки
     */
    public void addPosition(int startLine, int startCol) {
        // The position is attached to the address the next added instruction will get, so call
        // this before adding that instruction.
        positions.addPositionRange(instructionCount(), startLine, startCol);
    }

    /**
     * Добавляет позицию предыдущей инструкции в таблицу позиций.
     *
     * @param startLine  номер начальной строки
     * @param startCol  номер начальной колонки
     */
    public void addLastPosition(int startLine, int startCol) {
        // Refers to the last added instruction; with no instructions the address is -1 and the
        // position table rejects it as negative.
        positions.addPositionRange(instructionCount() - 1, startLine, startCol);
    }

    /* default */ int indexOfRoutine(FunctionBuilder builder) {
        // Linear search by identity of equals; returns -1 for a builder not added here.
        return routines.indexOf(builder);
    }

    private RuntimeRefImage[] buildRuntimeRefs() {
        return runtimeRefs.toArray(new RuntimeRefImage[runtimeRefs.size()]);
    }

    /**
     * Each instruction is packed into one int from its opcode and operand; a reference operand is
     * resolved only here.
     */
    private int[] buildInstructionCodes() {
        if (instructions.isEmpty()) {
            return new int[0];
        }
        int len = instructions.size();
        var result = new int[len];
        for (int i = 0; i < len; i++) {
            var instruction = instructions.get(i);
            result[i] = InstructionCodes.encode(instruction.getOpcode(), instruction.getOperand());
        }
        return result;
    }

    private Object[] buildConstants() {
        if (constants.isEmpty()) {
            // The shared empty array is returned instead of a new one when no constant exists.
            return RoutineImage.EMPTY_CONSTANTS;
        }
        var result = new Object[constants.size()];
        int i = 0;
        for (var value : constants.keySet()) {
            result[i++] = value;
        }
        return result;
    }

    private RoutineImage[] buildRoutines() {
        if (routines.isEmpty()) {
            return new RoutineImage[0];
        }
        int len = routines.size();
        var result = new RoutineImage[len];
        for (int i = 0; i < len; i++) {
            result[i] = routines.get(i).toImage();
        }
        return result;
    }

    /**
     * Instruction keeps opcode and operand separately until encoding, so reference operands can be
     * filled in after the instruction is added.
     */
    private abstract static class Instruction {

        public abstract short getOpcode();

        public abstract int getOperand();
    }

    private static class PlainInstruction extends Instruction {

        private final short opcode;

        /* default */ PlainInstruction(short opcode) {
            this.opcode = opcode;
        }

        @Override
        public short getOpcode() {
            return opcode;
        }

        @Override
        public int getOperand() {
            // Instructions without an operand encode operand 0.
            return 0;
        }
    }

    private static final class IntOperandInstruction extends PlainInstruction {

        private final int operand;

        public IntOperandInstruction(short opcode, int operand) {
            super(opcode);
            this.operand = operand;
        }

        @Override
        public int getOperand() {
            return this.operand;
        }
    }

    private static final class RefOperandInstruction extends PlainInstruction {

        private final Operand operandSource;

        /* default */ RefOperandInstruction(short opcode, Operand operandSource) {
            super(opcode);
            this.operandSource = operandSource;
        }

        @Override
        public int getOperand() {
            // Delegates to the source each time, so the value reflects its state at build time.
            return operandSource.getOperand();
        }
    }
}
