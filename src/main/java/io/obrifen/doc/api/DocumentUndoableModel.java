package io.obrifen.doc.api;

import java.util.List;

/**
 * A document model that can be undone or redone.
 */
public interface DocumentUndoableModel {

    /**
     * Returns the revision history.
     *
     * @return Operation batches representing the revisions.
     */
    List<DocumentOperationBatch> getRevisionHistory();

    /**
     * Returns the current revision index in history.
     *
     * @return A revision index.
     */
    int getCurrentRevisionIndex();

    /**
     * The maximum size of undo records in history.
     */
    int getMaxRevisionSize();

    /**
     * To set the maximum size of undo records in history.
     */
    void setMaxRevisionSize(int maxSize);

    /**
     * Whether there is any past revision to undo.
     *
     * @return {@code true} if there is any revision in history that can be undone, {@code false} otherwise.
     */
    boolean canUndo();

    /**
     * Undone last revision in history.
     */
    void undo();

    /**
     * Whether there is any future revision to redo.
     *
     * @return {@code true} if there is any revision in history that can be redone, {@code false} otherwise.
     */
    boolean canRedo();

    /**
     * redo last revision in history.
     */
    void redo();

    /**
     * Removes all records in revision history.
     */
    void clearRevisionHistory();
}
