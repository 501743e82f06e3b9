package io.obrifen.doc.api;

/**
 * An interface for receiving notifications of the changes in document model.
 */
public interface DocumentModelListener {
    /**
     * Notify the listener when a series of document operations applied in document model have been made in
     * sequence. The operation batch is also included to carry proper information in order to reproduce the
     * same behavior to client or server.
     *
     * @param operations the batch of document operations applied in document model.
     */
    void onBatchChange(DocumentOperationBatch operations);

    /**
     * Notify the listener whenever a document operation applied in document model has been made. The operation
     * is included to carry proper information in order to reproduce the same behavior to client or server.
     * @param operation the document operation applied in document model.
     */
    void onOperationChange(DocumentOperation operation);
}
