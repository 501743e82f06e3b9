package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNodeStyle;

import java.util.Collection;

/**
 * <p>Represents block nodes of a document.
 *
 * @param <C> type of its children
 * @param <S> type of its style
 */
public abstract class BlockNode<C extends AbstractDocumentNode<?, ?, ?>,
        S extends DocumentNodeStyle> extends AbstractDocumentNode<ContainerNode<?, ?>, C, S> {
    /**
     * The parent type is always a ContainerNode. The constructors only forward to the base, so a
     * node built here is detached and fires no operations.
     */
    protected BlockNode() {
    }

    protected BlockNode(S style) {
        super(style);
    }

    protected BlockNode(Collection<C> children) {
        super(children);
    }

    protected BlockNode(S style, Collection<C> children) {
        super(style, children);
    }

}
