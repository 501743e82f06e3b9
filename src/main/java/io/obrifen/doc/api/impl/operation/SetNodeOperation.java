package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.DocumentNode;
import io.obrifen.doc.api.DocumentNodeStyle;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.SectionNode;
import io.obrifen.doc.api.impl.node.style.DefaultDocumentNodeStyleFactory;
import io.obrifen.doc.api.impl.util.ObjectMapperUtil;

import java.util.Map;

/**
 * A node operation which modifies the properties of the specified node.
 */
public class SetNodeOperation extends AbstractDocumentOperation {
    static final String TYPE = "SET_NODE";

    /**
     * This is null when built from JSON; apply() always looks the node up by path and never uses
     * this field.
     */
    private final DocumentNode<?, ?, ?> _node;
    private final Map<Object, Object> _properties;
    private final Map<Object, Object> _newProperties;

    /**
     * Constructs a {@link SetNodeOperation} with the specified path, properties and new properties.
     *
     * @param path          The path of the node to modify.
     * @param properties    The old properties to update.
     * @param newProperties The new properties after the update.
     */
    @JsonCreator
    private SetNodeOperation(@JsonProperty("path") Path path, @JsonProperty("properties") Map<Object, Object> properties,
                             @JsonProperty("newProperties") Map<Object, Object> newProperties) {
        // The JSON form has no node reference, so null is passed and apply() finds the node by
        // path.
        this(path, null, properties, newProperties);
    }

    public SetNodeOperation(Path path, DocumentNode<?, ?, ?> node, Map<Object, Object> properties, Map<Object, Object> newProperties) {
        super(TYPE, path);
        _node = node;
        _properties = properties;
        _newProperties = newProperties;
    }

    public DocumentNode<?, ?, ?> getNode() {
        return _node;
    }

    public Map<Object, Object> getProperties() {
        return _properties;
    }

    public Map<Object, Object> getNewProperties() {
        return _newProperties;
    }

    @Override
    public void apply(DocumentModel model) {
        // rebuild the style from the current and the new properties
        DocumentNode node = model.getNode(getPath());
        // The current style is turned into a property map so that old keys can be removed and new
        // ones laid over them.
        Map<Object, Object> allProperties = ObjectMapperUtil.toJSON(node.getStyle());
        // Only the keys of the old properties count here; their values are not compared against
        // the current style.
        allProperties.keySet().removeAll(_properties.keySet()); // remove old properties
        allProperties.putAll(_newProperties); // add new properties
        DocumentNodeStyle newStyle = DefaultDocumentNodeStyleFactory.create(allProperties, node.getClass());
        // When the style factory returns null, the node keeps its existing style.
        if (newStyle != null) {
            node.setStyle(newStyle);
        }

        // a section's headers and footers are given under their own keys
        if (node instanceof SectionNode) {
            ((SectionNode) node).setHeadersAndFooters(_newProperties);
        }

        // update attributes if given
        Object attributes = _newProperties.get("attributes");
        // Attributes are replaced only when given as a map and the node is an
        // AbstractDocumentNode; otherwise they are left unchanged.
        if (attributes instanceof Map && node instanceof AbstractDocumentNode) {
            ((AbstractDocumentNode) node).setAttributes((Map<String, Object>) attributes);
        }
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // The reverse swaps the old and new properties and has no node reference, just like an
        // operation read from JSON.
        return new SetNodeOperation(getPath(), _newProperties, _properties);
    }
}
