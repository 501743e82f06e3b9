package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.DefaultDocumentNodeFactory;

import java.util.Map;

/**
 * A node operation which removes the specified node from the model.
 */
public class RemoveChildOperation extends AbstractDocumentOperation {
    static final String TYPE = "REMOVE_NODE";

    private final DocumentNode<?, ?, ?> _node;

    /**
     * Constructs a {@link RemoveChildOperation} with the specified path and node.
     *
     * @param path The path of the node to remove.
     * @param node The node to remove.
     */
    public RemoveChildOperation(Path path, DocumentNode<?, ?, ?> node) {
        super(TYPE, path);
        _node = node;
    }

    @JsonCreator
    private RemoveChildOperation(@JsonProperty("path") Path path, @JsonProperty("node") Map<?, ?> node) {
        // The JSON node map is rebuilt into a node so that reverse() can insert it again.
        this(path, DefaultDocumentNodeFactory.create(node));
    }

    public DocumentNode<?, ?, ?> getNode() {
        return _node;
    }

    @Override
    public void apply(DocumentModel model) {
        // A path to the root leaves the model unchanged, since the root has no parent to remove it
        // from.
        if (Path.of().equals(getPath())) {
            // the root node is not removed here
        } else {
            DocumentNode<?, ?, ?> parent = model.getNode(getPath().getParent());
            parent.removeChild(getPath().getLastIndex());
        }
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // The stored node is what makes this undoable; without it the reverse insert would have no
        // content.
        return new AddChildOperation(getPath(), _node);
    }
}
