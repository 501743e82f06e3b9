/*
 * Holds an immutable set of text formatting values (colors, font family, size and weight, and five
 * on/off decorations) that can be built in code or read from JSON. Builder keeps plain values, and
 * build hands them to the single JSON-creator constructor. On the way it turns the font size into
 * a string that the constructor parses back, the same path JSON input takes. Properties missing
 * from JSON are filled from DEFAULT, which the static block builds from a fresh Builder before
 * enabling that fallback. Each with method copies this style into a Builder, changes one value and
 * returns a new instance.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents an immutable set of text properties of a document node.
 */
public class TextStyle extends AbstractDocumentNodeStyle {

    /** The default TextStyle */
    public static final TextStyle DEFAULT;

    /**
     * False while the static block builds DEFAULT, so the constructor keeps its arguments instead
     * of reading DEFAULT before it exists. It is true afterwards, which turns on the fallback for
     * missing JSON properties.
     */
    private static boolean defaultInitialized = false;

    /** The default font weight for normal text */
    public static final int FONT_WEIGHT_NORMAL = 400;

    /** The default font weight for bold text */
    public static final int FONT_WEIGHT_BOLD = 700;

    /** The default font family */
    public static final String DEFAULT_FONT_FAMILY = "Arial";

    public static class Builder {
        private Color _backgroundColor = null;
        private Color _color = Color.BLACK;
        private String _fontFamily = DEFAULT_FONT_FAMILY;
        /**
         * Starts at the font size defined by ParagraphStyle.Type.P, so DEFAULT's size follows that
         * paragraph type.
         */
        private double _fontSize = ParagraphStyle.Type.P.getFontSize();
        private int _fontWeight = FONT_WEIGHT_NORMAL;
        /**
         * The five flags start false, so DEFAULT has no decoration.
         */
        private boolean _italic;
        private boolean _strikethrough;
        private boolean _subscript;
        private boolean _superscript;
        private boolean _underline;

        public Builder() {}

        /**
         * Copies every field, including the already parsed font size, so each with method changes
         * only the one value it sets.
         */
        Builder(TextStyle style) {
            _backgroundColor = style._backgroundColor;
            _color = style._color;
            _fontFamily = style._fontFamily;
            _fontSize = style._fontSize;
            _fontWeight = style._fontWeight;
            _italic = style._italic;
            _strikethrough = style._strikethrough;
            _subscript = style._subscript;
            _superscript = style._superscript;
            _underline = style._underline;
        }

        /**
         * Maps true to 700 and false to 400, replacing any weight set earlier, so
         * setFontWeight(600) followed by setBold(false) leaves 400.
         */
        public Builder setBold(boolean bold) {
            _fontWeight = bold ? FONT_WEIGHT_BOLD : FONT_WEIGHT_NORMAL;
            return this;
        }

        public Builder setBackgroundColor(Color backgroundColor) {
            _backgroundColor = backgroundColor;
            return this;
        }

        public Builder setColor(Color color) {
            _color = color;
            return this;
        }

        public Builder setFontFamily(String fontFamily) {
            _fontFamily = fontFamily;
            return this;
        }

        public Builder setFontSize(double fontSize) {
            _fontSize = fontSize;
            return this;
        }

        public Builder setFontWeight(int fontWeight) {
            _fontWeight = fontWeight;
            return this;
        }

        public Builder setItalic(boolean italic) {
            _italic = italic;
            return this;
        }

        public Builder setStrikethrough(boolean strikethrough) {
            _strikethrough = strikethrough;
            return this;
        }

        public Builder setSubscript(boolean subscript) {
            _subscript = subscript;
            return this;
        }

        public Builder setSuperscript(boolean superscript) {
            _superscript = superscript;
            return this;
        }

        public Builder setUnderline(boolean underline) {
            _underline = underline;
            return this;
        }

        /**
         * Converts the size to text with String.valueOf so it goes through the same parsing as
         * JSON input; 14.0 becomes "14.0" and parses back to 14.0.
         */
        public TextStyle build() {
            return new TextStyle(
                    _backgroundColor,
                    _color,
                    _fontFamily,
                    String.valueOf(_fontSize),
                    _fontWeight,
                    _italic,
                    _strikethrough,
                    _subscript,
                    _superscript,
                    _underline
            );
        }
    }

    private final Color _backgroundColor;
    private final Color _color;
    private final String _fontFamily;
    private final double _fontSize;
    private final int _fontWeight;
    private final boolean _italic;
    private final boolean _strikethrough;
    private final boolean _subscript;
    private final boolean _superscript;
    private final boolean _underline;

