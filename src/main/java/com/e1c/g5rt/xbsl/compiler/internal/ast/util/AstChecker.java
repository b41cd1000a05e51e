package com.e1c.g5rt.xbsl.compiler.internal.ast.util;

import com.e1c.g5rt.xbsl.language.model.Annotation;
import com.e1c.g5rt.xbsl.language.model.AnnotationArgument;
import com.e1c.g5rt.xbsl.language.model.Argument;
import com.e1c.g5rt.xbsl.language.model.ArrayLiteral;
import com.e1c.g5rt.xbsl.language.model.ArrayType;
import com.e1c.g5rt.xbsl.language.model.AssignmentStatement;
import com.e1c.g5rt.xbsl.language.model.AstNode;
import com.e1c.g5rt.xbsl.language.model.AsyncExpression;
import com.e1c.g5rt.xbsl.language.model.AwaitExpression;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.Block;
import com.e1c.g5rt.xbsl.language.model.BreakStatement;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.CaseClause;
import com.e1c.g5rt.xbsl.language.model.CastExpression;
import com.e1c.g5rt.xbsl.language.model.CatchClause;
import com.e1c.g5rt.xbsl.language.model.ComparisonExpression;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.ConstructorDeclaration;
import com.e1c.g5rt.xbsl.language.model.ContinueStatement;
import com.e1c.g5rt.xbsl.language.model.DeclarationNode;
import com.e1c.g5rt.xbsl.language.model.DefaultClause;
import com.e1c.g5rt.xbsl.language.model.DoWhileStatement;
import com.e1c.g5rt.xbsl.language.model.ElseClause;
import com.e1c.g5rt.xbsl.language.model.ElseIfClause;
import com.e1c.g5rt.xbsl.language.model.EnumConstant;
import com.e1c.g5rt.xbsl.language.model.EnumDeclaration;
import com.e1c.g5rt.xbsl.language.model.ExceptionDeclaration;
import com.e1c.g5rt.xbsl.language.model.ExpressionStatement;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.FinallyClause;
import com.e1c.g5rt.xbsl.language.model.ForEachStatement;
import com.e1c.g5rt.xbsl.language.model.ForStatement;
import com.e1c.g5rt.xbsl.language.model.GenericType;
import com.e1c.g5rt.xbsl.language.model.IdentifierExpression;
import com.e1c.g5rt.xbsl.language.model.IfStatement;
import com.e1c.g5rt.xbsl.language.model.ImportDeclaration;
import com.e1c.g5rt.xbsl.language.model.IndexExpression;
import com.e1c.g5rt.xbsl.language.model.LabeledStatement;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.LogicalExpression;
import com.e1c.g5rt.xbsl.language.model.MapLiteral;
import com.e1c.g5rt.xbsl.language.model.MemberAccessExpression;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModelExceptions;
import com.e1c.g5rt.xbsl.language.model.NameNode;
import com.e1c.g5rt.xbsl.language.model.NamedArgument;
import com.e1c.g5rt.xbsl.language.model.NewExpression;
import com.e1c.g5rt.xbsl.language.model.OptionalCheckNode;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.RangeExpression;
import com.e1c.g5rt.xbsl.language.model.ReturnStatement;
import com.e1c.g5rt.xbsl.language.model.SafeAccessExpression;
import com.e1c.g5rt.xbsl.language.model.SetLiteral;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.StructureDeclaration;
import com.e1c.g5rt.xbsl.language.model.SwitchStatement;
import com.e1c.g5rt.xbsl.language.model.TemplatePart;
import com.e1c.g5rt.xbsl.language.model.TernaryExpression;
import com.e1c.g5rt.xbsl.language.model.ThisExpression;
import com.e1c.g5rt.xbsl.language.model.ThrowStatement;
import com.e1c.g5rt.xbsl.language.model.TryStatement;
import com.e1c.g5rt.xbsl.language.model.TypeReference;
import com.e1c.g5rt.xbsl.language.model.TypeTestExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.UnionType;
import com.e1c.g5rt.xbsl.language.model.VariableStatement;
import com.e1c.g5rt.xbsl.language.model.WhenClause;
import com.e1c.g5rt.xbsl.language.model.WhileStatement;
import com.e1c.g5rt.xbsl.language.model.util.ModelSwitch;

import java.util.Collections;
import java.util.Map;

import java8.util.function.Supplier;

import org.eclipse.emf.ecore.EObject;

/**
 * Автоматизированных посетитель AST-дерева для выполнения проверки поддеревьев с помощью обработчика.
 * <p>
 * Значение false, возвращённое методом visit обработчика, останавливает обход поддерева узла;
 * метод endVisit обработчика вызывается в любом случае.
 */
public final class AstChecker {

    /**
     * Shared empty exclusion list, so that a plain visitChildren call allocates no array for each
     * node.
     */
    private static final EObject[] NO_OBJECTS = new EObject[0];

    /**
     * The visitor holds no per-walk state beyond the handler and the flag. Starting each check
     * call from a fresh node is therefore enough to begin a new walk.
     */
    private final ValidatorSwitch visitor;
    private final AstVisitor handler;
    /**
     * This is read only when a node throws. The message map is built lazily, and only for the
     * failing case.
     */
    private final Supplier<Map<String, String>> messagesSupplier;
    /**
     * Starts true, so OptionalCheckNode subtrees are handed to the handler unless a caller
     * switches them off.
     */
    private boolean checkEnabled = true;

    /**
     * The handler receives visit and endVisit for every node type overridden below. The supplier
     * gives the message texts used when a failure is turned into a model exception.
     */
    public AstChecker(AstVisitor handler, Supplier<Map<String, String>> messagesSupplier) {
        this.handler = handler;
        this.messagesSupplier = messagesSupplier;
        this.visitor = new ValidatorSwitch();
    }

