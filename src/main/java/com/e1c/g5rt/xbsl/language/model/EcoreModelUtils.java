package com.e1c.g5rt.xbsl.language.model;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.LineAndColumn;

import java.util.Collections;

/** Navigation and source-position helpers over syntax trees. */
public final class EcoreModelUtils {
    private EcoreModelUtils() {
    }

    /** The object itself or its nearest container that is an instance of the type, or null. */
    public static <T> T findAncestor(EObject object, Class<T> type) {
        for (EObject o = object; o != null; o = o.eContainer()) {
            if (type.isInstance(o)) {
                return type.cast(o);
            }
        }
        return null;
    }

    /**
     * How many try blocks (each closed by one block-exit instruction) enclose the node inside its
     * method or lambda.
     */
    public static int blockDepth(EObject node) {
        int depth = 0;
        // Starts at the container, so a TryStatement passed in does not count itself. Stops at the
        // enclosing method or lambda, so tries outside a lambda do not count for code inside it.
        // Example: a statement inside two nested tries of a method gives 2.
        for (EObject o = node.eContainer(); o != null && !(o instanceof FunctionLikeDeclaration); o = o.eContainer()) {
            if (o instanceof TryStatement) {
                depth++;
            }
        }
        return depth;
    }

    /** Line and column (both from 1) where the node's text starts. */
    public static LineAndColumn startOf(EObject node) {
        // Needs a node with source text; a generated node has none, so check isGenerated first.
        ICompositeNode n = NodeModelUtils.findActualNodeFor(node);
        return NodeModelUtils.getLineAndColumn(n, n.getOffset());
    }

    /** Line and column just after the node's text. */
    public static LineAndColumn endOf(EObject node) {
        ICompositeNode n = NodeModelUtils.findActualNodeFor(node);
        // The end offset is exclusive, which is why this is the position just after the text.
        return NodeModelUtils.getLineAndColumn(n, n.getEndOffset());
    }

    /** Wraps any failure so that its message tells the node and its position. */
    public static RuntimeException wrapWithLocation(Throwable cause, EObject node) {
        // The map is empty, so the message text is always the cause's own toString.
        return ModelExceptions.toException(cause, node, Collections.emptyMap());
    }

    /**
     * Whether the node is the outermost link of a chain of accesses (and non-null assertions) in which some
     * link is null-safe: only that link places the label that a null anywhere in the chain jumps to.
     */
    public static boolean startsNullSafeChain(EObject node) {
        // An inner link of the chain answers false, so the label is placed once, by the whole
        // expression. For a?.b.c only the outermost access answers true.
        if (node.eContainer() != null && chainOperand(node.eContainer()) == node) {
            return false;
        }
        for (EObject link = node; link != null; link = chainOperand(link)) {
            if (link instanceof ValueExpression && ((ValueExpression) link).isNullSafe()) {
                return true;
            }
        }
        return false;
    }

    /** Whether some access of the receiver chain that ends in the node is null-safe. */
    public static boolean hasSafeNavigation(AccessExpression node) {
        // Follows only receivers, so unlike startsNullSafeChain it does not step through a
        // non-null assertion.
        for (EObject link = node; link instanceof AccessExpression; link = ((AccessExpression) link).getReceiver()) {
            if (link instanceof ValueExpression && ((ValueExpression) link).isNullSafe()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next inner link of a chain, or null where the chain ends.
     */
    private static EObject chainOperand(EObject link) {
        if (link instanceof AccessExpression) {
            return ((AccessExpression) link).getReceiver();
        }
        if (link instanceof NotExpression) {
            return ((NotExpression) link).getOperand();
        }
        return null;
    }

    /** Whether the node stands as a statement (an assignment without right side), so its value is dropped. */
    public static boolean isResultDiscarded(EObject node) {
        return node.eContainer() instanceof AssignmentStatement statement
                && statement.getLeft() == node && statement.getRight() == null;
    }

    /** Whether the reference lacks a name (the parser recovered from a missing identifier). */
    public static boolean isMissing(SymbolReference reference) {
        // A null reference, a null name and an empty name all count as missing.
        return reference == null || reference.getName() == null || reference.getName().isEmpty();
    }

    /** Whether the node was built without source text, e.g. restored from a compiled module. */
    public static boolean isGenerated(EObject node) {
        return NodeModelUtils.getNode(node) == null;
    }

    /** Whether the node's source text contains a syntax error. */
    public static boolean hasErrors(EObject node) {
        ICompositeNode root = NodeModelUtils.getNode(node);
        if (root == null) {
            return false;
        }
        // Every node of the subtree is visited, so an error anywhere inside counts. A node without
        // source text never reports one.
        for (INode n : root.getAsTreeIterable()) {
            if (n.getSyntaxErrorMessage() != null) {
                return true;
            }
        }
        return false;
    }
}
