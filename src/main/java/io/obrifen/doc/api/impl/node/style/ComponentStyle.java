/*
 * Describes how an embedded component is sized, wrapped against text and placed, as an immutable
 * value made by the nested Builder or by Jackson from JSON. A static block builds DEFAULT from the
 * builder's starting values while defaultInitialized is false, then sets the flag so that later
 * constructions, such as Jackson ones, fill each absent property from DEFAULT. Every withX method
 * copies the current values into a Builder, runs one setter and builds a new instance, so the
 * setters' placement rules also apply to single-field edits.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.obrifen.doc.api.impl.node.AbstractDocumentNode;
import io.obrifen.doc.api.impl.node.ParagraphNode;

import java.lang.reflect.Field;

public class ComponentStyle extends AbstractDocumentNodeStyle {
    
    public static final ComponentStyle DEFAULT;
    
    /**
     * Stays false while DEFAULT itself is being built, because DEFAULT is still null then and
     * reading its fields would throw.
     */
    private static boolean defaultInitialized = false;
    
    private final boolean _deletable;
    
    private final double _width;
    
    private final double _height;
    
    private final TextWrap _textWrap;
    
    /**
     * Node class a floating component is offset against; besides its getter it reaches JSON as
     * offsetParentType through getOffsetParentType.
     */
    private final Class<? extends AbstractDocumentNode<?,?,?>> _offsetParentClass;
    
    /**
     * The builder keeps this null whenever left or top is set, and clears left and top when this
     * is set.
     */
    private final Position _position;
    
    /**
     * Boxed so that null can mean no explicit offset.
     */
    private final Double _left;
    
    private final Double _top;
    
    static {
        // Static initializers run in textual order, so defaultInitialized is already false here;
        // the builder boxes its primitives, so nothing falls back to the still-null DEFAULT.
        DEFAULT = new Builder().build();
        defaultInitialized = true;
    }
    
    public enum TextWrap {
        INLINE,
        BREAK_TEXT,
        BEHIND_TEXT,
        IN_FRONT_OF_TEXT;
        
        /**
         * Lowercase names are the JSON form, e.g. BEHIND_TEXT is written as behind_text.
         */
        @Override
        @JsonValue
        public String toString() {
            return super.toString().toLowerCase();
        }
        
        /**
         * Inverse of toString: uppercases before valueOf, so inline and INLINE both parse; a name
         * outside the enum makes valueOf throw IllegalArgumentException.
         */
        @JsonCreator
        private static TextWrap fromString(String name) {
            return valueOf(name.toUpperCase());
        }
    }
    
    public enum Position {
        BEFORE_START,
        BEFORE_CENTER,
        BEFORE_END,
        AFTER_START,
        AFTER_CENTER,
        AFTER_END,
        START_BEFORE,
        START_CENTER,
        START_AFTER,
        END_BEFORE,
        END_CENTER,
        END_AFTER,
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        MIDDLE_LEFT,
        MIDDLE_CENTER,
        MIDDLE_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT;
        
        @Override
        @JsonValue
        public String toString() {
            return super.toString().toLowerCase();
        }
        
        @JsonCreator
        private static Position fromString(String name) {
            return valueOf(name.toUpperCase());
        }
    }
    
    public static class Builder {
        
        private boolean _deletable = true;
        
        /**
         * Width and height start at -1 and are passed to build unchanged; no range check is made.
         */
        private double _width = -1;
        
        private double _height = -1;
        
        private TextWrap _textWrap = TextWrap.INLINE;
        
        private Class<? extends AbstractDocumentNode<?,?,?>> _offsetParentClass;
        
        private Position _position;
        
        private Double _top = null;
        
        private Double _left = null;
        
        public Builder() {
            
        }
        
        /**
         * Copies every field so a withX call changes only what its one setter touches.
         */
        private Builder(ComponentStyle style) {
            _deletable = style._deletable;
            _width = style._width;
            _height = style._height;
            _textWrap = style._textWrap;
            _offsetParentClass = style._offsetParentClass;
            _position = style._position;
            _top = style._top;
            _left = style._left;
        }
        
        public Builder setDeletable(boolean deletable) {
            _deletable = deletable;
            return this;
        }
        
        public Builder setWidth(double width) {
            _width = width;
            return this;
        }
        
        public Builder setHeight(double height) {
            _height = height;
            return this;
        }
        
        /**
         * Floating wraps need an anchor: a missing parent class becomes ParagraphNode, and only
         * when neither position nor offsets were chosen does the position become TOP_LEFT. Values
         * already set are kept, and choosing INLINE or BREAK_TEXT later clears neither.
         */
        public Builder setTextWrap(TextWrap textWrap) {
            _textWrap = textWrap;
            if (TextWrap.BEHIND_TEXT.equals(textWrap) || TextWrap.IN_FRONT_OF_TEXT.equals(textWrap)) {
                if (_offsetParentClass == null) {
                    _offsetParentClass = ParagraphNode.class;
                }
                if (_position == null && _top == null && _left == null) {
                    _position = Position.TOP_LEFT;
                }
            }
            return this;
        }
        
        public Builder setOffsetParentClass(Class<? extends AbstractDocumentNode<?,?,?>> offsetParentClass) {
            _offsetParentClass = offsetParentClass;
            return this;
        }
        
        /**
         * Choosing a named position drops any explicit offsets.
         */
        public Builder setPosition(Position position) {
            _position = position;
            _left = null;
            _top = null;
            return this;
        }
        
        /**
         * An explicit offset replaces the named position and fills a missing top with 0.0, e.g.
         * setLeft(12) on a new builder gives left 12.0, top 0.0 and position null.
         */
        public Builder setLeft(double left) {
            _left = left;
            if (_top == null) {
                _top = 0.0;
            }
            _position = null;
            return this;
        }
        
        /**
         * Mirror of setLeft: a missing left becomes 0.0 and the position is cleared.
         */
        public Builder setTop(double top) {
            _top = top;
            if (_left == null) {
                _left = 0.0;
            }
            _position = null;
            return this;
        }
        
        public ComponentStyle build() {
            return new ComponentStyle(_deletable, _width, _height, _textWrap, _offsetParentClass, _position, _left, _top);
        }
    }
    
    /**
     * A property absent from the JSON arrives here as null and, once DEFAULT exists, takes
     * DEFAULT's value, e.g. {"width":100} yields deletable true, height -1 and textWrap INLINE.
     * This path applies none of the builder setters' placement rules.
     */
    @JsonCreator
    private ComponentStyle(@JsonProperty("deletable") Boolean deletable,
                           @JsonProperty("width") Double width,
                           @JsonProperty("height") Double height,
                           @JsonProperty("textWrap") TextWrap textWrap,
                           @JsonProperty("offsetParentClass") Class<? extends AbstractDocumentNode<?,?,?>> offsetParentClass,
                           @JsonProperty("position") Position position,
                           @JsonProperty("left") Double left,
                           @JsonProperty("top") Double top) {
        _deletable = deletable == null && defaultInitialized ? DEFAULT._deletable : deletable;
        _width = width == null && defaultInitialized ? DEFAULT._width : width;
        _height = height == null && defaultInitialized ? DEFAULT._height : height;
        _textWrap = textWrap == null && defaultInitialized ? DEFAULT._textWrap : textWrap;
        _offsetParentClass = offsetParentClass == null && defaultInitialized ? DEFAULT._offsetParentClass : offsetParentClass;
        _position = position == null && defaultInitialized ? DEFAULT._position : position;
        _left = left == null && defaultInitialized ? DEFAULT._left : left;
        _top = top == null && defaultInitialized ? DEFAULT._top : top;
    }
    
    public boolean isDeletable() {
        return _deletable;
    }
    
    public ComponentStyle withDeletable(boolean deletable) {
        return new Builder(this).setDeletable(deletable).build();
    }
    
    public double getWidth() {
        return _width;
    }
    
    public ComponentStyle withWidth(double width) {
        return new Builder(this).setWidth(width).build();
    }
    
    public double getHeight() {
        return _height;
    }

    public ComponentStyle withHeight(double height) {
        return new Builder(this).setHeight(height).build();
    }
    
    public TextWrap getTextWrap() {
        return _textWrap;
    }

    public ComponentStyle withTextWrap(TextWrap textWrap) {
        return new Builder(this).setTextWrap(textWrap).build();
    }
    
    public Class<? extends AbstractDocumentNode<?,?,?>> getOffsetParentClass() {
        return _offsetParentClass;
    }
    
    public ComponentStyle withOffsetParentClass(Class<? extends AbstractDocumentNode<?,?,?>> offsetParentClass) {
        return new Builder(this).setOffsetParentClass(offsetParentClass).build();
    }
    
    /**
     * Reads the static TYPE field declared directly on the parent class (getDeclaredField skips
     * inherited fields) and yields null when there is no parent class or no such field.
     */
    @JsonProperty(value = "offsetParentType")
    private String getOffsetParentType() {
        try {
            if (_offsetParentClass == null) {
                return null;
            }
            final Field field = _offsetParentClass.getDeclaredField("TYPE");
            // Lets the read succeed even when TYPE is not public.
            field.setAccessible(true);
            // A null receiver is enough because TYPE is read as a static field.
            return (String)field.get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }
    
    public Position getPosition() {
        return _position;
    }
    
    public ComponentStyle withPosition(Position position) {
        return new Builder(this).setPosition(position).build();
    }
    
    public Double getLeft() {
        return _left;
    }
    
    /**
     * Goes through setLeft, so the result has no named position and a top of 0.0 if none was set.
     */
    public ComponentStyle withLeft(double left) {
        return new Builder(this).setLeft(left).build();
    }
    
    public Double getTop() {
        return _top;
    }
    
    public ComponentStyle withTop(double top) {
        return new Builder(this).setTop(top).build();
    }
}
