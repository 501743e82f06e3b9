package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;

import java.util.Map;

/**
 * A node operation which merges the specified node into its previous sibling.
 */
public class MergeChildOperation extends AbstractDocumentOperation {
    static final String TYPE = "MERGE_NODE";

    /**
     * This is kept only so that reverse() can split the merged node again at the same place.
     */
    private final int _position;
    private final Map<Object, Object> _properties;

    /**
     * Constructs a {@link MergeChildOperation} with the specified path, position and properties.
     *
     * @param path     The path of the child to merge into its previous sibling.
     * @param position The split position used when reverting this operation, this should match property "position" of the {@link SplitChildOperation}.
     * @param properties The properties of the second child which will be restored when reverting this operation.
     */
    @JsonCreator
    public MergeChildOperation(@JsonProperty("path") Path path, @JsonProperty("position") int position,
                               @JsonProperty("properties") Map<Object, Object> properties) {
        super(TYPE, path);
        _position = position;
        _properties = properties;
    }

    public int getPosition() {
        return _position;
    }

    public Map<Object, Object> getProperties() {
        return _properties;
    }

    @Override
    public void apply(DocumentModel model) {
        AbstractDocumentNode<?, ?, ?> parent = (AbstractDocumentNode<?, ?, ?>) model.getNode(getPath().getParent());
        // The node at the last index is merged into the child just before it, so that index must
        // be at least 1.
        parent.mergeChildToPreviousChild(getPath().getLastIndex());
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // The merged node sits at the previous sibling's path; splitting it at the saved position
        // with the saved properties brings back the second child. For path [0,3], the split
        // targets [0,2].
        return new SplitChildOperation(getPath().getPreviousSibling(), _position, _properties);
    }
}
