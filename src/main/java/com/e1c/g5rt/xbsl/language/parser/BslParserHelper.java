/*
 * Parses source text with the Xtext parser taken from a Guice injector that is built lazily, and
 * turns each syntax-error node into a SyntaxError with line and column. When a root module exists,
 * complete then fills in what the grammar leaves out. It first marks the module's methods that
 * have no body as abstract. It then walks every contained object: it sets the abstract flag on
 * interface methods, inserts empty texts between adjacent template delimiters, and cuts a
 * presentation string for each ListNode out of the original source. getGrammar and parse share the
 * one injector held by Holder.
 */
package com.e1c.g5rt.xbsl.language.parser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.nodemodel.ICompositeNode;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.parser.IParseResult;
import org.eclipse.xtext.parser.IParser;
import org.eclipse.xtext.util.LineAndColumn;

import com.e1c.g5rt.xbsl.language.BslStandaloneSetup;
import com.e1c.g5rt.xbsl.language.model.InterfaceDeclaration;
import com.e1c.g5rt.xbsl.language.model.ListNode;
import com.e1c.g5rt.xbsl.language.model.MethodDeclaration;
import com.e1c.g5rt.xbsl.language.model.ModuleNode;
import com.e1c.g5rt.xbsl.language.model.StringTemplate;
import com.e1c.g5rt.xbsl.language.services.BslGrammarAccess;
import com.google.inject.Injector;

/** Entry point of the parser: source text to a module tree plus its syntax errors. */
public final class BslParserHelper {

    /** A parsed module (null only if nothing could be parsed) and its syntax errors in source order. */
    public record ParseResult(ModuleNode module, List<SyntaxError> errors) {
    }

    /**
     * Holder idiom: the injector and its EMF registration are built once, when getGrammar or parse
     * first touches INJECTOR, not when BslParserHelper is loaded.
     */
    private static final class Holder {
        static final Injector INJECTOR = new BslStandaloneSetup().createInjectorAndDoEMFRegistration();
    }

    private BslParserHelper() {
    }

    public static BslGrammarAccess getGrammar() {
        return Holder.INJECTOR.getInstance(BslGrammarAccess.class);
    }

    public static ParseResult parse(String source) {
        // Each call asks the injector for a parser and reads the source through a StringReader, so
        // a null source throws before any parsing.
        IParseResult result = Holder.INJECTOR.getInstance(IParser.class).parse(new StringReader(source));
        List<SyntaxError> errors = new ArrayList<>();
        for (INode node : result.getSyntaxErrors()) {
            // Line and column are computed at the node's start offset, so they point where the
            // erroneous node begins.
            LineAndColumn at = NodeModelUtils.getLineAndColumn(node, node.getOffset());
            errors.add(new SyntaxError(at.getLine(), at.getColumn(), node.getSyntaxErrorMessage().getMessage()));
        }
        // The root is null when the parser produced no tree; the errors are then still returned
        // and no completion runs.
        ModuleNode module = (ModuleNode) result.getRootASTElement();
        if (module != null) {
            complete(module, source);
        }
        return new ParseResult(module, errors);
    }

    /** What the grammar can't say directly: abstract methods, empty template texts, typed-literal presentations. */
    private static void complete(ModuleNode module, String source) {
        // Iterates over a copy of the module's methods while the abstract list grows; a method
        // counts as abstract when its node has no direct '{' leaf.
        for (MethodDeclaration method : new ArrayList<>(module.getMethods())) {
            if (!hasBody(method)) {
                method.setAbstract(true);
                module.getAbstractMethods().add(method);
            }
        }
        // eAllContents is wrapped as an Iterable so that the for-each loop gets a fresh tree
        // iterator over every descendant.
        for (EObject object : (Iterable<EObject>) module::eAllContents) {
            // Interface methods only get their abstract flag set, either way; unlike module
            // methods, they are not added to the module's abstract list.
            if (object instanceof InterfaceDeclaration) {
                ((InterfaceDeclaration) object).getMethods().forEach(m -> m.setAbstract(!hasBody(m)));
            } else if (object instanceof StringTemplate) {
                separate(((StringTemplate) object).getRawParts());
            } else if (object instanceof ListNode) {
                // The presentation is the node's text without the leading type name, without the
                // one character after it and without the last character. For a 6-character node
                // text at offset 0 whose type name has 1 character, start is 2 and the end is 5,
                // so the three middle characters remain.
                ICompositeNode node = NodeModelUtils.getNode(object);
                int start = node.getOffset() + ((ListNode) object).getTypeName().length() + 1;
                ((ListNode) object).setPresentation(source.substring(start, node.getEndOffset() - 1));
            }
        }
    }

    /**
     * Only direct children of the method's node are checked, so a '{' inside a nested element does
     * not count as a body.
     */
    private static boolean hasBody(MethodDeclaration method) {
        for (INode child : NodeModelUtils.getNode(method).getChildren()) {
            if (child instanceof ILeafNode && child.getText().equals("{")) {
                return true;
            }
        }
        return false;
    }

    /** Puts an empty text between two delimiters (a name item directly followed by another item). */
    private static void separate(List<String> rawParts) {
        // Walks from the next-to-last index down to 1, so an insertion only shifts indices already
        // visited. The first part is never the left item of a pair, and the extra bound leaves
        // alone a pair that ends at the last part. Example: [a, %, $, b] gets an empty text at
        // index 2 and becomes [a, %, "", $, b].
        for (int i = rawParts.size() - 2; i > 0; i--) {
            if (isDelimiter(rawParts.get(i)) && isDelimiter(rawParts.get(i + 1)) && i + 1 < rawParts.size() - 1) {
                rawParts.add(i + 1, "");
            }
        }
    }

    private static boolean isDelimiter(String part) {
        return part.equals("%") || part.equals("$");
    }
}
