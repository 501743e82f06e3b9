/*
 * Groups operations in order, together with a timestamp and a flag that says whether the batch
 * came from the client. A batch built in code starts empty and is stamped with the current time. A
 * batch read from JSON keeps the given timestamp and turns each operation map into an operation
 * through DefaultDocumentOperationFactory.
 */
package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentOperation;
import io.obrifen.doc.api.DocumentOperationBatch;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A list of {@link DocumentOperation}s.
 */
public class DefaultDocumentOperationBatch implements DocumentOperationBatch {
    private final Instant _timestamp;
    private final boolean _fromClient;
    private final List<DocumentOperation> _operations = new ArrayList<>();

    public DefaultDocumentOperationBatch() {
        this(false);
    }

    public DefaultDocumentOperationBatch(boolean fromClient) {
        _timestamp = Instant.now();
        _fromClient = fromClient;
    }

    @JsonCreator
    private DefaultDocumentOperationBatch(@JsonProperty("timestamp") Instant timestamp, @JsonProperty("fromClient") boolean fromClient,
                                          @JsonProperty("operations") List<Map<?, ?>> operations) {
        _timestamp = timestamp;
        _fromClient = fromClient;
        // A setSelection map that has no anchor or focus makes the factory return null, and that
        // null is added to the list as is.
        operations.forEach(operation -> _operations.add(DefaultDocumentOperationFactory.create(operation)));
    }

    @Override
    public Instant getTimestamp() {
        return _timestamp;
    }

    @Override
    public boolean isFromClient() {
        return _fromClient;
    }

    @Override
    public List<DocumentOperation> getOperations() {
        // The view cannot be changed, but it still shows later add and remove calls on this batch.
        return Collections.unmodifiableList(_operations);
    }

    @Override
    public void addOperation(DocumentOperation operation) {
        _operations.add(operation);
    }

    @Override
    public void addAllOperations(DocumentOperationBatch batch) {
        // Appends the other batch's operations after the existing ones, in their order.
        _operations.addAll(batch.getOperations());
    }

    @Override
    public void removeOperation(DocumentOperation operation) {
        // Removes only the first element that equals the argument, and does nothing if there is
        // none.
        _operations.remove(operation);
    }
}
