/*
 * Holds a paragraph's type, alignment, indent and line height as an immutable value, made by the
 * nested Builder or by Jackson from JSON. A static block builds DEFAULT while defaultInitialized
 * is false, after which the constructor replaces each null argument with DEFAULT's value. Each
 * withX method copies the current values into a Builder, changes one and builds a new instance,
 * leaving the original unchanged.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

public class ParagraphStyle extends AbstractDocumentNodeStyle {
    
    public static final ParagraphStyle DEFAULT;
    
    /**
     * False while DEFAULT is built, when DEFAULT is still null and must not be read.
     */
    private static boolean defaultInitialized = false;
    
    private final Type _type;
    
    private final Align _align;
    
    private final int _indent;
    
    private final double _lineHeight;
    
    static {
        DEFAULT = new Builder().build();
        defaultInitialized = true;
    }
    
    /**
     * Each type carries a fixed font size, e.g. H1 gives 32 and H6 gives 10.72; P and H4 share 16.
     */
    public enum Type {
        P(16),
        H1(32),
        H2(24),
        H3(18.72),
        H4(16),
        H5(13.28),
        H6(10.72);
        
        private final double _fontSize;
        
        private Type(double fontSize) {
            _fontSize = fontSize;
        }
        
        public double getFontSize() {
            return _fontSize;
        }
        
        @Override
        @JsonValue
        public String toString() {
            return super.toString().toLowerCase();
        }
        
        /**
         * A null name returns null, which the constructor then swaps for DEFAULT's type; an
         * unknown name makes valueOf throw IllegalArgumentException.
         */
        @JsonCreator
        private static Type fromString(String value) {
            return value == null ? null : valueOf(value.toUpperCase());
        }
    }
    
    public enum Align {
        LEFT,
        CENTER,
        RIGHT,
        JUSTIFY;
        
        @Override
        @JsonValue
        public String toString() {
            return super.toString().toLowerCase();
        }
        
        @JsonCreator
        private static Align fromString(String value) {
            return value == null ? null : valueOf(value.toUpperCase());
        }
    }
    
    public static class Builder {
        
        /**
         * These starting values (P, LEFT, 0, 1) become DEFAULT's, and so the fallback for absent
         * JSON properties.
         */
        private Type _type = Type.P;
        
        private Align _align = Align.LEFT;
        
        private int _indent = 0;
        
        private double _lineHeight = 1;
        
        public Builder() {
            
        }

        /**
         * Package-private copy used by the withX methods so an edit keeps the other three values.
         */
        Builder(ParagraphStyle style) {
            _type = style._type;
            _align = style._align;
            _indent = style._indent;
            _lineHeight = style._lineHeight;
        }
        
        public Builder setType(Type type) {
            _type = type;
            return this;
        }
        
        public Builder setAlign(Align align) {
            _align = align;
            return this;
        }
        
        public Builder setIndent(int indent) {
            _indent = indent;
            return this;
        }
        
        public Builder setLineHeight(double lineHeight) {
            _lineHeight = lineHeight;
            return this;
        }
        
        public ParagraphStyle build() {
            return new ParagraphStyle(
                _type,
                _align,
                _indent,
                _lineHeight);
        }
    }
    
    /**
     * Missing JSON properties arrive as null; for example {"align":"center"} yields type P, indent
     * 0 and line height 1.
     */
    @JsonCreator
    private ParagraphStyle(@JsonProperty("type") Type type,
                           @JsonProperty("align") Align align,
                           @JsonProperty("indent") Integer indent,
                           @JsonProperty("lineHeight") Double lineHeight) {
        _type = type == null && defaultInitialized ? DEFAULT._type : type;
        _align = align == null && defaultInitialized ? DEFAULT._align : align;
        _indent = indent == null && defaultInitialized ? DEFAULT._indent : indent;
        _lineHeight = lineHeight == null && defaultInitialized ? DEFAULT._lineHeight : lineHeight;
    }
    
    public Type getType() {
        return _type;
    }
    
    public ParagraphStyle withType(Type type) {
        return new Builder(this).setType(type).build();
    }
    
    public Align getAlign() {
        return _align;
    }

    public ParagraphStyle withAlign(Align align) {
        return new Builder(this).setAlign(align).build();
    }
    
    public int getIndent() {
        return _indent;
    }

    public ParagraphStyle withIndent(int indent) {
        return new Builder(this).setIndent(indent).build();
    }
    
    public double getLineHeight() {
        return _lineHeight;
    }

    public ParagraphStyle withLineHeight(double lineHeight) {
        return new Builder(this).setLineHeight(lineHeight).build();
    }
}
