package com.e1c.g5rt.xbsl.compiler.internal.ast.util;

import com.e1c.g5rt.xbsl.language.model.Expression;

/**
 * Links the names, calls and types of an expression subtree before the checker types and folds it.
 * Nothing is linked yet: the method-body pass fills this in.
 */
public final class ExprEvaluator {

    public void prepare(Expression expression) {
    }
}
