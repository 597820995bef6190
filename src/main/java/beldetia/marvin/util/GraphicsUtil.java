package beldetia.marvin.util;

import java.awt.Font;

/**
 * Graphics helpers.
 */
public class GraphicsUtil {
    /**
     * Creates a font of a fractional size.
     */
    public static Font newFont(String family, int style, float size) {
        return new Font(family, style, 1).deriveFont(size);
    }
}
