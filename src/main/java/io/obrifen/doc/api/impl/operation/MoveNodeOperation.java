package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.Path;

/**
 * A node operation which moves a node to the specified new path.
 */
public class MoveNodeOperation extends AbstractDocumentOperation {
    static final String TYPE = "MOVE_NODE";

    private final Path _newPath;

    /**
     * Constructs a {@link MoveNodeOperation} with the specified path and new path.
     *
     * @param path    The path of the node to move.
     * @param newPath The path where the node will be moved to.
     */
    @JsonCreator
    public MoveNodeOperation(@JsonProperty("path") Path path, @JsonProperty("newPath") Path newPath) {
        super(TYPE, path);
        _newPath = newPath;
    }

    public Path getNewPath() {
        return _newPath;
    }

    @Override
    public void apply(DocumentModel model) {
        // The new parent is looked up before the node is detached, so the new path is read against
        // the tree as it stands now.
        DocumentNode newParent = model.getNode(getNewPath().getParent());
        // The node is added under its new parent without being removed from its old place here.
        newParent.addChild(getNewPath().getLastIndex(), model.getNode(getPath()));
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // Swapping the two paths gives the move back to where the node came from.
        return new MoveNodeOperation(_newPath, getPath());
    }
}
