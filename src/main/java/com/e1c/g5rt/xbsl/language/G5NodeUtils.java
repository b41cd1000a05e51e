package com.e1c.g5rt.xbsl.language;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;

import java.util.List;

/** Helpers over the Xtext node model of parsed sources. */
public final class G5NodeUtils {
    private G5NodeUtils() {
    }

    /** The first leaf of the node that is not whitespace or a comment, or null. */
    public static INode getFirstNotHidden(ICompositeNode node) {
        // Leaves come in source order. A node made only of hidden leaves, or with no leaves, gives
        // null.
        for (ILeafNode leaf : node.getLeafNodes()) {
            if (!leaf.isHidden()) {
                return leaf;
            }
        }
        return null;
    }

    /**
     * The first node, in source order, of the object's node model that was produced by one of the given
     * grammar elements (a rule call, or a rule reached through a rule call), or null.
     */
    public static INode findFirstNodeForRule(EObject object, List<? extends EObject> grammarElements) {
        ICompositeNode root = NodeModelUtils.getNode(object);
        if (root == null) {
            return null;
        }
        // The tree is walked in preorder, so an enclosing node wins over its children. A rule call
        // also matches when its called rule is in the list.
        for (INode node : root.getAsTreeIterable()) {
            EObject element = node.getGrammarElement();
            if (grammarElements.contains(element)
                    || element instanceof RuleCall && grammarElements.contains(((RuleCall) element).getRule())) {
                return node;
            }
        }
        return null;
    }
}
