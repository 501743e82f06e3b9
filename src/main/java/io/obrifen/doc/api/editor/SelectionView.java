package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.DefaultDocumentRange;
import io.obrifen.doc.api.impl.node.InlineNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TextNode;
import io.obrifen.doc.api.impl.node.style.ParagraphStyle;
import io.obrifen.doc.api.impl.node.style.TextStyle;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import org.zkoss.zk.ui.UiException;

/**
 * Represents a view of the selection in the document. This class provides methods to query the
 * selection.
 * 
 */
public class SelectionView extends View<AbstractDocumentNode<?, ?, ?>> {
    /**
     * The range offsets are relative to text nodes; the public getters turn them into offsets
     * within the paragraph.
     */
    private final DefaultDocumentRange _range;

    protected SelectionView(DefaultDocumentRange range) {
        // A selection has no single node, so the base view is given null.
        super(null);
        _range = range;
    }

    /**
     * Gets the start paragraph node of the selection.
     * 
     * @return the start paragraph node of the selection
     */
    public ParagraphView getStartParagraph() {
        return new ParagraphView(getParagraph(false));
    }

    /**
     * Gets the start offset of the selection within its paragraph. Each component node in the
     * paragraph, such as an image, counts as one character.
     * 
     * @return the start offset of the selection
     */
    public int getStartOffset() {
        // Adds the characters of the preceding siblings to the offset inside the start node; for
        // example, after "ab", an image and "cd", offset 1 in the next node gives 2 + 1 + 2 + 1 =
        // 6.
        return getOffset(false) + _range.getStartOffset();
    }

    /**
     * Gets the end paragraph node of the selection.
     * 
     * @return the end paragraph node of the selection
     */
    public ParagraphView getEndParagraph() {
        return new ParagraphView(getParagraph(true));
    }

    /**
     * Gets the end offset of the selection within its paragraph. Each component node in the
     * paragraph, such as an image, counts as one character; if the selection ends inside a
     * component node, that component is included.
     * 
     * @return the end offset of the selection
     */
    public int getEndOffset() {
        return getOffset(true) + _range.getEndOffset();
    }

    /**
     * A text node either sits directly in a paragraph or inside a component node one level lower,
     * so at most one extra step up is needed.
     */
    private ParagraphNode getParagraph(boolean isEndNode) {
        AbstractDocumentNode<?, ?, ?> node = isEndNode ? _range.getEndNode() : _range.getStartNode();

        if (!(node.getParent() instanceof ParagraphNode)) {
            node = node.getParent(); // For component nodes
        }

        // The parent is now the paragraph node
        return (ParagraphNode) node.getParent();
    }

    /**
     * Counts text length plus one per component for every child before the selected node.
     */
    private int getOffset(boolean isEndNode) {
        var paragraph = getParagraph(isEndNode);
        var node = isEndNode ? _range.getEndNode() : _range.getStartNode();
        int offset = 0;

        for (int i = 0; i < paragraph.getChildCount(); i++) {
            var child = paragraph.getChild(i);

            if (child instanceof TextNode t) {
                if (child == node) {
                    return offset;
                }

                offset += t.getText().length();
            } else if (child instanceof ComponentNode) {
                if (child.getChild(0) == node) {
                    // At the end, a component whose inner node holds the selection counts as
                    // included, so its single character is added before returning.
                    if (isEndNode) {
                        offset += 1;
                    }

                    return offset;
                }

                offset += 1;
            } else {
                // Only text and component children are expected in a paragraph; anything else
                // fails instead of giving a wrong offset.
                throw new UiException("Unsupported node type: " + child.getClass());
            }
        }

        // Reached only when the node is not found among the children; the total length is
        // returned.
        return offset;
    }

    /**
     * True when there are no text nodes in the range, since allMatch on an empty stream is true.
     */
    public boolean allTextStylesMatched(Predicate<TextStyle> predicate) {
        return _range.getNodes()
                .filter(TextNode.class::isInstance)
                .map(TextNode.class::cast)
                .allMatch(node -> predicate.test(node.getStyle()));
    }

    /**
     * True only when every text node maps to the same value; an empty range gives a count of 0 and
     * so false.
     */
    public <T> boolean allTextStylesMatched(Function<TextStyle, T> function) {
        return _range.getNodes()
                .filter(TextNode.class::isInstance)
                .map(TextNode.class::cast)
                .map(node -> function.apply(node.getStyle()))
                .distinct()
                .count() == 1;
    }

    /**
     * Reads the start node's style as a TextStyle, so the start node must be a text node.
     */
    public <T> T getStartTextNodeStyle(Function<TextStyle, T> function) {
        return Optional.ofNullable((TextStyle) _range.getStartNode().getStyle())
                .map(function)
                .orElse(null);
    }

    /**
     * As with text styles, a range with no paragraphs yields false.
     */
    public <T> boolean allParagraphStyleMatched(Function<ParagraphStyle, T> function) {
        return _range.getNodes()
                .filter(ParagraphNode.class::isInstance)
                .map(ParagraphNode.class::cast)
                .map(p -> function.apply(p.getStyle()))
                .distinct()
                .count() == 1;
    }

    public <T> T getStartParagraphStyle(Function<ParagraphStyle, T> function) {
        AbstractDocumentNode<?, ?, ?> p = _range.getStartNode();
        // Walks up from the start node until it reaches a paragraph; assumes one is always an
        // ancestor.
        while (!(p instanceof ParagraphNode)) {
            p = p.getParent();
        }

        return Optional.ofNullable(((ParagraphNode) p).getStyle())
                .map(function)
                .orElse(null);
    }

    public boolean isRange() {
        // A collapsed caret has the same node and offset at both ends.
        return _range.getStartNode() != _range.getEndNode() || _range.getStartOffset() != _range.getEndOffset();
    }
}
