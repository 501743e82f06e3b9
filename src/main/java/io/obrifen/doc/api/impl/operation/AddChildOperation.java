package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.DefaultDocumentNodeFactory;

import java.util.Map;

/**
 * A node operation which adds a new child node to the model.
 */
public class AddChildOperation extends AbstractDocumentOperation {
    /**
     * This name, lower-cased, is the JSON "type" value and the key the factory uses to pick this
     * class.
     */
    static final String TYPE = "INSERT_NODE";

    private final DocumentNode<?, ?, ?> _node;

    /**
     * Constructs a {@link AddChildOperation} with the specified path and node.
     *
     * @param path The path of the new node.
     * @param node The node to add.
     */
    public AddChildOperation(Path path, DocumentNode<?, ?, ?> node) {
        super(TYPE, path);
        _node = node;
    }

    @JsonCreator
    private AddChildOperation(@JsonProperty("path") Path path, @JsonProperty("node") Map<?, ?> node) {
        // The JSON form carries the node as a map, so the node factory rebuilds the node before
        // the public constructor runs.
        this(path, DefaultDocumentNodeFactory.create(node));
    }

    public DocumentNode<?, ?, ?> getNode() {
        return _node;
    }

    @Override
    public void apply(DocumentModel model) {
        // The empty path stands for the root, which has no parent, so the node replaces the root
        // instead of being added as a child.
        if (Path.of().equals(getPath())) {
            model.setRoot(getNode());
        } else {
            DocumentNode parent = model.getNode(getPath().getParent());
            // The last index of the path is the position the node takes among the parent's
            // children.
            parent.addChild(getPath().getLastIndex(), getNode());
        }
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // The same path and node are kept so the removal targets exactly the node this operation
        // inserted.
        return new RemoveChildOperation(getPath(), _node);
    }
}
