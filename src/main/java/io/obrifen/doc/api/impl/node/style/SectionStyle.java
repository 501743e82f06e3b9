/*
 * Holds a section's page height, page width and four margins as an immutable value, made by the
 * nested Builder or by Jackson from JSON. A static block builds DEFAULT from the builder's
 * starting values while defaultInitialized is false; afterwards the constructor replaces any null
 * argument with DEFAULT's value. Every withX method copies all six values into a Builder, changes
 * one and builds a new instance, so the original is never modified.
 */
package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SectionStyle extends AbstractDocumentNodeStyle {
    
    public static final SectionStyle DEFAULT;
    
    /**
     * Set only after DEFAULT exists, since the constructor must not read DEFAULT's fields while
     * DEFAULT is still null.
     */
    private static boolean defaultInitialized = false;
    
    private final double _pageHeight;
    
    private final double _pageWidth;
    
    private final double _marginTop;
    
    private final double _marginRight;
    
    private final double _marginBottom;
    
    private final double _marginLeft;
    
    static {
        // Static initializers run in textual order, so defaultInitialized is already false here;
        // the builder boxes its doubles, so no fallback to the null DEFAULT is attempted.
        DEFAULT = new Builder().build();
        defaultInitialized = true;
    }
    
    public static class Builder {
        
        /**
         * Starting page size, with an equal margin of 2.54 on every side; these become DEFAULT's
         * values.
         */
        private double _pageHeight = 29.7;
        
        private double _pageWidth = 20.99;
        
        private double _marginTop = 2.54;
        
        private double _marginRight = 2.54;
        
        private double _marginBottom = 2.54;
        
        private double _marginLeft = 2.54;
        
        public Builder() {
            
        }
        
        /**
         * Package-private copy constructor behind the withX methods, carrying over all six values.
         */
        Builder(SectionStyle style) {
            _pageHeight = style._pageHeight;
            _pageWidth = style._pageWidth;
            _marginTop = style._marginTop;
            _marginRight = style._marginRight;
            _marginBottom = style._marginBottom;
            _marginLeft = style._marginLeft;
        }
        
        /**
         * Setters accept any double; neither they nor build check ranges or whether the margins
         * fit the page.
         */
        public Builder setPageHeight(double pageHeight) {
            _pageHeight = pageHeight;
            return this;
        }
        
        public Builder setPageWidth(double pageWidth) {
            _pageWidth = pageWidth;
            return this;
        }
        
        public Builder setMarginTop(double marginTop) {
            _marginTop = marginTop;
            return this;
        }
        
        public Builder setMarginRight(double marginRight) {
            _marginRight = marginRight;
            return this;
        }
        
        public Builder setMarginBottom(double marginBottom) {
            _marginBottom = marginBottom;
            return this;
        }

        public Builder setMarginLeft(double marginLeft) {
            _marginLeft = marginLeft;
            return this;
        }
        
        public SectionStyle build() {
            return new SectionStyle(
               _pageHeight,
               _pageWidth,
               _marginTop,
               _marginRight,
               _marginBottom,
               _marginLeft);
        }
    }
    
    /**
     * Each property absent from the JSON comes in as null and takes DEFAULT's value, e.g.
     * {"marginTop":1} yields a 29.7 by 20.99 page with the other three margins at 2.54.
     */
    @JsonCreator
    private SectionStyle(@JsonProperty("pageHeight") Double pageHeight,
                         @JsonProperty("pageWidth") Double pageWidth,
                         @JsonProperty("marginTop") Double marginTop,
                         @JsonProperty("marginRight") Double marginRight,
                         @JsonProperty("marginBottom") Double marginBottom,
                         @JsonProperty("marginLeft") Double marginLeft) {
        _pageHeight = pageHeight == null && defaultInitialized ? DEFAULT._pageHeight : pageHeight;
        _pageWidth = pageWidth == null && defaultInitialized ? DEFAULT._pageWidth : pageWidth;
        _marginTop = marginTop == null && defaultInitialized ? DEFAULT._marginTop : marginTop;
        _marginRight = marginRight == null && defaultInitialized ? DEFAULT._marginRight : marginRight;
        _marginBottom = marginBottom == null && defaultInitialized ? DEFAULT._marginBottom : marginBottom;
        _marginLeft = marginLeft == null && defaultInitialized ? DEFAULT._marginLeft : marginLeft;
    }

    public double getPageHeight() {
        return _pageHeight;
    }
    
    /**
     * Returns a new style; this instance keeps its page height.
     */
    public SectionStyle withPageHeight(double pageHeight) {
        return new Builder(this).setPageHeight(pageHeight).build();
    }
    
    public double getPageWidth() {
        return _pageWidth;
    }

    public SectionStyle withPageWidth(double pageWidth) {
        return new Builder(this).setPageWidth(pageWidth).build();
    }
    
    public double getMarginTop() {
        return _marginTop;
    }

    public SectionStyle withMarginTop(double marginTop) {
        return new Builder(this).setMarginTop(marginTop).build();
    }
    
    public double getMarginRight() {
        return _marginRight;
    }

    public SectionStyle withMarginRight(double marginRight) {
        return new Builder(this).setMarginRight(marginRight).build();
    }
    
    public double getMarginBottom() {
        return _marginBottom;
    }

    public SectionStyle withMarginBottom(double marginBottom) {
        return new Builder(this).setMarginBottom(marginBottom).build();
    }
    
    public double getMarginLeft() {
        return _marginLeft;
    }

    public SectionStyle withMarginLeft(double marginLeft) {
        return new Builder(this).setMarginLeft(marginLeft).build();
    }
}
