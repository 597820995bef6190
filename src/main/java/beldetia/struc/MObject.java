package beldetia.struc;

import java.awt.Color;

/**
 * A graphics object of the document, such as a line or an arrow.
 */
public class MObject {
    private Color color;
    private double thickness;

    /**
     * Returns the colour of the object, or null for the default colour.
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }
}
