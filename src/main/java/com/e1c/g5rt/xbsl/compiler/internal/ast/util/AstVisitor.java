/*
 * Gives a do-nothing base for walking the language model tree. Each node kind has a visit
 * overload, which answers true by default, and an endVisit overload, which does nothing by
 * default. A subclass overrides only the kinds it handles and inherits the defaults for the rest.
 * Java picks an overload at compile time from the argument's static type. So the broad node types
 * (ModelNode, ExpressionNode, DeclarationNode, ValueNode, TypeNode, ParentNode) are separate entry
 * points, not fallbacks for the specific ones. The class is abstract but declares no abstract
 * method, so an empty subclass is already a complete visitor.
 */
package com.e1c.g5rt.xbsl.compiler.internal.ast.util;

import com.e1c.g5rt.xbsl.language.model.AnnotationNode;
import com.e1c.g5rt.xbsl.language.model.AnnotationUse;
import com.e1c.g5rt.xbsl.language.model.ArgumentNode;
import com.e1c.g5rt.xbsl.language.model.IndexAccess;
import com.e1c.g5rt.xbsl.language.model.ArrayLiteral;
import com.e1c.g5rt.xbsl.language.model.AssignmentStatement;
import com.e1c.g5rt.xbsl.language.model.BinaryExpression;
import com.e1c.g5rt.xbsl.language.model.BlockStatement;
import com.e1c.g5rt.xbsl.language.model.BreakStatement;
import com.e1c.g5rt.xbsl.language.model.CallExpression;
import com.e1c.g5rt.xbsl.language.model.CaseClause;
import com.e1c.g5rt.xbsl.language.model.CastExpression;
import com.e1c.g5rt.xbsl.language.model.ModuleClassMeta;
import com.e1c.g5rt.xbsl.language.model.CollectionLiteral;
import com.e1c.g5rt.xbsl.language.model.CompoundStatement;
import com.e1c.g5rt.xbsl.language.model.ConditionalExpression;
import com.e1c.g5rt.xbsl.language.model.ConstantDeclaration;
import com.e1c.g5rt.xbsl.language.model.ContinueStatement;
import com.e1c.g5rt.xbsl.language.model.DeclarationNode;
import com.e1c.g5rt.xbsl.language.model.DoWhileStatement;
import com.e1c.g5rt.xbsl.language.model.ElseClause;
import com.e1c.g5rt.xbsl.language.model.EnumDeclaration;
import com.e1c.g5rt.xbsl.language.model.EnumItem;
import com.e1c.g5rt.xbsl.language.model.ExportNode;
import com.e1c.g5rt.xbsl.language.model.ExpressionNode;
import com.e1c.g5rt.xbsl.language.model.ExpressionStatement;
import com.e1c.g5rt.xbsl.language.model.ModuleRef;
import com.e1c.g5rt.xbsl.language.model.FieldDeclaration;
import com.e1c.g5rt.xbsl.language.model.ForEachStatement;
import com.e1c.g5rt.xbsl.language.model.ForStatement;
import com.e1c.g5rt.xbsl.language.model.FunctionLikeDeclaration;
import com.e1c.g5rt.xbsl.language.model.GenericRef;
import com.e1c.g5rt.xbsl.language.model.IdentifierExpression;
import com.e1c.g5rt.xbsl.language.model.IfStatement;
import com.e1c.g5rt.xbsl.language.model.ImportNode;
import com.e1c.g5rt.xbsl.language.model.InterfaceDeclaration;
import com.e1c.g5rt.xbsl.language.model.LambdaExpression;
import com.e1c.g5rt.xbsl.language.model.ListNode;
import com.e1c.g5rt.xbsl.language.model.LiteralExpression;
import com.e1c.g5rt.xbsl.language.model.LocalDeclaration;
import com.e1c.g5rt.xbsl.language.model.MapLiteral;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleImport;
import com.e1c.g5rt.xbsl.language.model.ModelNode;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.ModuleTypeDecl;
import com.e1c.g5rt.xbsl.language.model.NamedItem;
import com.e1c.g5rt.xbsl.language.model.NamedTypeRef;
import com.e1c.g5rt.xbsl.language.model.TypeInstantiation;
import com.e1c.g5rt.xbsl.language.model.OperatorNode;
import com.e1c.g5rt.xbsl.language.model.ParameterDeclaration;
import com.e1c.g5rt.xbsl.language.model.ParenthesizedExpression;
import com.e1c.g5rt.xbsl.language.model.ParentNode;
import com.e1c.g5rt.xbsl.language.model.QualifiedAccess;
import com.e1c.g5rt.xbsl.language.model.QualifiedTypeName;
import com.e1c.g5rt.xbsl.language.model.ReturnNode;
import com.e1c.g5rt.xbsl.language.model.ReturnStatement;
import com.e1c.g5rt.xbsl.language.model.ScopedNode;
import com.e1c.g5rt.xbsl.language.model.SetterNode;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.model.SwitchStatement;
import com.e1c.g5rt.xbsl.language.model.TemplateNode;
import com.e1c.g5rt.xbsl.language.model.ThrowStatement;
import com.e1c.g5rt.xbsl.language.model.TryStatement;
import com.e1c.g5rt.xbsl.language.model.TypeCheckExpression;
import com.e1c.g5rt.xbsl.language.model.TypeExpression;
import com.e1c.g5rt.xbsl.language.model.TypeNode;
import com.e1c.g5rt.xbsl.language.model.TypedLiteral;
import com.e1c.g5rt.xbsl.language.model.UnaryExpression;
import com.e1c.g5rt.xbsl.language.model.UnaryOperator;
import com.e1c.g5rt.xbsl.language.model.ValueExpression;
import com.e1c.g5rt.xbsl.language.model.ValueNode;
import com.e1c.g5rt.xbsl.language.model.WhileStatement;

