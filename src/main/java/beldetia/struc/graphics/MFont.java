/*
 * Keeps a font's family, style and size, with the size as a double so fractional sizes such as
 * 10.5 are kept.
 */
package beldetia.struc.graphics;

import beldetia.marvin.util.GraphicsUtil;

import java.awt.Font;

/**
 * A font of the document: family, style and a fractional size.
 */
public class MFont {
    private String family;
    private int style;
    private double size;

    public MFont(String family, int style, double size) {
        this.family = family;
        this.style = style;
        this.size = size;
    }

    public String getFamily() {
        return family;
    }

    public int getStyle() {
        return style;
    }

    public double getSizeDouble() {
        return size;
    }

    public Font getAWTFont() {
        // Builds a new AWT font on each call, narrowing the size to float.
        return GraphicsUtil.newFont(family, style, (float)size);
    }
}
