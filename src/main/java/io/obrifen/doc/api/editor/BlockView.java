package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.impl.node.BlockNode;

/**
 * Helps to work on document block nodes easily.
 *
 * @param <N> the relative type of block node that can be edited with this view.
 */
public class BlockView<N extends BlockNode<?, ?>> extends View<N> {

    /**
     * Protected so only subclasses build views for a specific block node type.
     */
    protected BlockView(N node) {
        super(node);
    }

}
