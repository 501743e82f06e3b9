package io.obrifen.doc.api.impl.node.style;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

/**
 * An immutable RGB color, written to JSON as its "#RRGGBB" string and read back from it.
 */
public class Color implements Serializable {
    public static final Color BLACK = new Color(0, 0, 0);

    private final int _rgb;

    public Color(int r, int g, int b) {
        _rgb = (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
    }

    /**
     * Parses a "#RRGGBB" string, in either letter case.
     */
    @JsonCreator
    public static Color decode(String hex) {
        int rgb = Integer.parseInt(hex.substring(1), 16);
        return new Color(rgb >> 16, rgb >> 8, rgb);
    }

    public static String toHexString(Color color) {
        return String.format("#%06X", color._rgb);
    }

    @JsonValue
    private String toJsonValue() {
        return toHexString(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o)._rgb == _rgb;
    }

    @Override
    public int hashCode() {
        return _rgb;
    }
}
