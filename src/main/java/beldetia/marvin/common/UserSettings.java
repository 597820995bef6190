package beldetia.marvin.common;

import beldetia.marvin.paint.internal.MolPainterCommon;

import java.awt.Font;

/**
 * The user's drawing settings.
 */
public class UserSettings {
    public Font getAtomFont() {
        return MolPainterCommon.DEFAULT_BASE_FONT;
    }

    /**
     * Returns the atom symbol size; 0.4 gives a 12 point font.
     */
    public double getAtomSize() {
        return 0.4;
    }

    /**
     * Returns the default bond line thickness.
     */
    public double getWireThickness() {
        return 0.064;
    }
}