/**
 * Обходчик AST.
 */
@SuppressWarnings({"java:S1144", "unused", "java:S3776", "java:S1820"})
public abstract class AstVisitor {

	// region Visit methods
	public boolean visit(ModuleNode moduleNode) {
		// True is the default answer for every node kind. An override that wants a different
		// answer for one kind returns false there, and all other kinds keep answering true.
		return true;
	}

	// ModuleTypeDecl and ModuleNode are distinct overloads, so overriding one leaves calls bound
	// to the other unchanged.
	public boolean visit(ModuleTypeDecl typeDeclNode) {
		return true;
	}

	public boolean visit(ModuleImport moduleImport) {
		return true;
	}

	// This is the broadest overload. A call whose argument is statically typed as a more specific
	// node, such as IfStatement, binds to that node's overload instead. Logic placed only here
	// therefore runs just for arguments whose static type is ModelNode itself.
	public boolean visit(ModelNode moduleMember) {
		return true;
	}

	// Overriding this does not catch calls bound to visit(MethodDeclaration) or
	// visit(LambdaExpression). If several of these kinds should react the same way, each overload
	// must be overridden, or the overrides must delegate to one another.
	public boolean visit(FunctionLikeDeclaration functionDeclaration) {
		return true;
	}

	public boolean visit(ConstantDeclaration constantDeclaration) {
		return true;
	}

	public boolean visit(FieldDeclaration fieldDeclaration) {
		return true;
	}

	public boolean visit(MethodDeclaration methodDeclaration) {
		return true;
	}

	public boolean visit(ParameterDeclaration parameterDeclaration) {
		return true;
	}

	public boolean visit(LocalDeclaration variableDeclaration) {
		return true;
	}

	public boolean visit(SwitchStatement switchStatement) {
		return true;
	}

	// A broad declaration entry point. Calls typed as FieldDeclaration, ConstantDeclaration,
	// LocalDeclaration or ParameterDeclaration bind to their own overloads, not to this one.
	public boolean visit(DeclarationNode declarationNode) {
		return true;
	}

