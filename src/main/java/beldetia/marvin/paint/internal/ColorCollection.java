package beldetia.marvin.paint.internal;

import java.awt.Color;

/**
 * Stand-in for the renderer's colour collection, which is not part of this project:
 * it gives the foreground colour only.
 */
public class ColorCollection {
    public Color getForeground() {
        return Color.black;
    }
}
