package io.obrifen.doc.api;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

import org.zkoss.json.JSONObject;

/**
 * Represents a document model that can be manipulated.
 */
public interface DocumentModel {

    /**
     * Returns a JSON representation of this document.
     *
     * @return JSON representation.
     */
    JSONObject toJSON();

    /**
     * Creates the document from the provided JSON representation.
     *
     * @param obj the JSON representation.
     */
    void loadJSON(JSONObject obj);

    /**
     * Returns the root node of this document.
     *
     * @return a document root node.
     */
    DocumentNode<?, ?, ?> getRoot();

    /**
     * Sets the root node of this document.
     *
     * @param root the root node to set.
     */
    void setRoot(DocumentNode<?, ?, ?> root);

    /**
     * Returns the node at specified path location.
     *
     * @param path a path to located a node in this document.
     * @return a document node at given path, or {@code null} if nothing was found.
     */
    DocumentNode<?, ?, ?> getNode(Path path);

    /**
     * Returns the path location for given node.
     *
     * @param node to locate in this document.
     * @return the path location of the given node in this document, or {@code null} if the given node is not
     * part of this document.
     */
    Path getPath(DocumentNode<?, ?, ?> node);

    /**
     * Adds a listener to this document.
     *
     * @param listener listener to add.
     */
    void addListener(DocumentModelListener listener);

    /**
     * Removes a listener to this document.
     *
     * @param listener listener to remove.
     */
    void removeListener(DocumentModelListener listener);

    /**
     * Returns the registered listeners to this document.
     *
     * @return listeners
     */
    List<DocumentModelListener> getListeners();

    /**
     * Perform the specified operation on this document.
     * <p>
     * Depending on the implementation, the operation might not be performed on this document and could be
     * deferred.
     *
     * @param operation operation to perform.
     */
    void fireOperation(DocumentOperation operation);

    /**
     * Perform a sequence of operations on this document.
     *
     * @param actions the actions to perform.
     * @see #runBatch(boolean, Runnable)
     */
    default void runBatch(Runnable actions) {
        // The single-argument form always reports the batch as not coming from a client, so
        // listeners see isFromClient() as false.
        runBatch(false, actions);
    }

    /**
     * Perform a sequence of operations on this document as a single change.
     *
     * @param fromClient whether this batch comes from client.
     * @param actions the actions to perform.
     */
    void runBatch(boolean fromClient, Runnable actions);

    /**
     * Returns a lock allowing multi threaded reading/writing to this document.
     *
     * @return the document lock.
     */
    ReadWriteLock getLock();
}
