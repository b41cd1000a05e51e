package com.e1c.g5rt.xbsl.compiler.internal.ast.util;

import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.Expression;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.IdentifierExpression;
import com.e1c.g5rt.xbsl.language.model.IndexAccess;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.ThisExpression;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.TypeInstantiation;
import com.e1c.g5rt.xbsl.language.model.TypeNode;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;

/**
 * Links the names, calls, member and index accesses, instantiations and method references of an expression subtree,
 * innermost first, through the checker's {@link Linker}, before the checker types and folds the expression. Types
 * written in the expression are resolved where they stand; a lambda is handed over whole, as it needs a scope of its
 * own.
 */
public final class ExprEvaluator {

    /** What the checker does for the nodes of an expression. */
    public interface Linker {
        /** Resolves a type written in an expression: a type argument, the type of a cast or check, a type literal. */
        void resolveType(TypeExpression type);

        /** Checks a lambda: its parameters and its body. */
        void checkLambda(LambdaExpression lambda);

        /**
         * Links a name, call, member or index access, instantiation or method reference whose parts are linked;
         * checks a {@code this}.
         */
        void link(Expression node);
    }

    private final AstChecker checker;

    public ExprEvaluator(Linker linker) {
        // endVisit runs after a node's parts, so a receiver, callee or argument is linked before
        // the access or call that uses it. Returning false from visit keeps the walk out of that
        // subtree.
        checker = new AstChecker(new AstVisitor() {
            @Override
            public boolean visit(TypeExpression type) {
                linker.resolveType(type);
                return false;
            }

            // A type node is skipped without resolving. Only a TypeExpression is handed to the
            // linker, and nothing inside either is linked as an expression.
            @Override
            public boolean visit(TypeNode type) {
                return false;
            }

            // The lambda body is not walked here. checkLambda links it in the lambda's own scope,
            // where its parameters are visible.
            @Override
            public boolean visit(LambdaExpression lambda) {
                linker.checkLambda(lambda);
                return false;
            }

            @Override
            public void endVisit(IdentifierExpression name) {
                linker.link(name);
            }

            @Override
            public void endVisit(CallExpression call) {
                linker.link(call);
            }

            @Override
            public void endVisit(ValueExpression access) {
                linker.link(access);
            }

            @Override
            public void endVisit(QualifiedAccess access) {
                linker.link(access);
            }

            @Override
            public void endVisit(IndexAccess access) {
                linker.link(access);
            }

            @Override
            public void endVisit(TypeInstantiation instantiation) {
                linker.link(instantiation);
            }

            @Override
            public void endVisit(ArgumentNode reference) {
                linker.link(reference);
            }

            // Of the remaining expression nodes only this goes to the linker. Literals and
            // operators are left to the checker's typing and folding.
            @Override
            public void endVisit(ExpressionNode node) {
                if (node instanceof ThisExpression) {
                    linker.link((Expression) node);
                }
            }
        });
    }

    /**
     * Links the whole subtree, innermost first. Call this before the expression is typed, since
     * typing needs the links.
     */
    public void prepare(Expression expression) {
        checker.check(expression);
    }
}