	public boolean visit(MapLiteral mapLiteral) {
		return true;
	}

	public boolean visit(BreakStatement breakStatement) {
		return true;
	}

	public boolean visit(ThrowStatement throwStatement) {
		return true;
	}

	public boolean visit(CaseClause caseClause) {
		return true;
	}

	public boolean visit(InterfaceDeclaration interfaceDeclaration) {
		return true;
	}

	// Reached only when the argument's static type is ValueNode. ValueExpression has its own
	// overload.
	public boolean visit(ValueNode valueNode) {
		return true;
	}

	public boolean visit(AnnotationNode annotationAst) {
		return true;
	}

	public boolean visit(ExportNode exportNode) {
		return true;
	}

	public boolean visit(ModuleRef moduleRef) {
		return true;
	}

	public boolean visit(IdentifierExpression identifierExpression) {
		return true;
	}

	public boolean visit(BinaryExpression binaryExpression) {
		return true;
	}

	public boolean visit(ScopedNode scopedIdentifierExpression) {
		return true;
	}

	public boolean visit(UnaryExpression unaryExpression) {
		return true;
	}

	// UnaryOperator has an overload separate from UnaryExpression, so a visitor can react to the
	// operator node without changing how the whole expression is handled.
	public boolean visit(UnaryOperator unaryOperator) {
		return true;
	}

	public boolean visit(NamedTypeRef namedTypeAst) {
		return true;
	}

	public boolean visit(QualifiedTypeName qualifiedIdentifier) {
		return true;
	}

	public boolean visit(ValueExpression expression) {
		return true;
	}

	public boolean visit(QualifiedAccess qualifiedAccess) {
		return true;
	}

	public boolean visit(IfStatement ifStatement) {
		return true;
	}

	public boolean visit(DoWhileStatement doStatement) {
		return true;
	}

	public boolean visit(AssignmentStatement assignmentStatement) {
		return true;
	}

	public boolean visit(ForEachStatement forEachStatement) {
		return true;
	}

	public boolean visit(EnumDeclaration enumDeclaration) {
		return true;
	}

	// With this many unrelated parameter types, a bare visit(null) matches several overloads and
	// does not compile. A cast such as (ExpressionNode) null is needed to pick one.
	public boolean visit(ExpressionNode expressionAst) {
		return true;
	}

	public boolean visit(ImportNode importNode) {
		return true;
	}

	public boolean visit(CallExpression invocationAst) {
		return true;
	}

	public boolean visit(LiteralExpression literalExpression) {
		return true;
	}

	public boolean visit(ForStatement forStatement) {
		return true;
	}

	public boolean visit(WhileStatement whileStatement) {
		return true;
	}

	// ReturnNode and ReturnStatement are different types with separate overloads. Handling one
	// does not handle the other.
	public boolean visit(ReturnNode returnNode) {
		return true;
	}
	
	public boolean visit(ContinueStatement continueStatementAst) {
		return true;
	}
	
	public boolean visit(ReturnStatement returnStatementAst) {
		return true;
	}

	public boolean visit(ElseClause elseStatement) {
		return true;
	}

	public boolean visit(CompoundStatement compoundStatement) {
		return true;
	}
	
	public boolean visit(TypeCheckExpression typeCheckExpressionAst) {
		return true;
	}

	public boolean visit(ModuleClassMeta classDeclarationAst) {
		return true;
	}

	public boolean visit(ConditionalExpression conditionalExpressionNode) {
		return true;
	}

	public boolean visit(CollectionLiteral collectionLiteralExpression) {
		return true;
	}

	public boolean visit(TemplateNode templateNode) {
		return true;
	}

	public boolean visit(ParenthesizedExpression parenthesizedExpressionAst) {
		return true;
	}

	public boolean visit(StringTemplate stringTemplateExpression) {
		return true;
	}

