/*
 * Renders a paragraph as one string: text nodes give their text, components give the ComponentNode
 * placeholder, and any other child type raises a UiException. ParagraphCommand's text, removeText
 * and component offsets are measured against this string.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TextNode;

import java.util.stream.Collectors;

import org.zkoss.zk.ui.UiException;

public class ParagraphView extends BlockView<ParagraphNode> {

    public ParagraphView(ParagraphNode node) {
        super(node);
    }
    
    public String getText() {
        return getNode().getChildren().stream().map(child -> {
            if (child instanceof TextNode) {
                return ((TextNode) child).getText();
            } else if (child instanceof ComponentNode) {
                return String.valueOf(ComponentNode.PLACEHOLDER);
            } else {
                throw new UiException("Unsupported node type: " + child.getClass());
            }
        }).collect(Collectors.joining());
    }

}
