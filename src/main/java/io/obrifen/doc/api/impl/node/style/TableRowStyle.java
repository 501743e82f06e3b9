/*
 * Holds an immutable table row style whose only value is a nullable size, created through Builder
 * or by Jackson; withSize copies the current style through a Builder into a new instance.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The style for a table row.
 */
public class TableRowStyle extends AbstractDocumentNodeStyle {
    /** The default TableRowStyle */
    public static final TableRowStyle DEFAULT;

    private static boolean defaultInitialized = false;

    public static class Builder {
        private Double _size = null;

        public Builder() {
        }

        Builder(TableRowStyle style) {
            _size = style._size;
        }

        public Builder setSize(Double size) {
            _size = size;
            return this;
        }

        public TableRowStyle build() {
            return new TableRowStyle(_size);
        }
    }

    private final Double _size;

    @JsonCreator
    private TableRowStyle(@JsonProperty("size") Double size) {
        // Before the static block finishes, the flag is false and size is kept as given.
        // Afterwards a null size is taken from DEFAULT, whose size is itself null, so both an
        // absent size and an explicit null give null.
        _size = (size == null && defaultInitialized) ? DEFAULT.getSize(): size;
    }

    public Double getSize() {
        return _size;
    }

    public TableRowStyle withSize(Double size) {
        return new TableRowStyle.Builder(this).setSize(size).build();
    }

    static {
        // Create the default style
        DEFAULT = new TableRowStyle.Builder().build();

        defaultInitialized = true;
    }
}
