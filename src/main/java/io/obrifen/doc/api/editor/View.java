/*
 * Wraps one document node and offers streams of the paragraph, component and table nodes under it,
 * each wrapped in its own view type. The non-direct getters walk a DocumentNodeLazyIterator built
 * on the wrapped node, while the direct getters scan only its immediate children. Both filter by
 * node class and cast before wrapping, and each call builds new view objects.
 */
package io.obrifen.doc.api.editor;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.ComponentNode;
import io.obrifen.doc.api.impl.node.DocumentNodeLazyIterator;
import io.obrifen.doc.api.impl.node.ParagraphNode;
import io.obrifen.doc.api.impl.node.TableNode;

import java.io.Serializable;
import java.util.stream.Stream;

public class View<N extends AbstractDocumentNode<?, ?, ?>> implements Serializable {
    private final N _node;

    protected View(N node) {
        _node = node;
    }

    public N getNode() {
        return _node;
    }

    public Path getPath() {
        DocumentModel model = _node.getModel();
        // A node with no model gets a null path rather than an exception.
        return model == null ? null : model.getPath(_node);
    }

    public Stream<ParagraphView> getParagraphs() {
        // skip(1) drops the first element the iterator yields before filtering by class.
        return new DocumentNodeLazyIterator(_node).stream()
                .skip(1)
                .filter(ParagraphNode.class::isInstance)
                .map(ParagraphNode.class::cast)
                .map(ParagraphView::new);
    }

    public Stream<ParagraphView> getDirectParagraphs() {
        // Only immediate children are scanned, with no descent into their own children.
        return _node.getChildren().stream()
                .filter(ParagraphNode.class::isInstance)
                .map(ParagraphNode.class::cast)
                .map(ParagraphView::new);
    }

    public Stream<ComponentView> getComponents() {
        return new DocumentNodeLazyIterator(_node).stream()
                .skip(1)
                .filter(ComponentNode.class::isInstance)
                .map(ComponentNode.class::cast)
                .map(ComponentView::new);
    }

    public Stream<ComponentView> getDirectComponents() {
        return _node.getChildren().stream()
                .filter(ComponentNode.class::isInstance)
                .map(ComponentNode.class::cast)
                .map(ComponentView::new);
    }

    public Stream<TableView> getTables() {
        return new DocumentNodeLazyIterator(_node).stream()
                .skip(1)
                .filter(TableNode.class::isInstance)
                .map(TableNode.class::cast)
                .map(TableView::new);
    }

    public Stream<TableView> getDirectTables() {
        return _node.getChildren().stream()
                .filter(TableNode.class::isInstance)
                .map(TableNode.class::cast)
                .map(TableView::new);
    }
}
