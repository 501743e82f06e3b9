/*
 * Holds an immutable table cell style made of a background color, four side borders and column and
 * row spans, which can be read from and written to JSON through Jackson annotations. Values come
 * in either through Builder or through the JSON creator. Builder keeps each border side split into
 * size, style and color fields and rebuilds Border objects in build. The JSON creator fills any
 * missing property from DEFAULT. Each with method copies the current style into a Builder, changes
 * one value and builds a new instance, leaving the original as it was. DEFAULT is built once by
 * the static block at the end, and the defaultInitialized flag tells the constructor whether that
 * fallback exists yet.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Represents the style of a table cell.
 */
public class TableCellStyle extends AbstractDocumentNodeStyle {
    /** The default TableCellStyle */
    public static final TableCellStyle DEFAULT;

    /** The default border size */
    public static final double DEFAULT_BORDER_SIZE = 1;

    /** The default border style */
    public static final Border.Style DEFAULT_BORDER_STYLE = Border.Style.SOLID;

    /** The default background color */
    public static final Color DEFAULT_BACKGROUND = null;

    /** The default border color */
    public static final Color DEFAULT_BORDER_COLOR = new Color(209, 213, 219);

    /**
     * False while the static block builds DEFAULT, so the constructor stores its arguments as
     * given instead of reading DEFAULT before it is assigned. It is set to true right after, so
     * later JSON-created styles with missing properties fall back to DEFAULT's values. This
     * declaration must stay above the static block, because static initializers run in textual
     * order and a later false initializer would overwrite the true.
     */
    private static boolean defaultInitialized = false;

    /**
     * Represents the style of the border of a cell.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public static class Border {
        /**
         * The style of the cell border.
         */
        public enum Style {
            NONE,
            DOTTED,
            DASHED,
            SOLID,
            DOUBLE;

            @Override
            @JsonValue
            public String toString() {
                return super.toString().toLowerCase();
            }

            @JsonCreator
            private static Style fromString(String str) {
                // Upper-cases the incoming text before valueOf, so "Dashed" and "dashed" both map
                // to DASHED. Null input yields null, which the Border constructor then replaces
                // with SOLID. An unknown name such as "wavy" makes valueOf throw
                // IllegalArgumentException.
                return str == null ? null : Style.valueOf(str.toUpperCase());
            }
        }

        private final double _size;
        private final Style _style;
        private final Color _color;

        /**
         * Takes boxed or null arguments so JSON can leave out any of size, style and color. Each
         * omitted value becomes DEFAULT_BORDER_SIZE, DEFAULT_BORDER_STYLE or DEFAULT_BORDER_COLOR,
         * so {"style":"dotted"} yields a dotted border of size 1 in color (209, 213, 219).
         */
        @JsonCreator
        public Border(@JsonProperty("size") Double size,
                      @JsonProperty("style") Style style,
                      @JsonProperty("color") Color color) {
            _size = size == null ? DEFAULT_BORDER_SIZE : size;
            _style = style == null ? DEFAULT_BORDER_STYLE : style;
            _color = color == null ? DEFAULT_BORDER_COLOR : color;
        }

        public double getSize() {
            return _size;
        }

        public Style getStyle() {
            return _style;
        }

