/*
 * Collects the constant values and jump targets of one switch statement and turns them into a
 * SwitchImage. Cases live in two parallel lists kept in addCase order. build resolves each
 * ConstantOperand to its integer operand only at that moment. As an Operand, the builder lets an
 * instruction refer to the switch by its position among the owning routine's switches.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.xbsl.engine.image.SwitchImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Построитель оператора "выбор".
 */
public final class SwitchBuilder implements Operand {

    private final FunctionBuilder owner;

    /**
     * Stays -1 if setDefaultTarget is never called, and build passes that value on unchanged.
     */
    private int defaultTarget = -1;

    private int endTarget;

    private final List<List<ConstantOperand>> caseOperands = new ArrayList<>();

    private final List<Integer> caseTargets = new ArrayList<>();

    /* default */ SwitchBuilder(FunctionBuilder owner) {
        this.owner = owner;
    }

    public void setDefaultTarget(int defaultTarget) {
        this.defaultTarget = defaultTarget;
    }

    public void setEndTarget(int endTarget) {
        this.endTarget = endTarget;
    }

    public void addCase(List<ConstantOperand> operands, int target) {
        caseOperands.add(operands);
        caseTargets.add(target);
    }

    /**
     * Строит новый образ оператора выбора.
     *
     * @return  образ оператора выбора
     */
    public SwitchImage build() {
        var cases = new SwitchImage.CaseImage[caseTargets.size()];
        // Case i pairs caseOperands[i] with caseTargets[i]; addCase appends to both lists
        // together, so their sizes match.
        for (int i = 0; i < cases.length; i++) {
            var constants = caseOperands.get(i);
            var operands = new int[constants.size()];
            for (int j = 0; j < operands.length; j++) {
                operands[j] = constants.get(j).getOperand();
            }
            cases[i] = new SwitchImage.CaseImage(operands, caseTargets.get(i));
        }
        return new SwitchImage(defaultTarget, endTarget, cases);
    }

    @Override
    public int getOperand() {
        // The operand is this switch's index among the owner routine's switches, looked up on each
        // call.
        return owner.indexOfSwitch(this);
    }
}
