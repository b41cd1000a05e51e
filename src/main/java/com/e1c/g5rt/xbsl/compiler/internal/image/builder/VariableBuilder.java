/*
 * Describes one variable in a scope: its qualified name, owner, type collection, flag bits and
 * optional constant initializer. It builds a VariableImage from these. As an Operand it resolves
 * to the variable's index among its owner's children, looked up on each call. Boolean properties
 * and visibility share a single int of flags.
 */
package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.types.IG5Type;
import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.types.utils.VisibilityScope;
import com.e1c.g5rt.utils.common.G5Preconditions;
import com.e1c.g5rt.xbsl.engine.image.VariableImage;

import java.util.Collection;
import java.util.Collections;

/**
 * Построитель переменной.
 */
public final class VariableBuilder implements Operand {

    private final ScopeBuilder owner;
    private final QNames name;

    /**
     * Bit 1 is static, bit 2 read-only and bit 4 constant; for example, static plus read-only
     * gives 3.
     */
    private int flags;
    private ConstantOperand initializer;

    /**
     * Empty until setTypes, which rejects null.
     */
    private Collection<IG5Type> types = Collections.emptyList();

    /**
     * Создаёт новый построитель переменной.
     *
     * @param owner  владелец
     * @param name  имя переменной
     */
    public VariableBuilder(ScopeBuilder owner, QNames name) {
        this.owner = owner;
        this.name = name;
    }

    public ScopeBuilder getOwner() {
        return owner;
    }

    public QNames getName() {
        return name;
    }

    public void setStatic(boolean isStatic) {
        if (isStatic) {
            flags |= 1;
        } else {
            // Clearing uses a mask of the inverse bit, so the other flags and the visibility bits
            // are kept.
            flags &= ~1;
        }
    }

    public boolean isStatic() {
        return (flags & 1) != 0;
    }

    public void setReadOnly(boolean b) {
        if (b) {
            flags |= 2;
        } else {
            flags &= ~2;
        }
    }

    public void setConstant(boolean b) {
        if (b) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
    }

    // Область видимости хранится в битах 8..11 флагов
    public void setVisibility(VisibilityScope value) {
        // The old visibility is masked out first; an ordinal of 2 with static set gives 0x201.
        flags = (flags & ~0xf00) | (value.ordinal() << 8);
    }

    public void setTypes(Collection<IG5Type> types) {
        G5Preconditions.checkArgumentNotNull(types);
        this.types = types;
    }

    public int getFlags() {
        return flags;
    }

    public void setInitializer(ConstantOperand initializer) {
        this.initializer = initializer;
    }

    @Override
    public int getOperand() {
        return owner.indexOfChild(this);
    }

    public VariableImage build() {
        // Without an initializer, the image is built without one; otherwise the initializer's
        // operand is passed, read at build time.
        return initializer != null
            ? new VariableImage(name, types, flags, initializer.getOperand())
            : new VariableImage(name, types, flags);
    }
}
