package io.obrifen.doc.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.editor.ParagraphView;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.InlineNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TextNode;

import org.zkoss.zk.ui.UiException;

/**
 * Represents a location in a document based on a node path and offset in this node.
 */
public class Point {
    private final Path _path;

    private final int _offset;

    @JsonCreator
    private Point(@JsonProperty("path") Path path, @JsonProperty("offset") int offset) {
        _path = path;
        _offset = offset;
    }

    /**
     * Returns a point to locate in a document.
     *
     * @param path   path to select a node relative to document root.
     * @param offset offset in the targeted node.
     * @return a point to locate in a document.
     */
    public static Point of(Path path, int offset) {
        return new Point(path, offset);
    }

    /**
     * @return the path to select a node relative to document root.
     */
    public Path getPath() {
        return _path;
    }

    /**
     * @return the offset in the targeted node.
     */
    public int getOffset() {
        return _offset;
    }

    /**
     * Returns the containing paragraph of this point in a specified document or {@code null} if this point is
     * not contained in a paragraph.
     *
     * @param model the document to look up.
     * @return the containing paragraph of this point or {@code null} if this point is not contained in a
     * paragraph.
     */
    public ParagraphView getParagraph(DocumentModel model) {
        // Walks from the point's node up through its ancestors until a paragraph is found;
        // reaching the root's null parent ends the search.
        Path currentPath = _path;
        while (currentPath != null) {
            DocumentNode<?, ?, ?> node = model.getNode(currentPath);
            if (node instanceof ParagraphNode) {
                return new ParagraphView((ParagraphNode) node);
            }
            currentPath = currentPath.getParent();
        }
        return null;
    }

    /**
     * Returns offset in the paragraph of this point in a specified document.
     *
     * @param model the document to look up.
     * @return the offset in the paragraph of this point or {@code -1} if this point is not contained in a
     * paragraph.
     */
    public int getParagraphOffset(DocumentModel model) {
        ParagraphView paragraphView = getParagraph(model);
        if (paragraphView == null) {
            return -1;
        }
        ParagraphNode paragraph = paragraphView.getNode();
        DocumentNode<?, ?, ?> node = model.getNode(_path);
        int offset = 0;
        for (int i = 0; i < paragraph.getChildCount(); i++) {
            InlineNode<?> child = paragraph.getChild(i);
            if (child instanceof TextNode) {
                if (child == node) {
                    break;
                }
                // Text counts by its length, so a point at offset 3 in a second text node after a
                // 5-character text gives 8.
                offset += ((TextNode) child).getText().length();
            } else if (child instanceof ComponentNode) {
                // A component counts as one unit, and a point inside it is matched against its
                // first child rather than the component itself.
                if (child.getChild(0) == node) {
                    break;
                }
                offset++;
            } else {
                // Only text and component children are expected in a paragraph; any other inline
                // type stops the computation.
                throw new UiException("Unsupported node type: " + child.getClass());
            }
        }
        // If the point's node is not found among the children, the offset is taken from the end of
        // the paragraph.
        return offset + _offset;
    }
}
