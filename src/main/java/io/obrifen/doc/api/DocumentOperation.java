package io.obrifen.doc.api;

/**
 * Represents an operation (insertion/remove/style ...) on a document.
 */
public interface DocumentOperation {
    /**
     * Applies this operation on the specified document.
     *
     * @param document the document on which to apply this operation.
     */
    void apply(DocumentModel document);
}