        public Color getColor() {
            return _color;
        }
    }

    /**
     * Represents the borders of a cell.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    public static class Borders {
        /**
         * Unlike Border's fields, these sides are stored as given with no default, so a JSON
         * borders object that leaves out a side keeps that side null.
         */
        private final Border _top;
        private final Border _right;
        private final Border _bottom;
        private final Border _left;

        @JsonCreator
        public Borders(@JsonProperty("top") Border top,
                       @JsonProperty("right") Border right,
                       @JsonProperty("bottom") Border bottom,
                       @JsonProperty("left") Border left) {
            _top = top;
            _right = right;
            _bottom = bottom;
            _left = left;
        }

        public Border getTop() {
            return _top;
        }

        public Border getRight() {
            return _right;
        }

        public Border getBottom() {
            return _bottom;
        }

        public Border getLeft() {
            return _left;
        }
    }

    /**
     * Keeps each side's size, style and color as separate fields so one attribute can be changed
     * without touching the other two. The field initializers give a fresh Builder exactly the
     * values DEFAULT ends up with.
     */
    public static class Builder {
        private Color _background = DEFAULT_BACKGROUND;

        private double _topBorderSize = DEFAULT_BORDER_SIZE;
        private Border.Style _topBorderStyle = DEFAULT_BORDER_STYLE;
        private Color _topBorderColor = DEFAULT_BORDER_COLOR;

        private double _rightBorderSize = DEFAULT_BORDER_SIZE;
        private Border.Style _rightBorderStyle = DEFAULT_BORDER_STYLE;
        private Color _rightBorderColor = DEFAULT_BORDER_COLOR;

        private double _bottomBorderSize = DEFAULT_BORDER_SIZE;
        private Border.Style _bottomBorderStyle = DEFAULT_BORDER_STYLE;
        private Color _bottomBorderColor = DEFAULT_BORDER_COLOR;

        private double _leftBorderSize = DEFAULT_BORDER_SIZE;
        private Border.Style _leftBorderStyle = DEFAULT_BORDER_STYLE;
        private Color _leftBorderColor = DEFAULT_BORDER_COLOR;

        /**
         * Both spans start at 1, so a built cell covers a single column and a single row unless
         * set otherwise.
         */
        private int _colSpan = 1;
        private int _rowSpan = 1;

        public Builder() {
        }

        /**
         * Copies every value out of an existing style so the with methods can change just one of
         * them. It reads all four sides of style._borders, so each side must be non-null. Only the
         * values are kept, not the Border objects, and build creates fresh ones.
         */
        Builder(TableCellStyle style) {
            _background = style._background;

            _topBorderSize = style._borders.getTop().getSize();
            _topBorderStyle = style._borders.getTop().getStyle();
            _topBorderColor = style._borders.getTop().getColor();

            _rightBorderSize = style._borders.getRight().getSize();
            _rightBorderStyle = style._borders.getRight().getStyle();
            _rightBorderColor = style._borders.getRight().getColor();

            _bottomBorderSize = style._borders.getBottom().getSize();
            _bottomBorderStyle = style._borders.getBottom().getStyle();
            _bottomBorderColor = style._borders.getBottom().getColor();

            _leftBorderSize = style._borders.getLeft().getSize();
            _leftBorderStyle = style._borders.getLeft().getStyle();
            _leftBorderColor = style._borders.getLeft().getColor();

            _colSpan = style._colSpan;
            _rowSpan = style._rowSpan;
        }

        public Builder setBackground(Color background) {
            _background = background;
            return this;
        }

        /**
         * Takes over all twelve border values from borders, replacing any earlier per-side
         * settings. All four sides must be present because each one is read.
         */
        public Builder setBorders(Borders borders) {
            _topBorderSize = borders.getTop().getSize();
            _topBorderStyle = borders.getTop().getStyle();
            _topBorderColor = borders.getTop().getColor();

            _rightBorderSize = borders.getRight().getSize();
            _rightBorderStyle = borders.getRight().getStyle();
            _rightBorderColor = borders.getRight().getColor();

            _bottomBorderSize = borders.getBottom().getSize();
            _bottomBorderStyle = borders.getBottom().getStyle();
            _bottomBorderColor = borders.getBottom().getColor();

            _leftBorderSize = borders.getLeft().getSize();
            _leftBorderStyle = borders.getLeft().getStyle();
            _leftBorderColor = borders.getLeft().getColor();

            return this;
        }

        /**
         * Copies the side's three values rather than keeping the Border, so a later call such as
         * setTopBorderColor still overrides the color set here.
         */
        public Builder setTopBorder(Border border) {
            _topBorderSize = border.getSize();
            _topBorderStyle = border.getStyle();
            _topBorderColor = border.getColor();
            return this;
        }

        public Builder setRightBorder(Border border) {
            _rightBorderSize = border.getSize();
            _rightBorderStyle = border.getStyle();
            _rightBorderColor = border.getColor();
            return this;
        }

        public Builder setBottomBorder(Border border) {
            _bottomBorderSize = border.getSize();
            _bottomBorderStyle = border.getStyle();
            _bottomBorderColor = border.getColor();
            return this;
        }

        public Builder setLeftBorder(Border border) {
            _leftBorderSize = border.getSize();
            _leftBorderStyle = border.getStyle();
            _leftBorderColor = border.getColor();
            return this;
        }

        public Builder setTopBorderSize(double topBorderSize) {
            _topBorderSize = topBorderSize;
            return this;
        }

        /**
         * A null style set here becomes SOLID when build passes it to the Border constructor.
         */
        public Builder setTopBorderStyle(Border.Style topBorderStyle) {
            _topBorderStyle = topBorderStyle;
            return this;
        }

        /**
         * A null color set here does not reach the built object, because build passes it to the
         * Border constructor, which replaces it with DEFAULT_BORDER_COLOR. For example,
         * setTopBorderColor(null) builds a top border colored (209, 213, 219).
         */
        public Builder setTopBorderColor(Color topBorderColor) {
            _topBorderColor = topBorderColor;
            return this;
        }

        public Builder setRightBorderSize(double rightBorderSize) {
            _rightBorderSize = rightBorderSize;
            return this;
        }

        public Builder setRightBorderStyle(Border.Style rightBorderStyle) {
            _rightBorderStyle = rightBorderStyle;
            return this;
        }

        public Builder setRightBorderColor(Color rightBorderColor) {
            _rightBorderColor = rightBorderColor;
            return this;
        }

        public Builder setBottomBorderSize(double bottomBorderSize) {
            _bottomBorderSize = bottomBorderSize;
            return this;
        }

        public Builder setBottomBorderStyle(Border.Style bottomBorderStyle) {
            _bottomBorderStyle = bottomBorderStyle;
            return this;
        }

        public Builder setBottomBorderColor(Color bottomBorderColor) {
            _bottomBorderColor = bottomBorderColor;
            return this;
        }

        public Builder setLeftBorderSize(double leftBorderSize) {
            _leftBorderSize = leftBorderSize;
            return this;
        }

        public Builder setLeftBorderStyle(Border.Style leftBorderStyle) {
            _leftBorderStyle = leftBorderStyle;
            return this;
        }

        public Builder setLeftBorderColor(Color leftBorderColor) {
            _leftBorderColor = leftBorderColor;
            return this;
        }

        public Builder setColSpan(int colSpan) {
            _colSpan = colSpan;
            return this;
        }

        public Builder setRowSpan(int rowSpan) {
            _rowSpan = rowSpan;
            return this;
        }

        /**
         * Creates four new Border objects and one Borders from the split fields on every call, so
         * one Builder can produce several independent styles. The primitive sizes and spans are
         * boxed here, so the constructor never sees them as null on this path.
         */
        public TableCellStyle build() {
            return new TableCellStyle(
                    _background,
                    new Borders(
                            new Border(_topBorderSize, _topBorderStyle, _topBorderColor),
                            new Border(_rightBorderSize, _rightBorderStyle, _rightBorderColor),
                            new Border(_bottomBorderSize, _bottomBorderStyle, _bottomBorderColor),
                            new Border(_leftBorderSize, _leftBorderStyle, _leftBorderColor)
                    ),
                    _colSpan,
                    _rowSpan
            );
        }
    }

    private final Color _background;
    private final Borders _borders;
    private final int _colSpan;
    private final int _rowSpan;

    /**
     * Serves both Builder and Jackson. A null argument is replaced by DEFAULT's value only once
     * defaultInitialized is true. So JSON that leaves out background keeps null, because DEFAULT
     * has no background. JSON that leaves out borders gets DEFAULT's own Borders instance, and
     * JSON that leaves out colSpan or rowSpan gets 1.
     */
    @JsonCreator
    private TableCellStyle(@JsonProperty("background") Color background,
                           @JsonProperty("borders") Borders borders,
                           @JsonProperty("colSpan") Integer colSpan,
                           @JsonProperty("rowSpan") Integer rowSpan) {
        _background = (background == null && defaultInitialized) ? DEFAULT.getBackground() : background;
        _borders = (borders == null && defaultInitialized) ? DEFAULT.getBorders() : borders;
        _colSpan = (colSpan == null && defaultInitialized) ? DEFAULT.getColSpan() : colSpan;
        _rowSpan = (rowSpan == null && defaultInitialized) ? DEFAULT.getRowSpan() : rowSpan;
    }

    public Color getBackground() {
        return _background;
    }

    /**
     * Passing null clears the background: the Builder passes null through, and the constructor's
     * fallback reads DEFAULT's background, which is also null.
     */
    public TableCellStyle withBackground(Color background) {
        return new TableCellStyle.Builder(this).setBackground(background).build();
    }

    public Borders getBorders() {
        return _borders;
    }

    /**
     * The given Borders object is not kept; its values are copied and rebuilt, so the result's
     * getBorders returns a different instance with the same sizes, styles and colors.
     */
    public TableCellStyle withBorders(Borders borders) {
        return new TableCellStyle.Builder(this).setBorders(borders).build();
    }

    public TableCellStyle withTopBorder(Border border) {
        return new TableCellStyle.Builder(this).setTopBorder(border).build();
    }

    public TableCellStyle withRightBorder(Border border) {
        return new TableCellStyle.Builder(this).setRightBorder(border).build();
    }

    public TableCellStyle withBottomBorder(Border border) {
        return new TableCellStyle.Builder(this).setBottomBorder(border).build();
    }

    public TableCellStyle withLeftBorder(Border border) {
        return new TableCellStyle.Builder(this).setLeftBorder(border).build();
    }

    public TableCellStyle withTopBorderSize(double topBorderSize) {
        return new TableCellStyle.Builder(this).setTopBorderSize(topBorderSize).build();
    }

    public TableCellStyle withTopBorderStyle(Border.Style topBorderStyle) {
        return new TableCellStyle.Builder(this).setTopBorderStyle(topBorderStyle).build();
    }

    public TableCellStyle withTopBorderColor(Color topBorderColor) {
        return new TableCellStyle.Builder(this).setTopBorderColor(topBorderColor).build();
    }

    public TableCellStyle withRightBorderSize(double rightBorderSize) {
        return new TableCellStyle.Builder(this).setRightBorderSize(rightBorderSize).build();
    }

    public TableCellStyle withRightBorderStyle(Border.Style rightBorderStyle) {
        return new TableCellStyle.Builder(this).setRightBorderStyle(rightBorderStyle).build();
    }

    public TableCellStyle withRightBorderColor(Color rightBorderColor) {
        return new TableCellStyle.Builder(this).setRightBorderColor(rightBorderColor).build();
    }

    public TableCellStyle withBottomBorderSize(double bottomBorderSize) {
        return new TableCellStyle.Builder(this).setBottomBorderSize(bottomBorderSize).build();
    }

    public TableCellStyle withBottomBorderStyle(Border.Style bottomBorderStyle) {
        return new TableCellStyle.Builder(this).setBottomBorderStyle(bottomBorderStyle).build();
    }

    public TableCellStyle withBottomBorderColor(Color bottomBorderColor) {
        return new TableCellStyle.Builder(this).setBottomBorderColor(bottomBorderColor).build();
    }

    public TableCellStyle withLeftBorderSize(double leftBorderSize) {
        return new TableCellStyle.Builder(this).setLeftBorderSize(leftBorderSize).build();
    }

    public TableCellStyle withLeftBorderStyle(Border.Style leftBorderStyle) {
        return new TableCellStyle.Builder(this).setLeftBorderStyle(leftBorderStyle).build();
    }

    public TableCellStyle withLeftBorderColor(Color leftBorderColor) {
        return new TableCellStyle.Builder(this).setLeftBorderColor(leftBorderColor).build();
    }

    public int getColSpan() {
        return _colSpan;
    }

    public TableCellStyle withColSpan(int colSpan) {
        return new TableCellStyle.Builder(this).setColSpan(colSpan).build();
    }

    public int getRowSpan() {
        return _rowSpan;
    }

    public TableCellStyle withRowSpan(int rowSpan) {
        return new TableCellStyle.Builder(this).setRowSpan(rowSpan).build();
    }

    static {
        // Create the default style
        DEFAULT = new Builder().build();

        // Set only after DEFAULT is assigned, so the Builder call above ran with the fallback off
        // and stored its own values directly. From here on, every constructor call can read
        // DEFAULT.
        defaultInitialized = true;
    }
}
