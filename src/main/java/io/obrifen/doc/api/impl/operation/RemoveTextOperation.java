package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentModel;
import io.obrifen.doc.api.Path;
import io.obrifen.doc.api.impl.node.TextNode;

/**
 * A text operation which removes a given text from a specified offset within a {@link TextNode}.
 */
public class RemoveTextOperation extends AbstractDocumentOperation {
    static final String TYPE = "REMOVE_TEXT";

    private final int _offset;
    private final String _text;

    /**
     * Constructs a {@link RemoveTextOperation} with the specified path, offset and text to remove.
     *
     * @param path   The path of the {@link TextNode} to modify.
     * @param offset The offset within the {@link TextNode} where the text is removed.
     * @param text   The text to remove.
     */
    @JsonCreator
    public RemoveTextOperation(@JsonProperty("path") Path path, @JsonProperty("offset") int offset, @JsonProperty("text") String text) {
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
        TextNode span = (TextNode) model.getNode(getPath());
        // The end offset comes from the text length; removing "abc" at offset 2 removes offsets 2
        // to 5, so the text must match what is there.
        span.removeText(_offset, _offset + _text.length());
    }

    @Override
    public AbstractDocumentOperation reverse() {
        // Inserting the same text at the same offset restores what was removed.
        return new AddTextOperation(getPath(), _offset, _text);
    }
}