    /**
     * Takes fontSize as a String so JSON may give either a bare number or a value with a px
     * suffix. Each null argument takes DEFAULT's value once defaultInitialized is true. So {}
     * yields black Arial text at the paragraph size, with weight 400, no background and no
     * decorations.
     */
    @JsonCreator
    private TextStyle(@JsonProperty("backgroundColor") Color backgroundColor,
                      @JsonProperty("color") Color color,
                      @JsonProperty("fontFamily") String fontFamily,
                      @JsonProperty("fontSize") String fontSizeStr,
                      @JsonProperty("fontWeight") Integer fontWeight,
                      @JsonProperty("italic") Boolean italic,
                      @JsonProperty("strikethrough") Boolean strikethrough,
                      @JsonProperty("subscript") Boolean subscript,
                      @JsonProperty("superscript") Boolean superscript,
                      @JsonProperty("underline") Boolean underline) {
        _backgroundColor = (backgroundColor == null && defaultInitialized) ? DEFAULT.getBackgroundColor() : backgroundColor;
        _color = (color == null && defaultInitialized) ? DEFAULT.getColor() : color;
        _fontFamily = (fontFamily == null && defaultInitialized) ? DEFAULT.getFontFamily() : fontFamily;

        if (fontSizeStr == null && defaultInitialized) {
            _fontSize = DEFAULT.getFontSize();
        } else {
            // Removes every "px" occurrence before parsing, so "16px" becomes "16" and parses to
            // 16.0.
            if (fontSizeStr.endsWith("px")) {
                fontSizeStr = fontSizeStr.replace("px", "");
            }
            // Text that cannot be parsed, such as "large", makes parseDouble throw. This rethrows
            // it as IllegalArgumentException with the text, after px removal, in the message.
            try {
                _fontSize = Double.parseDouble(fontSizeStr);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid font size: " + fontSizeStr);
            }
        }

        // Boxed types let absent JSON fields be told apart from given values: an explicit false or
        // 0 is kept, and only null falls back.
        _fontWeight = (fontWeight == null && defaultInitialized) ? DEFAULT.getFontWeight() : fontWeight;
        _italic = (italic == null && defaultInitialized) ? DEFAULT.isItalic() : italic;
        _strikethrough = (strikethrough == null && defaultInitialized) ? DEFAULT.isStrikethrough() : strikethrough;
        _subscript = (subscript == null && defaultInitialized) ? DEFAULT.isSubscript() : subscript;
        _superscript = (superscript == null && defaultInitialized) ? DEFAULT.isSuperscript() : superscript;
        _underline = (underline == null && defaultInitialized) ? DEFAULT.isUnderline() : underline;
    }

    /**
     * Derived from the weight rather than stored, so JSON carries only fontWeight. Any weight of
     * 700 or more counts as bold, so 900 is bold and 600 is not.
     */
    @JsonIgnore
    public boolean isBold() { return _fontWeight >= FONT_WEIGHT_BOLD; }

    public TextStyle withBold(boolean bold) {
        return new TextStyle.Builder(this).setBold(bold).build();
    }

    public Color getBackgroundColor() {
        return _backgroundColor;
    }

    public TextStyle withBackgroundColor(Color backgroundColor) {
        return new TextStyle.Builder(this).setBackgroundColor(backgroundColor).build();
    }

    public Color getColor() {
        return _color;
    }

    /**
     * A null color is not stored. The constructor treats it like a missing JSON property and
     * substitutes DEFAULT's black, so withColor(null) returns black text.
     */
    public TextStyle withColor(Color color) {
        return new TextStyle.Builder(this).setColor(color).build();
    }

    public String getFontFamily() {
        return _fontFamily;
    }

    /**
     * Likewise, a null family becomes DEFAULT's "Arial".
     */
    public TextStyle withFontFamily(String fontFamily) {
        return new TextStyle.Builder(this).setFontFamily(fontFamily).build();
    }

    public double getFontSize() {
        return _fontSize;
    }

    public TextStyle withFontSize(double fontSize) {
        return new TextStyle.Builder(this).setFontSize(fontSize).build();
    }

    public int getFontWeight() {
        return _fontWeight;
    }

    public TextStyle withFontWeight(int fontWeight) {
        return new TextStyle.Builder(this).setFontWeight(fontWeight).build();
    }

    public boolean isItalic() {
        return _italic;
    }

    public TextStyle withItalic(boolean italic) {
        return new TextStyle.Builder(this).setItalic(italic).build();
    }

    public boolean isStrikethrough() {
        return _strikethrough;
    }

    public TextStyle withStrikethrough(boolean strikethrough) {
        return new TextStyle.Builder(this).setStrikethrough(strikethrough).build();
    }

    public boolean isSubscript() {
        return _subscript;
    }

    public TextStyle withSubscript(boolean subscript) {
        return new TextStyle.Builder(this).setSubscript(subscript).build();
    }

    public boolean isSuperscript() {
        return _superscript;
    }

    public TextStyle withSuperscript(boolean superscript) {
        return new TextStyle.Builder(this).setSuperscript(superscript).build();
    }

    public boolean isUnderline() {
        return _underline;
    }

    public TextStyle withUnderline(boolean underline) {
        return new TextStyle.Builder(this).setUnderline(underline).build();
    }

    static {
        // Create the default style
        DEFAULT = new TextStyle.Builder().build();

        // Set only after DEFAULT exists; before this line, the Builder's own values went into
        // DEFAULT unchanged.
        defaultInitialized = true;
    }
}