	public boolean visit(ExpressionStatement expressionStatementNode) {
		return true;
	}

	// Reached only for arguments statically typed as ParentNode. Container-like nodes with their
	// own type, such as BlockStatement or ListNode, bind elsewhere.
	public boolean visit(ParentNode parentNode) {
		return true;
	}

	public boolean visit(ArrayLiteral arrayLiteralExpression) {
		return true;
	}

	public boolean visit(SetterNode setterNode) {
		return true;
	}

	public boolean visit(TypedLiteral typedLiteral) {
		return true;
	}

	// A broad type entry point. NamedTypeRef, QualifiedTypeName, GenericRef and TypeExpression
	// each have their own overloads.
	public boolean visit(TypeNode typeNode) {
		return true;
	}

	public boolean visit(EnumItem enumItem) {
		return true;
	}

	public boolean visit(CastExpression castExpression) {
		return true;
	}
	
	public boolean visit(TypeExpression typeExpression) {
		return true;
	}
	
	public boolean visit(TryStatement tryStatement) {
		return true;
	}
	
	public boolean visit(BlockStatement blockStatement) {
		return true;
	}
	
	public boolean visit(TypeInstantiation newExpression) {
		return true;
	}
	
	public boolean visit(LambdaExpression lambdaExpression) {
		return true;
	}

	public boolean visit(ArgumentNode argumentAst) {
		return true;
	}

	public boolean visit(AnnotationUse annotationUse) {
		return true;
	}

	public boolean visit(GenericRef genericRef) {
		return true;
	}
	
	public boolean visit(NamedItem namedItem) {
		return true;
	}

	public boolean visit(IndexAccess indexAccess) {
		return true;
	}

	public boolean visit(OperatorNode operatorNode) {
		return true;
	}

	// The endVisit overloads cover the same node types as the visit overloads. Adding a new node
	// kind therefore means adding both, so that a subclass can handle the start and the end of
	// that node.
	public boolean visit(ListNode listNode) {
		return true;
	}
	// endregion

	// region endVisit methods

	public void endVisit(ListNode listNode) {
	}

	// The endVisit overloads are void and empty by default, so they return nothing to the caller.
	// A subclass can pair state set up in a visit override with work finished here for the same
	// node kind.
	public void endVisit(OperatorNode operatorNode) {
	}

	public void endVisit(IndexAccess indexAccess) {
	}

	public void endVisit(NamedItem namedItem) {
	}
	
	public void endVisit(GenericRef genericRef) {
	}
	
	public void endVisit(AnnotationUse annotationUse) {
	}
	
	public void endVisit(ArgumentNode argumentAst) {
	}
	
	public void endVisit(LambdaExpression lambdaExpression) {
	}
	
	public void endVisit(TypeInstantiation newExpression) {
	}
	
	public void endVisit(BlockStatement blockStatement) {
	}
	
	public void endVisit(TryStatement tryStatement) {
	}
	
	public void endVisit(TypeExpression typeExpression) {
	}
	
	public void endVisit(CastExpression castExpression) {
	}
	
	public void endVisit(EnumItem enumItem) {
	}
	
	public void endVisit(TypeNode typeNode) {
	}
	
	public void endVisit(TypedLiteral typedLiteral) {
	}
	
	public void endVisit(SetterNode setterNode) {
	}
	
	public void endVisit(ArrayLiteral arrayLiteralExpression) {
	}
	
	public void endVisit(ParentNode parentNode) {
	}
	
	public void endVisit(ExpressionStatement expressionStatementNode) {
	}
	
	public void endVisit(StringTemplate stringTemplateExpression) {
	}
	
	public void endVisit(ParenthesizedExpression parenthesizedExpressionAst) {
	}
	
	public void endVisit(TemplateNode templateNode) {
	}
	
	public void endVisit(CollectionLiteral collectionLiteralExpression) {
	}
	