    /**
     * Without a supplier, failures are wrapped with an empty message map.
     */
    public AstChecker(AstVisitor handler) {
        this(handler, Collections::emptyMap);
    }

    /**
     * This affects only OptionalCheckNode. While false, such nodes are passed over entirely. The
     * handler gets neither visit nor endVisit for them, and their children are not walked. The
     * flag is read at the moment each node is reached, so changing it during a walk affects the
     * nodes not yet reached.
     */
    public void setCheckEnabled(boolean enable) {
        checkEnabled = enable;
    }

    /**
     * Walks the subtree rooted at the given node, depth first and in containment order. Any
     * exception leaves this call already wrapped by switchChecked.
     */
    public void check(AstNode object){
        visitor.doSwitch(object);
    }

    /**
     * Each override follows the same protocol. It calls visit, walks the children only if visit
     * returned true, and always calls endVisit afterwards. If visit or a child throws, endVisit
     * for that node is not reached. The returned Boolean echoes the visit result; the child loop
     * ignores it.
     */
    private class ValidatorSwitch extends ModelSwitch<Boolean> {

        // Любая ошибка при обходе узла оборачивается в исключение с привязкой к узлу
        protected Boolean switchChecked(int classifierID, EObject object) {
            // Every doSwitch dispatch lands here, including the recursive ones for children. A
            // throw from a deep node therefore passes through this catch once for every ancestor
            // on its way up.
            try {
                return (Boolean)super.doSwitch(classifierID, object);
            }
            catch(Throwable t) {
                // The catch takes any Throwable, Errors included, and ties it to the node being
                // dispatched when it was caught.
                throw ModelExceptions.toException(t, object, messagesSupplier.get());
            }
        }

        @Override
        public Boolean checkAndVisit(ConstantDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ParenthesizedExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ReturnStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ForEachStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // The loop variable is dispatched before anything else the statement contains. A
                // handler therefore sees the declaration before the collection expression and the
                // body. It is then excluded, so it is not visited a second time. If there is no
                // variable, the exclusion list holds null, which matches no child.
                DeclarationNode except = object.getVariable();
                if(except != null) {
                    doSwitch(except);
                }
                visitChildrenExcept(object, except);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(IdentifierExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(BinaryExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(CatchClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(FinallyClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ElseClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(Argument object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ArrayLiteral object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(CaseClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(WhenClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(DefaultClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(TemplatePart object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(StringTemplate object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(MapLiteral object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ElseIfClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(TypeReference object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(OptionalCheckNode object) {
            // The early return bypasses the handler, so nothing about the node is reported or
            // counted. It returns true, the same value as a normal visit that chose to descend.
            if(!checkEnabled) {
                return true;
            }
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ThisExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ConstructorDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(UnaryExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ComparisonExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(NamedArgument object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(EnumConstant object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(LogicalExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(MethodDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(CastExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(BreakStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(CallExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ParameterDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // The parameter's type is walked first, ahead of every other child. The exclusion
                // then stops it from being dispatched again by the general loop.
                TypeReference except = object.getType();
                if(except != null) {
                    doSwitch(except);
                }
                visitChildrenExcept(object, except);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(NewExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(FieldDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // The field's name is forced to come first and its type second. Only then are the
                // remaining contents walked in their usual order. Both are excluded afterwards so
                // that each is visited exactly once. For example, if the contents were
                // [annotation, name, type, initializer], the visit order becomes name, type,
                // annotation, initializer.
                NameNode except1 = object.getName();
                if(except1 != null) {
                    doSwitch(except1);
                }
                TypeReference except2 = object.getType();
                if(except2 != null) {
                    doSwitch(except2);
                }
                visitChildrenExcept(object, except1, except2);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(Annotation object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(SwitchStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(IfStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(TypeTestExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ImportDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ThrowStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(VariableStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(AwaitExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ArrayType object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(EnumDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(StructureDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(TryStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ForStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(DoWhileStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(TernaryExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(LabeledStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // Метка не обходится
                visitChildrenExcept(object, object.getLabel());
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(DeclarationNode object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(UnionType object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(RangeExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(AsyncExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(GenericType object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(AssignmentStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(AnnotationArgument object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(LiteralExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(WhileStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(MemberAccessExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(IndexExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(LambdaExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ExceptionDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ExpressionStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(SetLiteral object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(ContinueStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(Block object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean checkAndVisit(SafeAccessExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        /**
         * This visits every direct child in the order given by eContents. For each child, the
         * handler decides whether to descend further.
         */
        private void visitChildren(EObject object) {
            visitChildrenExcept(object, NO_OBJECTS);
        }

        /**
         * The exclusion uses identity, not equals. Only the very objects passed in are skipped,
         * and only among direct children. Nodes inside an excluded child are never reached through
         * this parent.
         */
        private void visitChildrenExcept(EObject object, EObject... excluded) {
            for(EObject c : object.eContents()) {
                // The length test skips the identity scan in the common case where nothing is
                // excluded.
                if(excluded.length > 0 && containsObject(c, excluded)) {
                    continue;
                }
                doSwitch(c);
            }
        }

        /**
         * This is a linear scan. Exclusion lists here hold at most two entries, so no set is
         * needed. A null entry never equals a contained child.
         */
        private boolean containsObject(EObject o, EObject... excluded) {
            for(EObject e : excluded) {
                if(e == o) {
                    return true;
                }
            }
            return false;
        }

        // Все переходы по узлам идут через switchChecked
        @Override
        protected Boolean doSwitch(int classifierID, EObject object) {
            // Routing through switchChecked means that children reached by doSwitch from any
            // override get the same exception wrapping as the root node.
            return switchChecked(classifierID, object);
        }

    }

}
