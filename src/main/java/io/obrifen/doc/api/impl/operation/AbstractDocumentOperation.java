/*
 * Holds the type tag and path that every operation shares, and leaves apply and reverse to
 * subclasses. The constructor rejects a null path, and JSON fields with no matching property are
 * ignored when an operation is read back.
 */
package io.obrifen.doc.api.impl.operation;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.obrifen.doc.api.DocumentOperation;
import io.obrifen.doc.api.Path;

import java.util.Locale;

/**
 * An abstract implementation of a {@link DocumentOperation}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class AbstractDocumentOperation implements DocumentOperation {
    private final String _type;
    private final Path _path;

    protected AbstractDocumentOperation(String type, Path path) {
        if (path == null) {
            throw new IllegalArgumentException("path cannot be null");
        }
        _type = type;
        _path = path;
    }

    @JsonProperty("type")
    private String getType() {
        // Locale.ROOT keeps the result the same under any default locale, so "INSERT_TEXT" is
        // written as "insert_text"; the factory upper-cases it again when reading.
        return _type.toLowerCase(Locale.ROOT);
    }

    public Path getPath() {
        return _path;
    }

    /**
     * Returns the operation that undoes this one, or null when there is nothing to undo.
     */
    public abstract AbstractDocumentOperation reverse();
}
