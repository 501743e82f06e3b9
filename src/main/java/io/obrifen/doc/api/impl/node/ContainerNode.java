package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNodeStyle;

import java.util.Collection;

/**
 * <p>Represents a non-block node holding block nodes, mainly {@link HeaderNode}, {@link FooterNode},
 * and {@link TableCellNode}.
 *
 * @param <P> type of its parent
 * @param <S> type of its style
 */
public abstract class ContainerNode<P extends AbstractDocumentNode<?, ?, ?>,
        S extends DocumentNodeStyle> extends AbstractDocumentNode<P, BlockNode<?,?>, S> {
    /**
     * Children are typed as block nodes. The constructors attach them without operations, because
     * a new node has no model.
     */
    protected ContainerNode() {
        super();
    }

    protected ContainerNode(S style) {
        super(style);
    }

    protected ContainerNode(Collection<BlockNode<?,?>> children) {
        super(children);
    }

    protected ContainerNode(S style, Collection<BlockNode<?,?>> children) {
        super(style, children);
    }
}