	public void endVisit(ConditionalExpression conditionalExpressionNode) {
	}
	
	public void endVisit(ModuleClassMeta classDeclarationAst) {
	}
	
	public void endVisit(TypeCheckExpression typeCheckExpressionAst) {
	}
	
	public void endVisit(CompoundStatement compoundStatement) {
	}
	
	public void endVisit(ReturnNode returnNode) {
	}

	public void endVisit(ContinueStatement continueStatementAst) {
	}
	
	public void endVisit(ReturnStatement returnStatementAst) {
	}
	
	public void endVisit(LiteralExpression literalExpression) {
	}
	
	public void endVisit(WhileStatement whileStatement) {
	}
	
	public void endVisit(ForStatement forStatement) {
	}
	
	// Counterpart of visit(ModuleNode). Anything gathered for a whole module can be completed
	// here.
	public void endVisit(ModuleNode moduleNode) {
	}
	
	public void endVisit(ModuleTypeDecl typeDeclNode) {
	}
	
	public void endVisit(ModuleImport moduleImport) {
	}
	
	// Like visit(ModelNode), this runs only when the argument's static type is ModelNode. Ending a
	// more specifically typed node calls that node's own endVisit instead.
	public void endVisit(ModelNode moduleMember) {
	}
	
	public void endVisit(FunctionLikeDeclaration functionDeclaration) {
	}
	
	public void endVisit(ConstantDeclaration constantDeclaration) {
	}
	
	public void endVisit(FieldDeclaration fieldDeclaration) {
	}
	
	public void endVisit(MethodDeclaration methodDeclaration) {
	}
	
	public void endVisit(ParameterDeclaration parameterDeclaration) {
	}
	
	public void endVisit(LocalDeclaration variableDeclaration) {
	}
	
	public void endVisit(SwitchStatement switchStatement) {
	}
	
	public void endVisit(DeclarationNode declarationNode) {
	}
	
	public void endVisit(CaseClause caseClause) {
	}

	public void endVisit(MapLiteral mapLiteral) {
	}
	
	public void endVisit(BreakStatement breakStatement) {
	}
	
	public void endVisit(ThrowStatement throwStatement) {
	}
	
	public void endVisit(InterfaceDeclaration interfaceDeclaration) {
	}
	
	public void endVisit(ValueNode valueNode) {
	}
	
	public void endVisit(AnnotationNode annotationAst) {
	}
	
	public void endVisit(ExportNode exportNode) {
	}

	public void endVisit(ModuleRef moduleRef) {
	}
	
	public void endVisit(IdentifierExpression identifierExpression) {
	}
	
	public void endVisit(BinaryExpression binaryExpression) {
	}
	
	public void endVisit(ScopedNode scopedIdentifierExpression) {
	}
	
	public void endVisit(UnaryExpression unaryExpression) {
	}
	
	public void endVisit(UnaryOperator unaryOperator) {
	}
	
	public void endVisit(NamedTypeRef namedTypeAst) {
	}
	
	public void endVisit(QualifiedTypeName qualifiedIdentifier) {
	}
	
	public void endVisit(ValueExpression expression) {
	}
	
	public void endVisit(QualifiedAccess qualifiedAccess) {
	}
	
	public void endVisit(IfStatement ifStatement) {
	}
	
	public void endVisit(DoWhileStatement doStatement) {
	}
	
	public void endVisit(AssignmentStatement assignmentStatement) {
	}
	
	public void endVisit(ForEachStatement forEachStatement) {
	}
	
	public void endVisit(EnumDeclaration enumDeclaration) {
	}
	
	public void endVisit(ExpressionNode expressionAst) {
	}
	
	public void endVisit(ImportNode importNode) {
	}
	
	public void endVisit(CallExpression invocationAst) {
	}
	
	// The last overload. Its position in the file has no effect, because overloads are matched by
	// parameter type, not by order.
	public void endVisit(ElseClause elseStatement) {
	}
	// endregion

}
