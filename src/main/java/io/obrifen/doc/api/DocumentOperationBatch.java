package io.obrifen.doc.api;

import java.time.Instant;
import java.util.List;

/**
 * Represents a batch of {@link DocumentOperation}s applied on a {@link DocumentModel}.
 */
public interface DocumentOperationBatch {
    /**
     * Returns the timestamp when these operations occurred.
     *
     * @return operations timestamp.
     */
    Instant getTimestamp();

    /**
     * Whether these operations emanated from a client.
     *
     * @return {@code true} if these operations emanated from a client, {@code false} otherwise.
     */
    boolean isFromClient();

    /**
     * Returns the content of this batch operation.
     * <p> This list should not be used to add or remove any value. Use {@link #addOperation(DocumentOperation)}
     * or {@link #removeOperation(DocumentOperation)} instead.
     *
     * @return document operations.
     */
    List<DocumentOperation> getOperations();

    /**
     * Adds an operation to this batch.
     *
     * @param operation operation to add.
     */
    void addOperation(DocumentOperation operation);

    /**
     * Removes an operation from this batch.
     *
     * @param operation operation to remove.
     */
    void removeOperation(DocumentOperation operation);

    /**
     * Adds all the operations of another batch to this one.
     *
     * @param otherOperations operations to merge.
     */
    void addAllOperations(DocumentOperationBatch otherOperations);
}
