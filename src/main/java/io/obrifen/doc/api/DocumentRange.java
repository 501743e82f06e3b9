package io.obrifen.doc.api;

/**
 * Represents a range in a document.
 */
public interface DocumentRange {

    /**
     * Returns the start node of the range.
     *
     * @return First node in this range.
     */
    DocumentNode<?, ?, ?> getStartNode();

    /**
     * Returns the start offset of the range.
     *
     * @return Offset in the first node.
     */
    int getStartOffset();

    /**
     * Returns the end node of the range.
     *
     * @return Last node in this range.
     */
    DocumentNode<?, ?, ?> getEndNode();

    /**
     * Returns the end offset of the range.
     *
     * @return Offset in the last node.
     */
    int getEndOffset();
}
