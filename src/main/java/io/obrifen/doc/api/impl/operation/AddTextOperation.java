package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.TextNode;

/**
 * A text operation which inserts text at a specified offset within a {@link TextNode}.
 */
public class AddTextOperation extends AbstractDocumentOperation {
    static final String TYPE = "INSERT_TEXT";

    private final int _offset;
    private final String _text;

    /**
     * Constructs a {@link AddTextOperation} with the specified path, offset and text.
     *
     * @param path   The path of the {@link TextNode} to modify.
     * @param offset The offset at which the text is inserted.
     * @param text   The text to insert.
     */
    @JsonCreator
    public AddTextOperation(@JsonProperty("path") Path path, @JsonProperty("offset") int offset, @JsonProperty("text") String text) {
        super(TYPE, path);
        _offset = offset;
        _text = text;
    }

    public int getOffset() {
        return _offset;
    }

    public String getText() {
        return _text;
    }

    @Override
    public void apply(DocumentModel model) {
        // The node at the path must be a TextNode, or the cast throws a ClassCastException.
        TextNode span = (TextNode) model.getNode(getPath());
        span.addText(_offset, _text);
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // Removing the same text at the same offset undoes the insert; for "abc" inserted at
        // offset 2, the reverse removes offsets 2 to 5.
        return new RemoveTextOperation(getPath(), _offset, _text);
    }
}
