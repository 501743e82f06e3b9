package io.obrifen.doc.api.impl.node;

import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentRange;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.model.DefaultDocumentModel;

import java.util.stream.Stream;

/**
 * Implements a document range.
 */
public class DefaultDocumentRange implements DocumentRange {
    /**
     * The endpoints are always TextNodes. setStart and setEnd do not check that the start comes
     * before the end.
     */
    private TextNode _startNode;
    private int _startOffset;
    private TextNode _endNode;
    private int _endOffset;

    /**
     * Constructs a document range with specific start and end container nodes and offsets.
     * @param startNode the container node of the first part of the range
     * @param startOffset the offset of the first part of the range
     * @param endNode the container node of the last part of the range
     * @param endOffset the offset of the last part of the range
     */
    public DefaultDocumentRange(TextNode startNode, int startOffset, TextNode endNode, int endOffset) {
        _startNode = startNode;
        _startOffset = startOffset;
        _endNode = endNode;
        _endOffset = endOffset;
    }

    @Override
    public TextNode getStartNode() {
        return _startNode;
    }

    @Override
    public int getStartOffset() {
        return _startOffset;
    }

    @Override
    public TextNode getEndNode() {
        return _endNode;
    }

    @Override
    public int getEndOffset() {
        return _endOffset;
    }

    void setStart(TextNode startNode, int startOffset) {
        _startNode = startNode;
        _startOffset = startOffset;
    }

    void setEnd(TextNode endNode, int endOffset) {
        _endNode = endNode;
        _endOffset = endOffset;
    }

    public Stream<DocumentNode<?, ?, ?>> getNodes() {
        // A range whose start node has no model yields an empty stream.
        DefaultDocumentModel model = _startNode.getModel();
        if (model == null) {
            return Stream.of();
        }
        Path startNodePath = model.getPath(_startNode);
        Path endNodePath = model.getPath(_endNode);
        SectionNode sectionNode = model.getRoot().getChild(startNodePath.getSectionIndex());
        AbstractDocumentNode<?, ?, ?> root = sectionNode;
        // The header or footer is chosen only from the start path. Within one section, the walk
        // stays in that section.
        if (startNodePath.isInHeader()) {
            root = sectionNode.getHeader(startNodePath.getPageType());
        } else if (startNodePath.isInFooter()) {
            root = sectionNode.getFooter(startNodePath.getPageType());
        } else if (startNodePath.getSectionIndex() != endNodePath.getSectionIndex()) {
            // a range across sections walks the whole body
            root = model.getRoot();
        }
        // Every visited node gets its path computed, and it is kept when it lies between the start
        // and end paths, both inclusive.
        return new DocumentNodeLazyIterator(root).stream().filter(node -> {
            Path path = model.getPath(node);
            return startNodePath.compareTo(path) <= 0 && path.compareTo(endNodePath) <= 0;
        });
    }
}
