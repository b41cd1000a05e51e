package com.e1c.g5rt.xbsl.compiler.internal.image.builder;

import com.e1c.g5rt.types.utils.QNames;
import com.e1c.g5rt.xbsl.engine.image.FunctionImage;
import com.e1c.g5rt.xbsl.engine.image.VariableImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an ordered list of variable builders under an optional parent scope. Each new child is
 * appended, so a child's index is its creation position. buildChildren turns the list into a
 * VariableImage array in that order, or returns FunctionImage's shared empty array when there are
 * none.
 */
public abstract class ScopeBuilder {

    private final ScopeBuilder parent;
    private final List<VariableBuilder> children = new ArrayList<>();

    public ScopeBuilder(ScopeBuilder parent) {
        this.parent = parent;
    }

    public ScopeBuilder getParent() {
        return parent;
    }

    public int getChildCount() {
        return children.size();
    }

    public VariableBuilder newChild(QNames names) {
        VariableBuilder child = new VariableBuilder(this, names);
        children.add(child);
        return child;
    }

    protected VariableImage[] buildChildren() {
        if (children.isEmpty())
            return FunctionImage.EMPTY_VARIABLES;

        int size = children.size();
        VariableImage[] result = new VariableImage[size];
        for (int i = 0; i < size; i++)
            result[i] = children.get(i).build();

        return result;
    }

    int indexOfChild(VariableBuilder child) {
        // Linear search. Returns -1 for a variable created by another scope.
        return children.indexOf(child);
    }
}
