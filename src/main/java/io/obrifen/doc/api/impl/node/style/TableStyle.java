/*
 * Holds an immutable table style made of a left margin and an optional array of column sizes,
 * created through Builder or by Jackson. Each with method copies the current values into a Builder
 * and builds a new instance. Missing JSON properties fall back to DEFAULT, whose margin is 0 and
 * whose column sizes are null.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the style of a table.
 */
public class TableStyle extends AbstractDocumentNodeStyle {
    /** The default TableStyle */
    public static final TableStyle DEFAULT;

    private static boolean defaultInitialized = false;

    public static class Builder {
        private double _marginLeft = 0;
        private double[] _colSizes = null;

        public Builder() {
        }

        Builder(TableStyle style) {
            _marginLeft = style._marginLeft;
            // Only the array reference is copied, so the source style, this Builder and the styles
            // it builds share one colSizes array. Changing an element through getColSizes on any
            // of them is seen by all.
            _colSizes = style._colSizes;
        }

        public Builder setMarginLeft(double marginLeft) {
            _marginLeft = marginLeft;
            return this;
        }

        public Builder setColSizes(double[] colSizes) {
            _colSizes = colSizes;
            return this;
        }

        public TableStyle build () {
            return new TableStyle(_marginLeft, _colSizes);
        }
    }

    private final double _marginLeft;
    private final double[] _colSizes;

    @JsonCreator
    private TableStyle(@JsonProperty("marginLeft") Double marginLeft,
                       @JsonProperty("colSizes") double[] colSizes) {
        // A missing marginLeft in JSON becomes DEFAULT's 0. The Builder always passes a boxed
        // double, so this fallback applies only to Jackson input.
        _marginLeft = (marginLeft == null && defaultInitialized) ? DEFAULT.getMarginLeft() : marginLeft;
        _colSizes = (colSizes == null && defaultInitialized) ? DEFAULT.getColSizes() : colSizes;
    }

    public double getMarginLeft() {
        return _marginLeft;
    }

    public TableStyle withMarginLeft(double marginLeft) {
        return new TableStyle.Builder(this).setMarginLeft(marginLeft).build();
    }

    public double[] getColSizes() {
        return _colSizes;
    }

    public TableStyle withColSizes(double[] colSizes) {
        return new TableStyle.Builder(this).setColSizes(colSizes).build();
    }

    static {
        // Create the default style
        DEFAULT = new TableStyle.Builder().build();

        defaultInitialized = true;
    }
}
