/*
 * Walks an EMF syntax tree depth-first and reports each node to an AstVisitor handler, turning any
 * failure into an exception tied to the node where it happened. check hands the root to
 * ValidatorSwitch, whose doSwitch override sends every dispatch, child dispatches included,
 * through switchChecked, so the try/catch surrounds every level of the walk. Each case method
 * calls handler.visit, walks the node's contained children only when that returned true, then
 * calls handler.endVisit and returns the visit result. A few cases reorder or skip children, and
 * the checkEnabled flag, shared by all walks of one AstChecker, decides whether OptionalCheckNode
 * subtrees are reported at all.
 */
package com.e1c.g5rt.xbsl.compiler.internal.ast.util;

import com.e1c.g5rt.xbsl.language.model.AnnotationNode;
import com.e1c.g5rt.xbsl.language.model.AnnotationUse;
import com.e1c.g5rt.xbsl.language.model.NamedItem;
import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.ArrayLiteral;
import com.e1c.g5rt.xbsl.language.model.ArrayType;
import com.e1c.g5rt.xbsl.language.model.AssignmentStatement;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.AsyncExpression;
import com.e1c.g5rt.xbsl.language.model.AwaitExpression;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.BlockStatement;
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
import com.e1c.g5rt.xbsl.language.model.EnumItem;
import com.e1c.g5rt.xbsl.language.model.EnumDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleClassMeta;
import com.e1c.g5rt.xbsl.language.model.ExpressionStatement;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.FinallyClause;
import com.e1c.g5rt.xbsl.language.model.ForEachStatement;
import com.e1c.g5rt.xbsl.language.model.ForStatement;
import com.e1c.g5rt.xbsl.language.model.GenTypeUsage;
import com.e1c.g5rt.xbsl.language.model.IdentifierExpression;
import com.e1c.g5rt.xbsl.language.model.IfStatement;
import com.e1c.g5rt.xbsl.language.model.ImportNode;
import com.e1c.g5rt.xbsl.language.model.IndexAccess;
import com.e1c.g5rt.xbsl.language.model.LabeledStatement;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.LogicalExpression;
import com.e1c.g5rt.xbsl.language.model.MapLiteral;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModelExceptions;
import com.e1c.g5rt.xbsl.language.model.NameNode;
import com.e1c.g5rt.xbsl.language.model.NamedArgument;
import com.e1c.g5rt.xbsl.language.model.TypeInstantiation;
import com.e1c.g5rt.xbsl.language.model.OptionalCheckNode;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.RangeExpression;
import com.e1c.g5rt.xbsl.language.model.ReturnStatement;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;
import com.e1c.g5rt.xbsl.language.model.SetLiteral;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.StructureTypeMeta;
import com.e1c.g5rt.xbsl.language.model.SwitchStatement;
import com.e1c.g5rt.xbsl.language.model.TemplateNode;
import com.e1c.g5rt.xbsl.language.model.ConditionalExpression;
import com.e1c.g5rt.xbsl.language.model.ThisExpression;
import com.e1c.g5rt.xbsl.language.model.ThrowStatement;
import com.e1c.g5rt.xbsl.language.model.TryStatement;
import com.e1c.g5rt.xbsl.language.model.TypeReference;
import com.e1c.g5rt.xbsl.language.model.TypeCheckExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.LocalDeclaration;
import com.e1c.g5rt.xbsl.language.model.SwitchCase;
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
     * Shared empty exclusion list for visitChildren, so the common no-exclusion path passes the
     * same zero-length array instead of allocating a new varargs array for every node walked.
     */
    private static final EObject[] NO_OBJECTS = new EObject[0];

    /**
     * One switch instance serves every check call; ValidatorSwitch declares no fields of its own
     * and only reads handler, messagesSupplier and checkEnabled from this outer object.
     */
    private final ValidatorSwitch visitor;
    /**
     * Receives visit and endVisit for every node that reaches one of the case methods; its visit
     * result decides whether that node's contained children are walked.
     */
    private final AstVisitor handler;
    /**
     * Queried only inside switchChecked when a failure is being converted, so the map is built
     * lazily and only for failing walks; a walk that completes never calls get.
     */
    private final Supplier<Map<String, String>> messagesSupplier;
    /**
     * Read only by caseOptionalCheckNode; it starts true, so optional-check nodes are reported
     * unless setCheckEnabled(false) has been called.
     */
    private boolean checkEnabled = true;

    /**
     * Handler and supplier are stored as given with no null check, so a null handler fails at the
     * first node that reaches a case method, and a null supplier fails only when a failure is
     * being converted.
     */
    public AstChecker(AstVisitor handler, Supplier<Map<String, String>> messagesSupplier) {
        this.handler = handler;
        this.messagesSupplier = messagesSupplier;
        // The switch is an inner class so its cases can reach the handler, the supplier and the
        // current flag value without copying them.
        this.visitor = new ValidatorSwitch();
    }

    public AstChecker(AstVisitor handler) {
        // Every converted failure then gets an empty message map passed to
        // ModelExceptions.toException.
        this(handler, Collections::emptyMap);
    }

    public void setCheckEnabled(boolean enable) {
        // The flag is read at each OptionalCheckNode as it is reached, so changing it during a
        // walk affects only optional-check nodes reached afterwards, and the value stays in force
        // for later check calls.
        checkEnabled = enable;
    }

    public void check(ExpressionNode object){
        // The Boolean result for the root is discarded, and any failure inside surfaces as the
        // exception built by ModelExceptions.toException. The root goes through the same override
        // as every child, so a root without its own case is not reported but its children still
        // are.
        visitor.doSwitch(object);
    }

    /**
     * Every case below follows one template: ask handler.visit, walk children only on true, call
     * handler.endVisit afterwards, and return the visit result. Child results are ignored by
     * visitChildrenExcept, so returning false prunes only that node's subtree, and its siblings
     * are still walked.
     */
    private class ValidatorSwitch extends ModelSwitch<Boolean> {

        // Любая ошибка при обходе узла оборачивается в исключение с привязкой к узлу
        protected Boolean switchChecked(int classifierID, EObject object) {
            // Every node dispatch passes through here, so a failure deep in the tree unwinds
            // through the switchChecked of each enclosing node, and each of them passes what it
            // caught to ModelExceptions.toException together with its own node.
            try {
                // Calls the inherited dispatch directly; calling this class's doSwitch(int,
                // EObject) here would re-enter switchChecked and recurse without end.
                return super.doSwitch(classifierID, object);
            }
            catch(Throwable t) {
                // Catching Throwable means Errors as well as runtime exceptions thrown by the
                // handler are converted; messagesSupplier.get() runs once for each enclosing level
                // the failure passes through.
                throw ModelExceptions.toException(t, object, messagesSupplier.get());
            }
        }

        @Override
        public Boolean caseConstantDeclaration(ConstantDeclaration object) {
            // Example of the template: if visit returns false for this declaration, none of its
            // contained nodes reach the handler, endVisit is still called for it, and false is
            // returned while the parent's loop moves on to the next sibling.
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            // endVisit follows visit whether or not the children were walked; it is not reached if
            // visit or a child throws, because the exception propagates straight out of this
            // method.
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseParenthesizedExpression(ParenthesizedExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseReturnStatement(ReturnStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseForEachStatement(ForEachStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // The loop variable is dispatched before every other child, so the handler sees
                // the declaration first, whatever position the variable has in the containment
                // order.
                DeclarationNode except = object.getVariable();
                // A for-each with no variable skips this step; the null then sits in the exclusion
                // list, where it matches no child.
                if(except != null) {
                    doSwitch(except);
                }
                // Excluding the variable by identity keeps it from being visited a second time
                // during the containment-order walk.
                visitChildrenExcept(object, except);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseIdentifierExpression(IdentifierExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseBinaryExpression(BinaryExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseCatchClause(CatchClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseFinallyClause(FinallyClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseElseClause(ElseClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseNamedItem(NamedItem object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseArrayLiteral(ArrayLiteral object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseCaseClause(CaseClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseSwitchCase(SwitchCase object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseDefaultClause(DefaultClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseTemplateNode(TemplateNode object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseStringTemplate(StringTemplate object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseMapLiteral(MapLiteral object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseElseIfClause(ElseIfClause object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseTypeReference(TypeReference object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseOptionalCheckNode(OptionalCheckNode object) {
            // With checking disabled the whole OptionalCheckNode subtree is skipped: neither visit
            // nor endVisit is called for it and none of its children are walked, unlike the
            // visit/endVisit pairing every other case keeps.
            if(!checkEnabled) {
                // The true result is ignored by visitChildrenExcept, so it does not lead to the
                // skipped children being walked some other way.
                return true;
            }
            // When checking is enabled this node is handled exactly like any other case.
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseThisExpression(ThisExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseConstructorDeclaration(ConstructorDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseUnaryExpression(UnaryExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseComparisonExpression(ComparisonExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseNamedArgument(NamedArgument object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseEnumItem(EnumItem object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseLogicalExpression(LogicalExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseMethodDeclaration(MethodDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseCastExpression(CastExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseBreakStatement(BreakStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseCallExpression(CallExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseParameterDeclaration(ParameterDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // The type expression is dispatched first, so a handler sees a parameter's type
                // before any of its other children, whatever their containment order.
                TypeExpression except = object.getTypeExpr();
                if(except != null) {
                    doSwitch(except);
                }
                // The remaining children follow in containment order, minus the already-walked
                // type expression; when there is no type expression the null entry excludes
                // nothing.
                visitChildrenExcept(object, except);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseTypeInstantiation(TypeInstantiation object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseFieldDeclaration(FieldDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                // The order for a field is fixed: name node, then type expression, then all
                // remaining children, even when a remaining child comes earlier in the containment
                // order.
                NameNode nameNode = object.getNameNode();
                if(nameNode != null) {
                    doSwitch(nameNode);
                }
                TypeExpression typeExpr = object.getTypeExpr();
                if(typeExpr != null) {
                    doSwitch(typeExpr);
                }
                // Both nodes visited above are excluded by identity so neither is reported twice;
                // a null for either matches no child and changes nothing.
                visitChildrenExcept(object, nameNode, typeExpr);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseAnnotationNode(AnnotationNode object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseSwitchStatement(SwitchStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseIfStatement(IfStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseTypeCheckExpression(TypeCheckExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseImportNode(ImportNode object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseThrowStatement(ThrowStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseLocalDeclaration(LocalDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseAwaitExpression(AwaitExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseArrayType(ArrayType object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseEnumDeclaration(EnumDeclaration object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseStructureTypeMeta(StructureTypeMeta object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseTryStatement(TryStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseForStatement(ForStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseDoWhileStatement(DoWhileStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseConditionalExpression(ConditionalExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseLabeledStatement(LabeledStatement object) {
            boolean visitChilds = handler.visit(object);
            // Unlike the for-each variable, the excluded label is never dispatched, so the handler
            // gets neither visit nor endVisit for it, while all other children are walked in
            // containment order.
            if(visitChilds) {
                // Метка не обходится
                visitChildrenExcept(object, object.getLabel());
            }
            handler.endVisit(object);
            return visitChilds;
        }

        /**
         * Besides ordinary declaration nodes, this is where the explicit dispatch of a for-each
         * variable lands when the variable's concrete class has no more specific case.
         */
        @Override
        public Boolean caseDeclarationNode(DeclarationNode object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        /**
         * The explicit type-expression dispatches made for parameters and fields land here when
         * the concrete type node has no more specific case.
         */
        @Override
        public Boolean caseTypeExpression(TypeExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseRangeExpression(RangeExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseAsyncExpression(AsyncExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseGenTypeUsage(GenTypeUsage object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseAssignmentStatement(AssignmentStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseAnnotationUse(AnnotationUse object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseLiteralExpression(LiteralExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseWhileStatement(WhileStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseQualifiedAccess(QualifiedAccess object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseIndexAccess(IndexAccess object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseArgumentNode(ArgumentNode object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseLambdaExpression(LambdaExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseModuleClassMeta(ModuleClassMeta object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseExpressionStatement(ExpressionStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseSetLiteral(SetLiteral object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseContinueStatement(ContinueStatement object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseBlockStatement(BlockStatement object) {
            // As in every case, false from the handler here keeps everything contained in the
            // block from being visited, while nodes after the block in its parent are still
            // walked.
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        @Override
        public Boolean caseValueExpression(ValueExpression object) {
            boolean visitChilds = handler.visit(object);
            if(visitChilds) {
                visitChildren(object);
            }
            handler.endVisit(object);
            return visitChilds;
        }

        /**
         * A node whose class and supertypes have no case above (the module, argument lists, type
         * usages, ...) is not reported to the handler, but its children are still walked.
         */
        @Override
        public Boolean defaultCase(EObject object) {
            // Children are walked without calling the handler, so pruning decisions apply only to
            // nodes that have a case; an unreported container never hides its subtree, e.g. a root
            // without a case still has each child dispatched normally.
            visitChildren(object);
            // True matches what an accepting case returns; the value itself is ignored by
            // visitChildrenExcept.
            return true;
        }

        private void visitChildren(EObject object) {
            // Passes the shared empty array, which visitChildrenExcept recognizes by its zero
            // length and so never scans.
            visitChildrenExcept(object, NO_OBJECTS);
        }

        private void visitChildrenExcept(EObject object, EObject... excluded) {
            // eContents lists only the nodes held through containment features, so nodes that are
            // merely referenced are not walked from here; each contained node is reached once,
            // from its own container.
            for(EObject c : object.eContents()) {
                // The length check skips the scan for the common case; with exclusions each child
                // costs one pass over a short list, e.g. two identity comparisons per child of a
                // field.
                if(excluded.length > 0 && containsObject(c, excluded)) {
                    continue;
                }
                // The child's result is discarded, so a handler refusing one child does not stop
                // its siblings; the call depth of the walk grows with the depth of the tree.
                doSwitch(c);
            }
        }

        /**
         * Compares by identity rather than equals, so only the very instances passed in are
         * skipped, and a null entry never equals a child.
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
            // Overriding the classifier-id dispatch makes the conversion apply wherever dispatch
            // reaches a classifier id, which includes the doSwitch calls made from
            // visitChildrenExcept and from the reordering cases.
            return switchChecked(classifierID, object);
        }

    }

}
