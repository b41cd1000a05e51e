package com.e1c.g5rt.xbsl.language.model;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.util.LineAndColumn;

import java.util.Map;

/** Ties failures to the syntax node where they happened. */
public final class ModelExceptions {
    private ModelExceptions() {
    }

    /**
     * Wraps the failure in an exception whose message names the node and its position. A failure already
     * tied to a node is returned as it is, so the innermost node is kept. The message text is taken from
     * {@code messages} by the failure's class name, or else from the failure itself.
     */
    public static RuntimeException toException(Throwable cause, EObject node, Map<String, String> messages) {
        // Wrapping again would prefix a second location and lose the innermost node.
        if (cause instanceof NodeException) {
            return (NodeException) cause;
        }
        String where = node.eClass().getName();
        // Only a node with source text gets a position, e.g. "ClassName at 3:5: text"; a generated
        // node is named by its class alone.
        if (NodeModelUtils.getNode(node) != null) {
            LineAndColumn start = EcoreModelUtils.startOf(node);
            where += " at " + start.getLine() + ":" + start.getColumn();
        }
        // Keys are fully qualified class names of the failure.
        String text = messages.getOrDefault(cause.getClass().getName(), cause.toString());
        return new NodeException(where + ": " + text, cause);
    }

    private static final class NodeException extends RuntimeException {
        NodeException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
