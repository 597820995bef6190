package beldetia.marvin.paint.internal;

import beldetia.struc.MDocument;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the renderer's set palette, which is not part of this project.
 * It draws nothing: it keeps the atom set colours, which the format panel reads back,
 * and takes the other settings without keeping them.
 */
public class MolPainterCommon {
    /** The default font of the atom symbols. */
    public static final Font DEFAULT_BASE_FONT = new Font("SansSerif", Font.PLAIN, 12);

    private Map atomSetColors = new HashMap();

    public void setAtomSetColor(int seq, Color color) {
        atomSetColors.put(Integer.valueOf(seq), color);
    }

    public void setAtomSetFont(int seq, Font font) {
    }

    public void setBondSetColor(int seq, Color color) {
    }

    public void setBondSetLineThickness(int seq, double thickness) {
    }

    public void clearSetPalette() {
        atomSetColors.clear();
    }

    /**
     * Returns the palette's colour of the atom set if one was set,
     * else the document's colour of the set, or null.
     */
    public Color getAtomSetColor(int seq, MDocument doc, ColorCollection colors) {
        Color color = (Color)atomSetColors.get(Integer.valueOf(seq));
        return color != null ? color : doc.getAtomSetColor(seq);
    }
}
