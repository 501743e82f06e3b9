package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentNodeStyle;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.style.DefaultDocumentNodeStyleFactory;

import java.util.Map;

/**
 * A node operation which splits the specified node in two.
 */
public class SplitChildOperation extends AbstractDocumentOperation {
    static final String TYPE = "SPLIT_NODE";

    private final int _position;
    /**
     * These properties go to the new node made by the split, not to the node that is split.
     */
    private final Map<Object, Object> _properties;

    /**
     * Constructs a {@link SplitChildOperation} with the specified path, position, and properties of the newly created node.
     *
     * @param path       The path of the child to split.
     * @param position   The position within the child where it is split.
     * @param properties The properties to set on the newly created child.
     */
    @JsonCreator
    public SplitChildOperation(@JsonProperty("path") Path path, @JsonProperty("position") int position, @JsonProperty("properties") Map<Object, Object> properties) {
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
        // After the split the original index holds the first part, and the second part becomes the
        // next sibling.
        parent.splitChildToPreviousChild(getPath().getLastIndex(), _position);

        // node has been split, apply properties to the new node
        DocumentNode node = model.getNode(getPath().getNextSibling());
        DocumentNodeStyle style = DefaultDocumentNodeStyleFactory.create(_properties, node.getClass());
        // When the style factory returns null, the new node keeps the style the split gave it.
        if (style != null) {
            node.setStyle(style);
        }
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // The split's second part sits at the next sibling, so merging it back with the same
        // position and properties undoes the split; for path [0,2], the merge targets [0,3].
        return new MergeChildOperation(getPath().getNextSibling(), _position, _properties);
    }
}
